/*
 * Stand-in for the Umeng common SDK's UMConfigure (com.umeng.umsdk:common): the served 9.8.9 does
 * not start under Robolectric (it needs the asms library, whose native code is built for Android
 * only) and reports to the vendor's own hosts. This one only keeps what the app configures, so
 * that the push stand-in (com.umeng.message.PushAgent) can check it.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static volatile String appkey;
    private static volatile boolean initialized;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void enableIccidCollection(boolean enabled) {
        log("iccid collection " + (enabled ? "on" : "off"));
    }

    public static void preInit(Context context, String appkey, String channel) {
        UMConfigure.appkey = appkey;
        log("preInit " + appkey + " " + channel);
    }

    /**
     * Fails (logged, not thrown) without an app key, as the SDK does.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        if (TextUtils.isEmpty(appkey)) {
            Log.e("UMConfigure", "init: no appkey");
            return;
        }
        UMConfigure.appkey = appkey;
        initialized = true;
        log("init " + appkey + " " + channel + " type " + deviceType);
    }

    /** Whether init ran with an app key (read by the push stand-in). */
    public static boolean isInit() {
        return initialized;
    }

    public static String getAppkey() {
        return appkey;
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.i("UMConfigure", msg);
        }
    }
}
