package com.calrivik.log.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.calrivik.log.data.DbParams;
import com.calrivik.log.utils.GASDKLog;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stores the events, oldest first, through the provider at DbParams' URI. One per application.
 */
public class DbAdapter {

    private static DbAdapter sInstance;

    private final Context mContext;
    private final ContentResolver mResolver;
    private final Uri mUri;

    private DbAdapter(Context context, String packageName) {
        mContext = context;
        mResolver = context.getContentResolver();
        mUri = DbParams.getInstance(packageName).getEventUri();
    }

    public static synchronized DbAdapter getInstance(Context context, String packageName) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DbAdapter(app, packageName);
        }
        return sInstance;
    }

    /**
     * Stores one event. The oldest events are dropped so that the stored data (in bytes) stays
     * within maxCacheSize (0: no limit). Returns 0, DB_OUT_OF_MEMORY_ERROR for an event larger than
     * the limit (it is not stored), or DB_UPDATE_ERROR when the write fails.
     */
    public int addJSON(JSONObject event, long maxCacheSize) {
        String data = event.toString();
        long total = data.getBytes(StandardCharsets.UTF_8).length;
        if (maxCacheSize > 0 && total > maxCacheSize) {
            return DbParams.DB_OUT_OF_MEMORY_ERROR;
        }
        try {
            if (maxCacheSize > 0) {
                try (Cursor c = mResolver.query(mUri, new String[]{"_id", "LENGTH(CAST(" + DbParams.KEY_DATA + " AS BLOB))"},
                        null, null, "_id DESC")) {
                    while (c != null && c.moveToNext()) {
                        total += c.getLong(1);
                        if (total > maxCacheSize) {
                            int dropped = mResolver.delete(mUri, "_id <= ?", new String[]{String.valueOf(c.getLong(0))});
                            GASDKLog.d("cache full, dropped the oldest " + dropped + " events");
                            break;
                        }
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put(DbParams.KEY_DATA, data);
            values.put(DbParams.KEY_CREATED_AT, System.currentTimeMillis());
            return mResolver.insert(mUri, values) == null ? DbParams.DB_UPDATE_ERROR : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return DbParams.DB_UPDATE_ERROR;
        }
    }

    /**
     * The oldest events, up to maxEvents or until maxBytes is reached (at least one): {the id of
     * the last one, the events as a JSON array text}; null when none is stored.
     */
    public String[] generateDataString(int maxEvents, int maxBytes) {
        try (Cursor c = mResolver.query(mUri, new String[]{"_id", DbParams.KEY_DATA}, null, null, "_id ASC")) {
            StringBuilder array = new StringBuilder("[");
            String lastId = null;
            int count = 0;
            while (c != null && count < maxEvents && array.length() < maxBytes && c.moveToNext()) {
                array.append(count++ == 0 ? "" : ",").append(c.getString(1));
                lastId = c.getString(0);
            }
            return lastId == null ? null : new String[]{lastId, array.append("]").toString()};
        }
    }

    /**
     * Deletes the events up to and including lastId.
     */
    public int cleanupEvents(String lastId) {
        return mResolver.delete(mUri, "_id <= ?", new String[]{lastId});
    }

    public int deleteAllEvents() {
        return mResolver.delete(mUri, null, null);
    }
}
