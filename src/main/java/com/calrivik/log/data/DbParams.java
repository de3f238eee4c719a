/*
 * Holds the events table, database and column names and error codes, plus a lazily created single
 * instance carrying a package-specific content URI.
 */
package com.calrivik.log.data;

import android.net.Uri;

public class DbParams {

  public static final String TABLE_EVENTS = "events";

  public static final String DATABASE_NAME = "bartondata";
  public static final int DATABASE_VERSION = 4;

  public static final String KEY_DATA = "data";
  public static final String KEY_CREATED_AT = "created_at";

  public static final int DB_OUT_OF_MEMORY_ERROR = -2;
  public static final int DB_UPDATE_ERROR = -1;

  public Uri getEventUri() {
    return mUri;
  }

  public static DbParams getInstance(String packageName) {
    // Only the first packageName is ever used; later calls return that same instance.
    if (DbParamsHandle == null) {
      DbParamsHandle = new DbParams(packageName);
    }
    return DbParamsHandle;
  }

  // Singleton handle
  private static DbParams DbParamsHandle = null;

  private final Uri mUri;

  private DbParams(String packageName) {
    mUri = Uri.parse("content://" + packageName + ".BartonLogContentProvider/events");
  }

}
