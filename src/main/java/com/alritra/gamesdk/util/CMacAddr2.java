/*
 * Returns one random UUID per install, read from private preferences on first use and cached in
 * memory after that.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritra.gamesdk.api.SDKWrapper;

import java.util.UUID;

/**
 * The install's own random id (a UUID made once and kept in the app's preferences).
 */
public class CMacAddr2 {
    private static final CMacAddr2 INS = new CMacAddr2();
    private String uuid;

    public static CMacAddr2 getins() {
        return INS;
    }

    /**
     * Synchronized so that two first calls can't each create and store a different UUID.
     */
    public synchronized String getUuid() {
        if (uuid == null) {
            Context context = SDKWrapper.getInstance().getContext();
            // Without a context it returns "" and caches nothing, so a later call that has a
            // context still loads or creates the id.
            if (context == null) {
                return "";
            }
            SharedPreferences sp = context.getSharedPreferences("alritra_sdk_uuid", Context.MODE_PRIVATE);
            uuid = sp.getString("uuid_v4", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                sp.edit().putString("uuid_v4", uuid).apply();
            }
        }
        return uuid;
    }
}
