/*
 * Exposes one SQLite table of stored events through query, insert and delete, with the database
 * opened lazily by the helper; update and getType do no work. The URI is not examined, so every
 * call goes to the events table.
 */
package com.calrivik.log.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the events table of the bartondata database at DbParams' URI
 * (content://<package>.BartonLogContentProvider/events).
 */
public class BartonLogContentProvider extends ContentProvider {

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The database files are opened on first use, not here.
        mHelper = new EventsHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(DbParams.TABLE_EVENTS, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(DbParams.TABLE_EVENTS, null, values);
        // SQLite's insert returns -1 on failure, which is answered with null. Any other row id
        // gives the URI plus that id: row 7 gives ".../events/7".
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row.
        return mHelper.getWritableDatabase().delete(DbParams.TABLE_EVENTS, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stored events are never changed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static class EventsHelper extends SQLiteOpenHelper {

        EventsHelper(Context context) {
            super(context, DbParams.DATABASE_NAME, null, DbParams.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids rising and never reuses them, so deleting "_id <= n" removes
            // exactly the events read up to n. KEY_DATA holds the event's JSON text, and
            // KEY_CREATED_AT holds the time it was stored, in milliseconds.
            db.execSQL("CREATE TABLE " + DbParams.TABLE_EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DbParams.KEY_DATA + " TEXT NOT NULL, " + DbParams.KEY_CREATED_AT + " INTEGER NOT NULL)");
        }

        /**
         * Stored events of an older layout are dropped.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DbParams.TABLE_EVENTS);
            onCreate(db);
        }
    }
}
