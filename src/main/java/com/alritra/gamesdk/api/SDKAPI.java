package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.SDKLogout;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LogoutSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.config.ServerConfigManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.model.InitParam;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.util.ActivityTaskStackUtil;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * The SDK as the game calls it. getIns() is the domestic API (DomesticSDKAPI); the core work is
 * SDKWrapper's, the plug-ins are ThirdSDKManager's.
 */
public abstract class SDKAPI implements ISDKAPI {
    /** Resolve host names with SystemFirstDns instead of the system's DNS. */
    public static boolean mEnableDoh = false;

    private static SDKAPI sIns;

    public static synchronized SDKAPI getIns() {
        if (sIns == null) {
            sIns = new DomesticSDKAPI();
        }
        return sIns;
    }

    public ExtendAPI getExtendAPI() {
        return ExtendAPIImpl.getIns();
    }

    public void onAttachBaseContext(Context base, Application app) {
        ThirdSDKManager.getIns().onAttachBaseContext(base, app);
    }

    public void onApplicationCreate(Application app) {
        ActivityTaskStackUtil.init(app);
        ThirdSDKManager.getIns().onApplicationCreate(app);
    }

    /**
     * Light mode: without the server's login settings, switching accounts uses the last login way.
     */
    public void lightModeEnable() {
        SDKWrapper.getInstance().setLightMode(true);
    }

    /**
     * Loads the client id's plug-ins, then SDKWrapper.init (server, ids, common parameters, the
     * plug-ins' activity step), fetches the server's settings and reports the launch.
     */
    public void init(InitParam param) {
        ThirdSDKManager.getIns().initClientId(param.getActivity(), param.getClientId());
        SDKWrapper.getInstance().init(param.getActivity(), param.getAppId(), param.getClientId(), param.getServerUrl());
        // A second init (after the game screen is recreated) may name another server.
        SDKWrapper.getInstance().updateServer(param.getServerUrl());
        ServerConfigManager.getInstance().load();
        EventBus.publish("REPORT_LAUNCH", param.getClientId());
    }

    public void updateServer(String serverUrl) {
        SDKWrapper.getInstance().updateServer(serverUrl);
    }

    /**
     * This build holds the domestic API only.
     */
    public boolean isOverSea() {
        return false;
    }

