/*
 * Wraps android.util.Log behind one static switch: every method checks sLog before writing, so
 * setLog(false) silences all of these logs for the whole process.
 */
package com.alritra.gamesdk.util;

import android.util.Log;

/**
 * The SDK's log, under the tag "AlriTraSDK" unless a tag is given.
 */
public class SDKLog {
    private static final String TAG = "AlriTraSDK";
    /**
     * On until setLog changes it, and shared by every caller.
     */
    private static boolean sLog = true;

    public static boolean bLog() {
        return sLog;
    }

    public static void setLog(boolean log) {
        sLog = log;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", which Log would otherwise reject with
        // an exception.
        if (sLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sLog) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sLog) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (sLog) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable e) {
        if (sLog) Log.e(TAG, String.valueOf(msg), e);
    }
}
