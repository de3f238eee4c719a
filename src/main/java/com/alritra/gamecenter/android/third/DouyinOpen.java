/*
 * Drives login through the Douyin open SDK. onActivityCreate sets up the SDK with the configured
 * client key and loads a saved login token. login then either replays that token with LoginManager
 * or starts an authorization request. The authorization result returns through onResp or
 * onRespFail, which find the pending login by its state string. They then either exchange the auth
 * code via SDKSnsLogin or report cancel or failure to LoginManager. A successful login saves the
 * returned token in SharedPreferences and memory, and a failed token login or logout clears it.
 * Init and authorization stages are reported through SDKGAReportProxy using copies of one shared
 * GAContext.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.util.GAContext;
import com.alritra.gamesdk.util.SDKGAReportProxy;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 抖音开放平台 (tiktok)
 */
public class DouyinOpen {
    /**
     * Holds the most recently constructed instance; getInstance returns null until a constructor
     * has run.
     */
    private static DouyinOpen sIns;

    /**
     * Holds at most one pending request, because generateState clears the map before each put.
     * onResp uses it to match a response's state to its login.
     */
    private final Map<String/*state*/, LoginEventData.Login> mLoginRequestMap = new HashMap<>(1);
    private final SDKGAReportProxy mSdkGaReportProxy = new SDKGAReportProxy();
    /**
     * Serves as the template for reports. Each report passes GAContext.copyOf of it, so the
     * per-login track ID set on the copy does not stick to later reports.
     */
    private final GAContext mInternalGAContext = new GAContext()
            .setChannelUpdateTime("2025-08-04")
            .setChannelType("douyinOpen")
            .setChannelVersion("0.2.8.0");
    private Activity mCurrentActivity;
    private LoginEventData.Login mCurrentLogin;
    /**
     * "" means no saved token, which sends login down the authorization path.
     */
    private String cachedToken = "";
    /**
     * Set in tiktokInit and sent as ch_app_id when the auth code is exchanged.
     */
    private String clientKey = "";

    public DouyinOpen() {
        sIns = this;
    }

    public static DouyinOpen getInstance() {
        return sIns;
    }

    /**
     * onActivityCreate
     */
    public void onActivityCreate(Activity activity) {
        // Must run before login, because tiktokLogin uses this activity and relies on the SDK
        // config set up by tiktokInit.
        mCurrentActivity = activity;
        tiktokInit(activity);
        // 读取本地缓存的登录token
        cachedToken = getLastLoginToken();
    }

    public void onAppCreate(Application application) {
    }


    /**
     * tiktok初始化
     */
    private void tiktokInit(Activity activity) {
        mSdkGaReportProxy.reportInitStart(GAContext.copyOf(mInternalGAContext));
        clientKey = ThirdSDKManager.getString("ty_douyin_client_key");
        final DouYinOpenSDKConfig clientConfig = new DouYinOpenSDKConfig
                .Builder()
                .context(activity)
                .clientKey(clientKey)
                .hostInfoService(new OpenHostInfoService() {
                    // This host info service returns null extra info and empty strings for every
                    // identifier and version field.
                    @Override
                    public SparseArray<String> extraInfo() {
                        return null;
                    }

                    @Override
                    public String getDeviceId() {
                        return "";
                    }

                    @Override
                    public String getChannel() {
                        return "";
                    }

                    @Override
                    public String getAppId() {
                        return "";
                    }

                    @Override
                    public String getAppName() {
                        return "";
                    }

                    @Override
                    public String getUpdateVersionCode() {
                        return "";
                    }

                    @Override
                    public String getVersionCode() {
                        return "";
                    }

                    @Override
                    public String getVersionName() {
                        return "";
                    }

                    @Override
                    public String getInstallId() {
                        return "";
                    }
                })
                .autoStartTracker(true)
                .build();
        // Init success is reported as soon as initConfig returns, since no callback from the SDK
        // is awaited.
        DouYinOpenApiFactory.initConfig(clientConfig);
        mSdkGaReportProxy.reportInitSucc(GAContext.copyOf(mInternalGAContext));
    }


