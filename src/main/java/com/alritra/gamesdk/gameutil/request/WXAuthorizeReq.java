package com.alritra.gamesdk.gameutil.request;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * Asks the user to authorize WeChat, then for their WeChat info (LoginManager.requestWXAuthorize).
 */
public class WXAuthorizeReq {
    private final SDKCallBack.WXAuthorizeListener listener;

    public WXAuthorizeReq(SDKCallBack.WXAuthorizeListener listener) {
        this.listener = listener;
    }

    public SDKCallBack.WXAuthorizeListener getCallBackListener() {
        return listener;
    }
}
