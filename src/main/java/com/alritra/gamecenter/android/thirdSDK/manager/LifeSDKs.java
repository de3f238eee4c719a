/*
 * Keeps an ordered, duplicate-free list of plug-ins and forwards each game-activity event to every
 * one of them in registration order. Each broadcast loops over a copy taken under the lock, so a
 * plug-in that registers during a call does not disturb the loop in progress.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamesdk.event.data.GameEventData;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-ins that follow the game activity's resume, pause, results and configuration.
 */
public class LifeSDKs {
    private static final LifeSDKs INS = new LifeSDKs();
    private final List<SDKLife> sdks = new ArrayList<>();

    public static LifeSDKs get() {
        return INS;
    }

    public synchronized void regist(SDKLife sdk) {
        // contains uses equals, so registering the same instance twice adds it once.
        if (!sdks.contains(sdk)) {
            sdks.add(sdk);
        }
    }

    public synchronized List<SDKLife> getAllSDK() {
        // A copy, so callers can iterate without holding the lock.
        return new ArrayList<>(sdks);
    }

    public void onResume(Activity activity) {
        for (SDKLife sdk : getAllSDK()) {
            sdk.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (SDKLife sdk : getAllSDK()) {
            sdk.onPause(activity);
        }
    }

    public void onActivityResult(GameEventData.ActivityResult result) {
        for (SDKLife sdk : getAllSDK()) {
            sdk.onActivityResult(result);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKLife sdk : getAllSDK()) {
            sdk.onConfigurationChanged(newConfig);
        }
    }
}