    /**
     * 登录
     */
    public void login(final LoginEventData.Login login) {
        // Kept as the fallback for onResp and onRespFail when the state lookup misses.
        mCurrentLogin = login;
        // 如果客户没有实现自定义sns登录, 并且有缓存token, 且不是直接登录, 就token登录
        if (SDKCallBacks.getIns().getSnsCallbackHook() == null
                && !TextUtils.isEmpty(cachedToken)
                && !(login instanceof LoginEventData.SDKDirectlyLogin)) {
            // Token login runs only when all three conditions hold, such as a returning user with
            // a saved token and no custom SNS hook. An SDKDirectlyLogin or an app-set hook always
            // goes to authorization.
            SDKLog.d("DouyinOpen token login process");
            tokenLogin(cachedToken, login);
        } else {
            tiktokLogin(login);
        }
    }

    /**
     * 注销
     */
    public void logout() {
        // Clearing the token makes the next login take the authorization path.
        cleanToken();
    }

    /**
     * tiktok token login，失败时清除token并改走授权登录
     */
    private void tokenLogin(String token, final LoginEventData.Login login) {
        // extras is created if absent, because the channel type is written into it before it goes
        // to loginByToken. The same login object, with this entry added, is passed to tiktokLogin
        // if the token is rejected.
        if (login.extras == null) {
            login.extras = new HashMap<>();
        }
        // 自动登录传递渠道标识
        login.extras.put("sdk_login_channel_type",
                !TextUtils.isEmpty(login.sdkName) ? login.sdkName : "douyinOpen");
        LoginManager.getInstance().loginByToken(token, new SDKCallBack.Login() {
            @Override
            public void callback(int code, String data) {
                if (code == 0) {
                    // The returned token is saved before the listener is notified, so the next
                    // login can reuse it.
                    parseLoginResult(data);
                    // login succ
                    SDKCallBacks.getIns().getLoginListener().callback(1, data);
                } else {
                    // login fail
                    cleanToken();
                    // The rejected token is dropped first, so a later login does not try the same
                    // token again.
                    tiktokLogin(login);
                }
            }
        }, login.extras, true);
    }

    /**
     * douyin login
     */
    private void tiktokLogin(final LoginEventData.Login login) {
        // Unlike the reports, this sets the channel type on the shared context itself, so it
        // carries into every later report.
        mInternalGAContext.setChannelTypeByLogin(login, "douyinOpen");
        mSdkGaReportProxy.reportLoginStart(GAContext
                .copyOf(mInternalGAContext)
                .setLoginTrackIdByLogin(login));

        // 创建Native接口实例
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(mCurrentActivity);

        // 创建一个请求授权Request
        Authorization.Request request = new Authorization.Request();
        request.scope = generateScope();
        SDKLog.d("scope:" + request.scope);

        // 自定义字段，区分是否登录请求还是分享请求等
        request.state = generateState(login);
        // 调用方包名
        request.callerPackage = mCurrentActivity.getPackageName();
        // The authorization result is routed back to this activity class in the calling package.
        request.callerLocalEntry = "com.alritra.gamecenter.android.DouyinOpenEntryActivity"; // 调用方本地入口类路径

        // authorize returns false when the request could not be started. The login then fails at
        // once, and no onResp follows for it.
        boolean authorize = douYinOpenApi.authorize(request);
        if (!authorize) {
            SDKLog.e("tiktokLogin, authorize: false");
            onLoginFail("defualt_params", "request fail", login);
        }
    }

    private String generateScope() {
        // A non-empty configured string replaces the default scope entirely rather than adding to
        // it.
        String requestPermissions = SDKWrapper.getInstance().getStringData("douyin_open_login_ext_permission");
        if (!TextUtils.isEmpty(requestPermissions)) {
            return requestPermissions;
        }
        return "user_info";
    }

    /**
     * 生成 openLogin 的 state
     */
    private String generateState(LoginEventData.Login login) {
        // Produces "login:" followed by the current milliseconds. Clearing the map first means a
        // response carrying an older state no longer matches and falls back to mCurrentLogin.
        String state = "login" + ":" + System.currentTimeMillis();
        mLoginRequestMap.clear();
        mLoginRequestMap.put(state, login);
        return state;
    }

