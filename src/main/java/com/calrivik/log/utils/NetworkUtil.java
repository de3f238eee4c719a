package com.calrivik.log.utils;

import android.app.Application;
import android.content.Context;

public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * Whether this process is the one named mainProcessName.
     */
    public static boolean isMainProcess(Context context, String mainProcessName) {
        return mainProcessName != null && mainProcessName.equals(Application.getProcessName());
    }

    /**
     * The app's own process, the one named in its manifest (by default the package name).
     */
    public static String getMainProcessName(Context context) {
        return context.getApplicationInfo().processName;
    }
}
