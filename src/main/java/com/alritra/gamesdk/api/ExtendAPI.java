/*
 * Results that arrive later come back through an ExtendCallBack as a code, a string result and a
 * message; the other calls return nothing to the game.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;

import com.alritra.gamesdk.model.QueryAllProductDetailsParams;

import org.json.JSONObject;

/**
 * The SDK's extra calls, which go to the plug-ins as commands (SDKAPI.thirdExtend).
 */
public interface ExtendAPI {
    /**
     * Returns at once; the details reach cb later.
     */
    void queryAllProductDetailsAsync(QueryAllProductDetailsParams params, ExtendCallBack<String> cb);

    void getTiktokOpenExtraInfo(ExtendCallBack<String> callBack);

    void onEvent(String name, JSONObject param);

    void jumpSpecialUrl(Activity act, String url);

    void configLoginWay(String loginWayFlags);

    void reportGameUserInfoToChannel(JSONObject gameUserInfo, ExtendCallBack<String> callBack);
}
