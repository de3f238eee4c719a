/*
 * Static wrappers that send debug and error messages to logcat under the tag GASDK.
 */
package com.calrivik.log.utils;

import android.util.Log;

public class GASDKLog {

    private static final String TAG = "GASDK";

    private GASDKLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