    /**
     * Logs in with a login way (a plug-in's name, or tyAccount for the SDK's own screens); the
     * callback gets this login's result once.
     */
    public void loginByType(String type, final SDKCallBack.Login callback) {
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                SDKCallBacks.getIns().removeLoginListener(this);
                callback.callback(code, msg);
            }
        });
        thirdLogin(SDKWrapper.getInstance().getAct(), type);
    }

    public void thirdLogin(Activity activity, String loginType) {
        track("thirdLogin");
        if (LoginManager.isOwnLoginType(loginType)) {
            LoginManager.getInstance().showMobileLogin(null);
            return;
        }
        LoginEventData.Login login = new LoginEventData.Login();
        login.sdkName = loginType;
        login.context = activity;
        login.extras = new HashMap<>();
        login.login = SDKCallBacks.getIns().getLoginListener();
        EventBus.publish("THIRD_LOGIN", login);
    }

    public void logout() {
        logout(false);
    }

    /**
     * Tells the login plug-ins, then forgets the account; clearSdkCache also forgets the stored
     * tokens.
     */
    public void logout(boolean clearSdkCache) {
        track("logout");
        for (SDKLogout sdk : new LinkedHashSet<>(LogoutSDKs.get().getAllSDK())) {
            sdk.logout();
        }
        LoginManager.getInstance().logout(clearSdkCache);
    }

    /**
     * Sends a command (JSON with an "action") to every plug-in that takes commands; the one that
     * knows the action answers the callback.
     */
    public void thirdExtend(String json, final SDKCallBack.Extend callback) {
        LoginEventData.Login login = new LoginEventData.Login();
        login.thirdExtendInfo = json;
        login.extend = callback != null ? callback : new SDKCallBack.Extend() {
            @Override
            public void callback(int code, String msg) {
                SDKLog.d("thirdExtend " + code + " " + msg);
            }
        };
        for (SDKExtend sdk : new LinkedHashSet<>(ExtendSDKs.get().getAllSDK())) {
            sdk.command(login);
        }
    }

    public void getFingerPointInfo(SDKCallBack.FingerPointInfo callback) {
        SDKWrapper.getInstance().getYiDunZhiWenInfo(callback);
    }

    public void getDeviceId(SDKCallBack.DeviceInfo callback) {
        SDKWrapper.getInstance().getDeviceId(callback);
    }

    /**
     * The login ways that plug-ins registered.
     */
    public List<String> getRegistLoginTypes() {
        return new ArrayList<>(LoginSDKs.get().getNames());
    }

    public void onActivityStart(Activity activity) {
        SDKWrapper.getInstance().setCurAct(activity);
    }

    public void onActivityResume(Activity activity) {
        ActivityTaskStackUtil.resumed(activity);
        LifeSDKs.get().onResume(activity);
    }

    public void onActivityPause(Activity activity) {
        LifeSDKs.get().onPause(activity);
    }

    public void onActivityStop(Activity activity) {
        SDKLog.d("activity stop " + activity);
    }

    public void onActivityDestroy(Activity activity) {
        ThirdSDKManager.getIns().onActDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LifeSDKs.get().onActivityResult(new GameEventData.ActivityResult(requestCode, resultCode, data));
    }

    public void onNewIntent(Intent intent) {
        SDKLog.d("new intent " + intent);
    }

    /**
     * Whether the phone belongs to an account: data is the server's result {code, isBind}.
     */
    public void checkUserIsBindMobile(String mobile, SDKCallBack<JSONObject> callback, Activity activity) {
        answer(LoginNetMsgCenter.getInstance().checkMobileBind(mobile), callback);
    }

    /**
     * An SMS code to bind the phone to the account userId: data is the result {code, mobile, userId}.
     */
    public void requestBindVerifyCode(String mobile, String userId, SDKCallBack<JSONObject> callback, Activity activity) {
        answer(LoginNetMsgCenter.getInstance().requestBindTyIDCode(activity, mobile, userId, null), callback);
    }

    /**
     * Binds the phone to the logged-in account; info is the server's answer {"result": {code, userId}}.
     */
    public void bindByVerifyCode(String mobile, String code, SDKCallBack.Base1 callback, Activity activity) {
        answer(LoginNetMsgCenter.getInstance().bindMobile(mobile, code), callback);
    }

    /**
     * The user's account of a login way (its sns id), without logging in with it.
     */
    public void getSnsInfo(final String type, final SDKCallBack<SnsInfo> callback) {
        if (LoginSDKs.get().getSDK(type) == null) {
            callback.call(1, null, "login type not supported: " + type);
            return;
        }
        LoginEventData.SDKDirectlyLogin login = new LoginEventData.SDKDirectlyLogin(new LoginEventData.Login()) {
            @Override
            public void onGetSnsIdSuc(String snsId, String token, Bundle extras, SDKCallBack.Sns listener) {
                SnsInfo info = new SnsInfo();
                info.type = type;
                info.indentity = snsId;
                if (extras != null) info.extras.putAll(extras);
                if (token != null) info.extras.putString("sns_token", token);
                callback.call(0, info, "");
            }

            @Override
            public void onGetSnsIdFail(int code, String msg) {
                callback.call(code, null, msg);
            }
        };
        login.sdkName = type;
        login.context = SDKWrapper.getInstance().getAct();
        login.extras = new HashMap<>();
        EventBus.publish("THIRD_LOGIN", login);
    }

    /**
     * Whether the sns id belongs to an account; info is {"result": {code, exist "0"/"1"}}.
     */
    public void checkSnsInfo(SnsInfo info, SDKCallBack.Base1 callback) {
        answer(LoginNetMsgCenter.getInstance().checkSns(info.indentity), callback);
    }

    /**
     * Binds the sns id to the account userId; info is {"result": {code, userId}}.
     */
    public void bindBySnsId(SnsInfo info, String userId, SDKCallBack.Base1 callback) {
        LoginManager.getInstance().prepareSnsBind(info);
        answer(LoginNetMsgCenter.getInstance().bindSns(info.indentity, userId, info.extras), callback);
    }

    private static void answer(Observable<JSONObject> request, final SDKCallBack<JSONObject> callback) {
        request.subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                callback.call(1, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onNext(JSONObject json) {
                JSONObject result = json.optJSONObject("result");
                callback.call(result == null ? 1 : 0, result, result == null ? "" : result.optString("info"));
            }
        });
    }

    private static void answer(Observable<JSONObject> request, final SDKCallBack.Base1 callback) {
        request.subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                callback.callback(1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onNext(JSONObject json) {
                callback.callback(0, json.toString());
            }
        });
    }

    /**
     * A purchase: the product's pay types from the server, then the order (PayManager).
     */
    protected void pay(String productId, String userData, String activityUrl, PayEventData.ProductType type,
                       String payDisFunGroup, int num, SDKCallBack.Pay callback, HashMap<String, String> payMap) {
        PayEventData.PayReq req = payReq(productId, userData, type, activityUrl, num, callback, payMap);
        req.payDisFunGroup = payDisFunGroup;
        PayManager.getIns().pay(req);
    }

    protected void pay(String productId, String subProductId, String userData, PayEventData.ProductType type,
                       String activityUrl, int num, String serviceExpandMessage, SDKCallBack.Pay callback,
                       HashMap<String, String> payMap) {
        PayEventData.PayReq req = payReq(productId, userData, type, activityUrl, num, callback, payMap);
        req.subProdId = subProductId;
        req.serviceExpandMessage = serviceExpandMessage;
        PayManager.getIns().pay(req);
    }

    private static PayEventData.PayReq payReq(String productId, String userData, PayEventData.ProductType type,
                                              String activityUrl, int num, SDKCallBack.Pay callback,
                                              HashMap<String, String> payMap) {
        track(payMap == null ? "pay" : payMap.get("sdk_interface_type"));
        PayEventData.PayReq req = new PayEventData.PayReq();
        req.prodId = productId;
        req.userData = userData;
        req.productType = type;
        req.activityUrl = activityUrl;
        req.num = num;
        req.pay = callback;
        if (payMap != null) req.extra = payMap;
        return req;
    }

    public void showCollectedUserInfo() {
        track("showCollectedUserInfo");
    }

    public void showCollectedThirdInfo() {
        track("showCollectedThirdInfo");
    }

    public void showCollectedThirdInfo(Activity act, String server, String appId, String gameId, String channelId) {
        track("showCollectedThirdInfo");
    }

    private static void track(String interfaceType) {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_interface_type", interfaceType));
    }
}
