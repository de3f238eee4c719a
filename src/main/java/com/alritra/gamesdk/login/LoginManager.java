package com.alritra.gamesdk.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.activity.ActivityStack;
import com.alritra.gamesdk.api.AlriTraClientID;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import org.json.JSONObject;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The login of the SDK's own accounts: it picks the screen, logs in by token, takes a login answer
 * (saves it and tells the login listeners) and reports failures. The screens are the subclass's.
 */
public abstract class LoginManager {
    /** The SDK's own login way: phone with SMS code or password. */
    public static final String OWN_LOGIN_TYPE = "tyAccount";

    private static LoginManager sIns;
    protected LoginResult loginResult;

    public static synchronized LoginManager getInstance() {
        if (sIns == null) {
            sIns = SDKAPI.getIns().factory().create();
        }
        return sIns;
    }

    public static boolean isOwnLoginType(String loginType) {
        return OWN_LOGIN_TYPE.equals(loginType);
    }

    /**
     * Nothing to ready: the local accounts are read when they are asked for.
     */
    public void init() {
    }

    /**
     * The login screens' settings from the app's configuration: the client id's login ways,
     * "alritra_thirdLogin" to force one, "single_login", "alritra_login_tips".
     */
    public LoginConfig getLocalConfig() {
        LoginConfig config = new LoginConfig();
        config.forceLogin = ThirdSDKManager.getString("alritra_thirdLogin");
        config.account = true;
        config.local = true;
        config.single = "true".equalsIgnoreCase(ThirdSDKManager.getString("single_login"));
        config.tips = ThirdSDKManager.getString("alritra_login_tips");
        String clientId = SDKWrapper.getInstance().getClientId();
        String[] types = clientId == null ? null : new AlriTraClientID(clientId).getLoginType();
        for (int i = 0; types != null && i < types.length; i++) {
            LoginConfig.SdkInfo info = new LoginConfig.SdkInfo();
            info.name = types[i];
            config.sdks.add(info);
        }
        return config;
    }

    /**
     * With loginLast, the last account logs in by its token; otherwise a forced login way takes
     * over, else the screen of the login ways opens.
     */
    public void login(final Context context, boolean loginLast) {
        LocalLoginDataWrapper last = LocalDataManager.getIns().getLastLoginInfo();
        if (loginLast && last != null && !TextUtils.isEmpty(last.getToken())) {
            loginByToken(last.getToken(), new SDKCallBack.Login() {
                @Override
                public void callback(int code, String msg) {
                    if (code != 0) {
                        showLoginWays();
                    }
                }
            });
            return;
        }
        LoginConfig config = SDKWrapper.getInstance().getLoginConfig();
        if (config != null && ThirdSDKManager.getIns().validateLoginType(config.forceLogin)) {
            SDKAPI.getIns().thirdLogin(SDKWrapper.getInstance().getAct(), config.forceLogin);
            return;
        }
        showLoginWays();
    }

    /**
     * Plays without an account (single login): the login is reported with user id "0".
     */
    public void singleLogin() {
        SDKWrapper.getInstance().setUid("0");
        ActivityStack.getInstance().finishAll();
        SDKCallBacks.getIns().notifyLogin(0, "{\"result\":{\"code\":0,\"userId\":\"0\"}}");
    }

    public void loginFailed(int code, String msg) {
        SDKLog.i("login failed: " + code + " " + msg);
        SDKCallBacks.getIns().notifyLogin(code, msg);
    }

    public void loginFailed(int code, String msg, LoginEventData.Login login) {
        // An sns id asked for alone (SDKAPI.getSnsInfo) hears of its own failure; no login runs.
        if (login instanceof LoginEventData.SDKDirectlyLogin) ((LoginEventData.SDKDirectlyLogin) login).onGetSnsIdFail(code, msg);
        else loginFailed(code, msg);
    }

    public void loginFailed(String msg) {
        loginFailed(2, msg);
    }

    /**
     * Code 6 is a network failure; any other code without a message counts as cancelled.
     */
    public void loginFailed(int code) {
        loginFailed(code, ThirdSDKManager.getString(code == 6 ? "ty_sdk_net_error_3" : "ty_sdk_login_cancel"));
    }

    /**
     * A login screen's token login: success ends the login, a refusal shows the server's message.
     */
    public void loginByToken(final Context context, final String token) {
        getTokenLoginObservable(context, token).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (!SDKWrapper.getInstance().handledNetworkError(e)) {
                    SDKToast.Toast(e.getMessage());
                }
            }

