/*
 * Implements the domestic build's account, payment and info-page entry points by forwarding them
 * to shared singletons. Most account methods send a "sdk_c_verify" tracking event and register the
 * caller's callback with SDKCallBacks before calling the LoginManager singleton, so results arrive
 * through that listener and not as a return value. The payment overloads only add an
 * interface-type label to a map, fix the product type to CHARGE_DIRECT, and pass everything to the
 * fuller SDKAPI pay overloads. The info-page methods build query strings from SDKWrapper's session
 * state and open them in TWebviewActivity. factory() makes DomesticLoginManager the LoginManager
 * implementation.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.alritra.gamesdk.activity.TWebviewActivity;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.DomesticLoginManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class DomesticSDKAPI extends SDKAPI implements ISDKAPI {


    @Override
    public void showLocalAccount(SDKCallBack.Login callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder
                        .newInstance()
                        .append("sdk_interface_type", "showLocalAccount")
                        .append("sdk_code_line", String.valueOf(35)));
        SDKLog.i("show local account.");
        // The listener is registered before LoginManager is called, so it is in place before any
        // login result can be reported.
        SDKCallBacks.getIns().addLoginListener(callback);
        LoginManager.getInstance().showLocalAccount(SDKWrapper.getInstance().getContext());
    }


    @Override
    public void login(SDKCallBack.Login callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder
                        .newInstance()
                        .append("sdk_interface_type", "login")
                        .append("sdk_code_line", String.valueOf(54)));
        SDKLog.i("login begin");
        SDKCallBacks.getIns().addLoginListener(callback);
        // Passes false for loginLast, so this overload behaves the same as login(false, callback).
        LoginManager.getInstance().login(SDKWrapper.getInstance().getContext(), false);
        SDKLog.i("login end");
    }


    @Override
    public void login(boolean loginLast, SDKCallBack.Login callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder
                        .newInstance()
                        .append("sdk_interface_type", "login")
                        .append("sdk_code_line", String.valueOf(72)));
        SDKLog.i("login begin");
        SDKCallBacks.getIns().addLoginListener(callback);
        // loginLast is passed to LoginManager unchanged, and LoginManager decides what it means.
        LoginManager.getInstance().login(SDKWrapper.getInstance().getContext(), loginLast);
        SDKLog.i("login end");
    }


    @Override
    public void bindAccountByMobile(SDKCallBack.Login callback) {
        SDKCallBacks.getIns().addLoginListener(callback);
        // TextUtils.isEmpty treats null and "" alike. With a uid, the bind screen opens for that
        // user; otherwise the no-argument variant is used.
        if (!TextUtils.isEmpty(SDKWrapper.getInstance().getUid())) {
            LoginManager.getInstance().showBindActivity(true, SDKWrapper.getInstance().getUid());
        } else {
            LoginManager.getInstance().showBindActivity();
        }

        // Unlike the login methods, this method records its tracking event after the bind screen
        // is requested, not before.
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder
                        .newInstance()
                        .append("sdk_interface_type", "bindAccountByMobile")
                        .append("sdk_code_line", String.valueOf(97)));
    }

    @Override
    public void switchAccount(SDKCallBack.Login callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder
                        .newInstance()
                        .append("sdk_interface_type", "switchAccount")
                        .append("sdk_code_line", String.valueOf(108)));
        SDKLog.i("switchAccount");
        // Any SNS callback hook is cleared before the new listener is added, so no earlier hook
        // stays set during the switch.
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        SDKCallBacks.getIns().addLoginListener(callback);
        LoginManager.getInstance().switchAccount();
    }

    @Override
    public void switchAccount(String sdkName, SDKCallBack.Login callback) {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder
                        .newInstance()
                        .append("sdk_interface_type", "switchAccount")
                        .append("sdk_code_line", String.valueOf(128)));
        // sdkName appears only in the log. The switch itself is the same as in the one-argument
        // overload.
        SDKLog.i("switchAccount sdkName=" + sdkName);
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        SDKCallBacks.getIns().addLoginListener(callback);
        LoginManager.getInstance().switchAccount();
    }

    @Override
    public void pay(String productId, String userData, String activityUrl, SDKCallBack.Pay callback, String payDisFunGroup) {
        // Each overload writes its own sdk_interface_type label into a new map. When the caller
        // gives no quantity, num is passed as -1.
        HashMap<String, String> payMap = new HashMap<>();
        payMap.put("sdk_interface_type", "pay_no_check_user_1");
        pay(productId, userData, activityUrl, PayEventData.ProductType.CHARGE_DIRECT, payDisFunGroup, -1, callback, payMap);
    }


    @Override
    public void pay(String productId, String userData, String activityUrl, int num, SDKCallBack.Pay callback, String payDisFunGroup) {
        HashMap<String, String> payMap = new HashMap<>();
        payMap.put("sdk_interface_type", "pay_no_check_user_2");
        pay(productId, userData, activityUrl, PayEventData.ProductType.CHARGE_DIRECT, payDisFunGroup, num, callback, payMap);
    }

    @Override
    public void pay(String productId, String userData, String activityUrl, int num, SDKCallBack.Pay callback, String payDisFunGroup, HashMap<String, String> payMap) {
        // A null map is replaced so the label can still be written. A non-null map is changed in
        // place, so the caller's own map gains the label key.
        if (payMap == null) {
            payMap = new HashMap<>();
        }
        payMap.put("sdk_interface_type", "pay_no_check_user_3");
        pay(productId, userData, activityUrl, PayEventData.ProductType.CHARGE_DIRECT, payDisFunGroup, num, callback, payMap);
    }

    @Override
    public void pay(String productId, String subProductId, String userData, String activityUrl, String serviceExpandMessage, SDKCallBack.Pay callback) {
        HashMap<String, String> payMap = new HashMap<>();
        payMap.put("sdk_interface_type", "pay_check_user_1");
        // The check-user overloads use a different SDKAPI pay signature that also carries
        // subProductId and serviceExpandMessage.
        pay(productId, subProductId, userData, PayEventData.ProductType.CHARGE_DIRECT, activityUrl, -1, serviceExpandMessage, callback, payMap);
    }


    @Override
    public void pay(String productId, String subProductId, String userData, String activityUrl, int num, String serviceExpandMessage, SDKCallBack.Pay callback) {
        HashMap<String, String> payMap = new HashMap<>();
        payMap.put("sdk_interface_type", "pay_check_user_2");
        pay(productId, subProductId, userData, PayEventData.ProductType.CHARGE_DIRECT, activityUrl, num, serviceExpandMessage, callback, payMap);
    }


    @Override
    public void showCollectedUserInfo() {
        // The superclass version runs first. The page is opened only after it returns.
        super.showCollectedUserInfo();
        String uid = SDKWrapper.getInstance().getUid();
        String token = SDKWrapper.getInstance().getToken();
        String server = SDKWrapper.getInstance().getServer();
        // One trailing slash is removed before encoding. For example, "a/b/" becomes "a/b", which
        // encodes to "a%2Fb".
        String sdkurl = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        // If encoding fails, the error is logged and the unencoded server value goes into the URL.
        try {
            sdkurl = URLEncoder.encode(sdkurl, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            SDKLog.e("showCollectedUserInfo fail, e:" + e.getMessage());
        }
        // Only the server value is percent-encoded. uid and token are appended exactly as
        // SDKWrapper returns them.
        String url = "https://userlist.example?userId=" + uid + "&token=" + token + "&sdkurl=" + sdkurl;
        // This page opens from the wrapper's context with TYPE_USER_INFO_LIST. The third-party
        // page instead uses the Activity passed to it.
        TWebviewActivity.startToIt(SDKWrapper.getInstance().getContext(), url, TWebviewActivity.TYPE_USER_INFO_LIST);
    }

    @Override
    public void showCollectedThirdInfo() {
        super.showCollectedThirdInfo();
        // Every argument comes from SDKWrapper's current session, and the work is done by the
        // five-argument overload.
        showCollectedThirdInfo(SDKWrapper.getInstance().getAct(), SDKWrapper.getInstance().getServer(),
                SDKWrapper.getInstance().getAppId(), SDKWrapper.getInstance().getGameId(),
                SDKWrapper.getInstance().getClientId());
    }

    @Override
    public void showCollectedThirdInfo(Activity act, String server, String appId, String gameId, String channelId) {
        super.showCollectedThirdInfo(act, server, appId, gameId, channelId);
        try {
            // channelId and server are encoded separately. If either encoding fails, that value
            // keeps its previous form and the failure is only logged.
            channelId = URLEncoder.encode(channelId, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            SDKLog.e("showCollectedUserInfo fail, e:" + e.getMessage());
        }
        // Only one slash is removed, so "x//" becomes "x/" before encoding.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        try {
            server = URLEncoder.encode(server, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            SDKLog.e("showCollectedThirdInfo fail, e:" + e.getMessage());
        }
        // channelId is sent under the clientId query key.
        String url = "https://userlist.example/tplInfo.html?appId=" + appId + "&gameId=" + gameId
                + "&clientId=" + channelId + "&userId=" + SDKWrapper.getInstance().getUid()
                + "&token=" + SDKWrapper.getInstance().getToken() + "&sdkurl=" + server;
        TWebviewActivity.startToIt(act, url, TWebviewActivity.TYPE_THREE_PARTY_LIST);
    }


    @Override
    public ManagerFactory factory() {
        // Each call returns a new factory, and each create() call on it returns a new
        // DomesticLoginManager.
        return new ManagerFactory() {
            @Override
            public LoginManager create() {
                return new DomesticLoginManager();
            }
        };
    }
}
