package com.alritra.gamesdk.api;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Takes over sns id logins (SDKSnsLogin) when set in SDKCallBacks.
 */
public interface SnsCallbackHook {
    void snsLogin(String snsId, String token, HashMap<String, String> eventTrack, Bundle extras, SDKCallBack.Sns listener);
}
