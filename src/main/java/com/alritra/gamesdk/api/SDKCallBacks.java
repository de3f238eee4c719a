package com.alritra.gamesdk.api;

import com.alritra.gamesdk.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The callbacks of the game and of the SDK's parts: login listeners, the pay callback, the sns hook
 * and the WeChat share callback.
 */
public class SDKCallBacks {
    private static final SDKCallBacks INS = new SDKCallBacks();

    private final List<SDKCallBack.Login> loginListeners = new ArrayList<>();
    private SDKCallBack.Pay payCallback;
    private SnsCallbackHook snsCallbackHook;
    private SDKCallBack.Weixin weixin;

    /**
     * What the login ways report to: code 1 carries the answer of a token login they made
     * themselves, which is taken as the login (saved, then told to every listener as code 0); any
     * other code goes to every listener as it is.
     */
    private final SDKCallBack.Login loginDispatcher = new SDKCallBack.Login() {
        @Override
        public void callback(int code, String msg) {
            if (code == 1) {
                LoginManager.getInstance().parseLoginResult(SDKWrapper.getInstance().getContext(), msg, null);
            } else {
                notifyLogin(code, msg);
            }
        }
    };

    public static SDKCallBacks getIns() {
        return INS;
    }

    public synchronized void addLoginListener(SDKCallBack.Login listener) {
        if (listener != null && !loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
    }

    public synchronized void removeLoginListener(SDKCallBack.Login listener) {
        loginListeners.remove(listener);
    }

    public SDKCallBack.Login getLoginListener() {
        return loginDispatcher;
    }

    /**
     * Tells every login listener the result, in the order they were added.
     */
    public void notifyLogin(int code, String msg) {
        List<SDKCallBack.Login> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(loginListeners);
        }
        for (SDKCallBack.Login listener : listeners) {
            listener.callback(code, msg);
        }
    }

    public SDKCallBack.Pay getPayCallBack() {
        return payCallback;
    }

    public void setPayCallback(SDKCallBack.Pay payCallback) {
        this.payCallback = payCallback;
    }

    public SnsCallbackHook getSnsCallbackHook() {
        return snsCallbackHook;
    }

    public void setSnsCallbackHook(SnsCallbackHook hook) {
        this.snsCallbackHook = hook;
    }

    public void setWeixin(SDKCallBack.Weixin weixin) {
        this.weixin = weixin;
    }

    public void onWeixinCallback(int errCode) {
        if (weixin != null) {
            weixin.callback(errCode);
        }
    }
}
