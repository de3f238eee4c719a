/*
 * Gets the logged-in user's profile for the game and reports it to one callback as a code and a
 * string. For "weixin" the request goes out on the event bus, and the answer returns on
 * NET_SET_USERINFO through the subscription made when the singleton is built. Any other platform
 * asks the SDK server, passing the user id and token. The singleton is built lazily and only once,
 * so that subscription is made once.
 */
package com.alritra.gamesdk.gameutil;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ServerApi;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * The logged-in user's profile for the game: from WeChat (NET_SET_USERINFO_WEIXIN asks the WeChat
 * plug-in, NET_SET_USERINFO brings the answer) or from the SDK server
 * (open/v4/user/getUserInfo).
 */
public class GameUtilManager extends ServerApi {
    private static GameUtilManager sIns;

    private GameUtilManager() {
        // Subscribed in the constructor, which getIns runs only once; a second instance would
        // answer every reply twice.
        EventBus.subscribe("NET_SET_USERINFO", new EventHandler<GameUtilModel.USERINFO>() {
            @Override
            public void call(GameUtilModel.USERINFO info) {
                // The reply carries back the callback from its request, and one without a callback
                // is dropped; this path always reports code 0.
                if (info.callback != null) {
                    info.callback.callback(0, toJson(info));
                }
            }
        });
    }

    public static synchronized GameUtilManager getIns() {
        if (sIns == null) {
            sIns = new GameUtilManager();
        }
        return sIns;
    }

    /**
     * The profile as JSON {platform, name, headurl, sex}, or a nonzero code and the error.
     */
    public void getUserInfo(String platform, final SDKCallBack.Base1 callback) {
        GameUtilModel.USERINFO info = new GameUtilModel.USERINFO();
        info.platform = platform;
        info.callback = callback;
        if ("weixin".equals(platform)) {
            // Returns at once; the result arrives later through NET_SET_USERINFO, and if nothing
            // subscribes to this event the bus only logs it and the callback is never called.
            EventBus.publish("NET_SET_USERINFO_WEIXIN", info);
            return;
        }
        Bundle params = new Bundle();
        // Uid and token are read at call time; no extra parameters are passed, so ServerApi.get
        // adds none.
        params.putString("userId", SDKWrapper.getInstance().getUid());
        params.putString("token", SDKWrapper.getInstance().getToken());
        get("open/v4/user/getUserInfo", params, null).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Transport or parse failures give code 1 with the error message, which may be the
                // text "null".
                callback.callback(1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onNext(JSONObject json) {
                JSONObject result = json.optJSONObject("result");
                // A missing result or code counts as failure 1. E.g. result {code 0} passes the
                // whole result as text; result {code 5, info "x"} gives 5 and "x"; no result gives
                // 1 and the raw answer.
                int code = result == null ? 1 : result.optInt("code", 1);
                callback.callback(code, code == 0 ? result.toString() : String.valueOf(result == null ? json : result.optString("info")));
            }
        });
    }

    private static String toJson(GameUtilModel.USERINFO info) {
        try {
            // JSONObject.put with a null value removes the key, so fields left unset are omitted
            // instead of written as null.
            return new JSONObject().put("platform", info.platform).put("name", info.name)
                    .put("headurl", info.headurl).put("sex", info.sex).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