    /**
     * on get authcode
     */
    private void onLoginSucc(Authorization.Response response, final LoginEventData.Login login) {
        mSdkGaReportProxy.reportLoginSucc(GAContext.copyOf(mInternalGAContext)
                .setLoginTrackIdByLogin(login));

        String authCode = response.authCode;
        Bundle bundle = new Bundle();
        bundle.putString("ch_app_id", clientKey);
        bundle.putString("ch_auth_code", authCode);
        bundle.putString("gameId", SDKWrapper.getInstance().getGameId());
        // The first argument prefixes the auth code with "douyin.cn.app.open:", the same string as
        // DevLastLoginTypeMapper.SERVER_DOUYIN. The bundle carries the client key, auth code and
        // game ID for the server exchange.
        SDKSnsLogin.getIns().snsLogin("douyin.cn.app.open:" + authCode, authCode, bundle,
                new SDKCallBack.Sns() {
                    @Override
                    public int callback(int code, String data) {
                        // parse user info
                        if (code == 0) {
                            // Only a successful exchange parses the result and stores the new
                            // token.
                            parseLoginResult(data);
                        }
                        return 18;
                    }
                }, login);
    }

    /**
     * 登录失败
     */
    private void onLoginFail(String channelCode, String channelErrorMsg, LoginEventData.Login login) {
        mSdkGaReportProxy.reportLoginFail(GAContext.copyOf(mInternalGAContext)
                .setLoginTrackIdByLogin(login), channelCode, channelErrorMsg);
        // Failure is passed to LoginManager with code 2 and cancel with code 5. The message packs
        // both channel values, for example "channelCode:-2,channelErrorMsg:cancel".
        LoginManager.getInstance().loginFailed(2,
                "channelCode:" + channelCode + ",channelErrorMsg:" + channelErrorMsg, login);
    }

    /**
     * 登录取消
     */
    private void onLoginCancel(String channelCode, String channelErrorMsg, LoginEventData.Login login) {
        // Cancel uses the same GA fail report as a real failure; only the LoginManager code
        // differs.
        mSdkGaReportProxy.reportLoginFail(GAContext.copyOf(mInternalGAContext)
                .setLoginTrackIdByLogin(login), channelCode, channelErrorMsg);
        LoginManager.getInstance().loginFailed(5,
                "channelCode:" + channelCode + ",channelErrorMsg:" + channelErrorMsg, login);
    }


    /**
     * on receive activity resp
     */
    public void onResp(Authorization.Response response) {
        SDKLog.d("onResp, state:" + response.state + ", code:" + response.errorCode + ", msg:" + response.errorMsg);

        LoginEventData.Login login = mLoginRequestMap.get(response.state);
        if (login == null) {
            login = mCurrentLogin;
        }

        if (login != null) {
            // Success also needs a non-empty authCode, so a success response without one is
            // handled as a failure.
            if (response.isSuccess() && !TextUtils.isEmpty(response.authCode)) {
                onLoginSucc(response, login);
            } else if (response.isCancel()) {
                onLoginCancel(String.valueOf(response.errorCode), response.errorMsg, login);
            } else {
                onLoginFail(String.valueOf(response.errorCode), response.errorMsg, login);
            }
        } else {
            // With no pending or current login there is nobody to notify, so only a log line is
            // written.
            SDKLog.e("HwTiktok,onResp, miss login");
        }
    }

    /**
     * on receive activity intent error
     */
    public void onRespFail(Intent intent) {
        SDKLog.e("HwTiktok,onRespFail, intent:" + intent);
        if (mCurrentLogin != null) {
            onLoginFail("defualt_params", "intent fail", mCurrentLogin);
        }
    }


    /**
     * 解析登录结果，成功时保存token
     */
    private void parseLoginResult(String data) {
        LoginResult loginResult = new LoginResult().parse(data);
        LoginInfo loginInfo = loginResult.loginInfo;
        // The token is saved only when the parsed code is 0 and login info is present; otherwise
        // the stored token is left as it was.
        if (loginResult.getCode() == 0 && loginInfo != null) {
            String uid = loginInfo.token;
            saveLoginToken(uid);
            cachedToken = uid;
        }
    }

    /**
     * 保存登录token
     */
    private void saveLoginToken(String value) {
        Context context = SDKWrapper.getInstance().getContext();
        // The preferences file is named after the app package, and save and read share it under
        // one key.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString("ty_sdk_douyinopen_login_token", value);
        editor.apply();
        SDKLog.d("DouyinOpen saveLoginToken done");
    }

    /**
     * 获取上次登录token
     */
    private String getLastLoginToken() {
        Context context = SDKWrapper.getInstance().getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SDKLog.d("DouyinOpen getLastLoginToken done");
        return sharedPreferences.getString("ty_sdk_douyinopen_login_token", "");
    }

    private void cleanToken() {
        // Writes "" rather than removing the key, so getLastLoginToken returns "", the same as
        // when nothing was ever saved.
        saveLoginToken("");
        cachedToken = "";
    }
}
