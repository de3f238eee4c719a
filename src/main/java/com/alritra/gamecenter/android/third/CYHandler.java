package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * Keeps this device's fingerprint id in the app's preferences, and with it the account that last
 * logged in on it.
 */
public class CYHandler {

    private static final String SP_NAME = "ty_sdk_cy_handler";

    public static void save(Activity activity, String fpid) {
        if (activity != null) {
            activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString("fpid", fpid).apply();
        }
    }

    public static void onLoginSucc(Activity activity, String fpid) {
        if (activity != null) {
            activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putString("fpid", fpid).putString("last_login_user_id", SDKWrapper.getInstance().getUid()).apply();
        }
    }
}