            @Override
            public void onNext(JSONObject json) {
                LoginResult result = new LoginResult().parse(json);
                if (result.getCode() == 0) {
                    parseLoginResult(context, json.toString(), token);
                } else {
                    SDKToast.Toast(result.getInfo());
                }
            }
        });
    }

    public void loginByToken(String token, SDKCallBack.Login callback) {
        loginByToken(token, callback, null, false);
    }

    /**
     * Logs in by token and tells the callback: code 0 with the login answer, or the server's code
     * and message, or 6 and ty_sdk_net_error_3 when the server can't be reached. Unless silent,
     * success is also taken as the login (parseLoginResult); silent leaves that to the caller.
     */
    public void loginByToken(final String token, final SDKCallBack.Login callback,
                             HashMap<String, String> extras, final boolean silent) {
        LoginNetMsgCenter.getInstance().loginByToken(token, extras).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e("token login failed", e);
                if (SDKWrapper.getInstance().isNetWorkError(e)) {
                    callback.callback(6, ThirdSDKManager.getString("ty_sdk_net_error_3"));
                } else {
                    callback.callback(2, e.getMessage());
                }
            }

            @Override
            public void onNext(JSONObject json) {
                LoginResult result = new LoginResult().parse(json);
                if (result.getCode() == 0 && !silent) {
                    parseLoginResult(SDKWrapper.getInstance().getContext(), json.toString(), token);
                }
                callback.callback(result.getCode(), result.getCode() == 0 ? json.toString() : result.getInfo());
            }
        });
    }

    protected Observable<JSONObject> getTokenLoginObservable(Context context, String token) {
        return LoginNetMsgCenter.getInstance().loginByToken(token, null);
    }

    public void parseLoginResult(Context context, String json, String token) {
        parseLoginResult(context, json, token, null);
    }

    /**
     * Takes a login answer: on code 0 the account is saved (SDKWrapper, the local accounts), the
     * SDK's screens close and the login listeners get code 0 with the answer; otherwise the login
     * fails with the server's code and message.
     */
    public void parseLoginResult(Context context, String json, String token, LoginEventData.Login login) {
        LoginResult result = new LoginResult().parse(json);
        if (result.getCode() != 0 || result.loginInfo == null) {
            loginFailed(result.getCode() == 0 ? 2 : result.getCode(), result.getInfo(), login);
            return;
        }
        if (TextUtils.isEmpty(result.loginInfo.token) && token != null) {
            result.loginInfo.token = token;
        }
        loginResult = result;
        SDKWrapper.getInstance().saveLoginInfo(result);
        LocalDataManager.getIns().save(result.loginInfo, login != null && login.sdkName != null ? login.sdkName : OWN_LOGIN_TYPE);
        ActivityStack.getInstance().finishAll();
        SDKCallBacks.getIns().notifyLogin(0, json);
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    protected String getLastLoginType() {
        return LocalDataManager.getIns().getLastLoginType();
    }

    /**
     * Forgets the logged-in account; clearCache also forgets the stored tokens.
     */
    public void logout(boolean clearCache) {
        loginResult = null;
        SDKWrapper.getInstance().clearLoginInfo();
        if (clearCache) {
            LocalDataManager.getIns().clearTokens();
        }
    }

    public void showBindActivity() {
        showBindActivity(false, null);
    }

    /**
     * Prepares an sns account for binding; a login way may rewrite its id (see the subclass).
     */
    protected void bindBySnsIdForSpecialChannel(String refreshToken, SnsInfo data) {
        if (data.extras == null) {
            data.extras = new Bundle();
        }
    }

    /**
     * Readies an sns account for binding (see bindBySnsIdForSpecialChannel).
     */
    public void prepareSnsBind(SnsInfo info) {
        bindBySnsIdForSpecialChannel(info.extras == null ? null : info.extras.getString("sns_token"), info);
    }

    public abstract void showBindActivity(boolean isForce, String alritraId);

    public abstract void switchAccount();

    public abstract void switchAlritra();

    public abstract void showMobileLogin(LocalLoginDataWrapper dataWrapper);

    public abstract void showMobileLoginWithOutPwd(Context context);

    public abstract void showPwdLogin(Context context, LocalLoginDataWrapper dataWrapper);

    protected abstract void recommendChangPassword(Context context, LoginResult result);

    public abstract void showLoginWays();

    public abstract void showLocalAccount(Context context);

    public abstract void getWXAuthInfo(WeChatAuthInfoReq req);

    public abstract void requestWXAuthorize(WXAuthorizeReq req);
}
