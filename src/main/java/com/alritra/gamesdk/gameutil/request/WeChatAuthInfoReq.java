/*
 * Carries the listener that receives the WeChat info answer; the request holds nothing else, and
 * the listener is fixed when the request is built.
 */
package com.alritra.gamesdk.gameutil.request;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * Asks for the logged-in user's WeChat info (LoginManager.getWXAuthInfo).
 */
public class WeChatAuthInfoReq {
    private final SDKCallBack.WXAuthInfoListener listener;

    public WeChatAuthInfoReq(SDKCallBack.WXAuthInfoListener listener) {
        this.listener = listener;
    }

    public SDKCallBack.WXAuthInfoListener getCallBackListener() {
        return listener;
    }
}
