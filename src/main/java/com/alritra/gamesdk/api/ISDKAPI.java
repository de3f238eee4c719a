/*
 * Declares the account, login, payment and collected-info calls an SDK API must answer, plus the
 * factory for its LoginManager. SDKAPI implements only the three showCollected calls itself, each
 * just recording a tracking event, and leaves the rest to its subclass.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;

import java.util.HashMap;

/**
 * The calls a region's SDK API (DomesticSDKAPI) answers in its own way.
 */
public interface ISDKAPI {
    void showLocalAccount(SDKCallBack.Login callback);

    void login(SDKCallBack.Login callback);

    void login(boolean loginLast, SDKCallBack.Login callback);

    void bindAccountByMobile(SDKCallBack.Login callback);

    void switchAccount(SDKCallBack.Login callback);

    void switchAccount(String sdkName, SDKCallBack.Login callback);

    void pay(String productId, String userData, String activityUrl, SDKCallBack.Pay callback, String payDisFunGroup);

    void pay(String productId, String userData, String activityUrl, int num, SDKCallBack.Pay callback, String payDisFunGroup);

    /**
     * In SDKAPI's pay helpers, a non-null payMap becomes the pay request's extra map, and its
     * sdk_interface_type entry names the tracking event instead of "pay".
     */
    void pay(String productId, String userData, String activityUrl, int num, SDKCallBack.Pay callback, String payDisFunGroup, HashMap<String, String> payMap);

    void pay(String productId, String subProductId, String userData, String activityUrl, String serviceExpandMessage, SDKCallBack.Pay callback);

    void pay(String productId, String subProductId, String userData, String activityUrl, int num, String serviceExpandMessage, SDKCallBack.Pay callback);

    void showCollectedUserInfo();

    void showCollectedThirdInfo();

    void showCollectedThirdInfo(Activity act, String server, String appId, String gameId, String channelId);

    ManagerFactory factory();
}
