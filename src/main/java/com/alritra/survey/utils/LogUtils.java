package com.alritra.survey.utils;

import android.util.Log;

/**
 * The survey SDK's log: errors always, debug lines when the game's config asks for them.
 */
public class LogUtils {
    private static final String TAG = "SurveySdk";
    private static volatile boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void d(String msg) {
        if (debugEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
