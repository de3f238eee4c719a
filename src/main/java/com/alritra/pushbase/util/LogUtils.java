package com.alritra.pushbase.util;

import android.util.Log;

import com.alritra.pushbase.manager.SDKManager;

/**
 * The push SDK's log. Errors are always written; info and debug lines only when the game's
 * PushParams enable the log.
 */
public class LogUtils {
    private static final String TAG = "GrowSdkPush";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (SDKManager.getInstance().isLogEnable()) {
            Log.i(tag, msg);
        }
    }

    public static void d(String msg) {
        if (SDKManager.getInstance().isLogEnable()) {
            Log.d(TAG, msg);
        }
    }
}
