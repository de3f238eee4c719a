package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamesdk.event.data.GameEventData;

/**
 * A plug-in that also follows the game activity; registered in LifeSDKs.
 */
public interface SDKLife extends SDK {
    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(GameEventData.ActivityResult result);
}
