package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

/**
 * Collects the device's attributes that the fingerprint query sends along ("device_attr"). They are
 * read at once, well within the caller's time limit; the callback gets null when they can't be read.
 */
public class EagleEye {

    private static final String VERSION = "1";

    public static void getAction(Activity activity, SDKCallBack<JSONObject> callback, long timeoutMs) {
        JSONObject attrs = null;
        try {
            attrs = new JSONObject()
                    .put("brand", Build.BRAND)
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("device", Build.DEVICE)
                    .put("sdk_int", Build.VERSION.SDK_INT);
            if (activity != null) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                attrs.put("screen", metrics.widthPixels + "x" + metrics.heightPixels).put("density", metrics.densityDpi);
            }
        } catch (Exception e) {
            SDKLog.e("EagleEye", e);
        }
        callback.call(attrs == null ? 1 : 0, attrs, "");
    }

    public static String getVersion() {
        return VERSION;
    }
}
