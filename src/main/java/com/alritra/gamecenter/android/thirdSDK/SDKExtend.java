/*
 * Besides command, nests three optional interfaces that a plug-in may also implement, each taking
 * the request or callback object its caller passes.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;

import org.json.JSONObject;

/**
 * A plug-in that takes commands (login.thirdExtendInfo, answered through login.extend); registered
 * in ExtendSDKs.
 */
public interface SDKExtend {
    void command(LoginEventData.Login login);

    interface YiDunZhiWenAble {
        void getYiDunZhiWenInfo(SDKCallBack.FingerPointInfo fingerPointInfo);
    }

    interface LiveDetectAble {
        void detect(SDKCallBack.LiveDetectInfo liveDetectInfo, JSONObject authBizData);
    }

    /**
     * Two separate steps: fetching the WeChat auth info, and requesting the authorization itself.
     */
    interface RequestWXAuthInfo {
        void getWXAuthInfo(WeChatAuthInfoReq req);

        void requestWXAuthorize(WXAuthorizeReq req);
    }
}
