/*
 * Implements the domestic login flows on top of LoginManager. It either opens the matching login,
 * bind, logout, password or account-switch activity, or hands a third-party login to whatever
 * handles the THIRD_SWITCH_ACCOUNT event. Which path it takes depends on the server LoginConfig,
 * light mode, the last login type, the base class's current loginResult and the accounts stored in
 * LocalDataManager. Failures are reported through loginFailed, and WeChat auth requests go to the
 * extension SDK registered as weixinPay.
 */
package com.alritra.gamesdk.login;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraLogoutAct;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 国内服登录逻辑相关
 * <p/>
 * 实现国内服账号的登录、切换账号、等相关逻辑
 */
public class DomesticLoginManager extends LoginManager {

    @Override
    public void showBindActivity(boolean isForce, String alritraId) {
        AlriTraBindMobAct.start(SDKWrapper.getInstance().getContext(), isForce, alritraId);
    }

    /**
     * Chooses the login type: the server's forceLogin if it is valid, otherwise the last used
     * type. If neither is valid, it falls back to the Alritra account flow.
     */
    @Override
    public void switchAccount() {
        SDKLog.i("switchAccount()");
        LoginConfig loginConfig = SDKWrapper.getInstance().getLoginConfig();
        //判断是否有第三方登录指定（服务端配置）
        if (loginConfig != null) {
            String validLoginType = loginConfig.forceLogin;
            if (!ThirdSDKManager.getIns().validateLoginType(validLoginType)) {
                validLoginType = getLastLoginType();
            }
            if (!ThirdSDKManager.getIns().validateLoginType(validLoginType)) {
                switchAlritra();
                return;
            }
            switchAccount(validLoginType, new LoginEventData.Login());
        } else { //服务端无指定
            // Without a server config, only light mode can go on, and only with a valid last login
            // type. Unlike the configured branch, an invalid type here fails the login instead of
            // falling back to the Alritra flow.
            if (SDKWrapper.getInstance().isLightMode()) {// 轻plugin，使用本地缓存的配置
                String validLoginType = getLastLoginType();
                if (ThirdSDKManager.getIns().validateLoginType(validLoginType)) {
                    switchAccount(validLoginType, new LoginEventData.Login());
                } else {
                    loginFailed(ThirdSDKManager.getString("ty_sdk_wrong_login_method") + ":[" + validLoginType + "]");
                }
            } else {//未配置
                // With neither a server config nor light mode, the login fails with a
                // configuration error.
                loginFailed(ThirdSDKManager.getString("ty_sdk_login_configuration_exception"));
            }
        }
    }

    /**
     * 第三方登录
     */
    private void switchAccount(String loginType, LoginEventData.Login login) {
        SDKLog.i("switchAccount(" + loginType + ")");
        // A null event object is replaced, so callers may pass none.
        if (login == null) {
            login = new LoginEventData.Login();
        }
        // The listener and SDK name overwrite any values already on the event. The actual login is
        // left to subscribers of THIRD_SWITCH_ACCOUNT, so this method returns without waiting for
        // a result.
        login.login = SDKCallBacks.getIns().getLoginListener();
        login.sdkName = loginType;
        EventBus.publish("THIRD_SWITCH_ACCOUNT", login);
        SDKLog.i("switchAccount end:[" + loginType + "]");
    }

    /**
     * 提供切换途游登录方式的接口，router跳转选择，登出老人机
     */
    @Override
    public void switchAlritra() {
        SDKLog.i("switchAlritra");
        // With no current login info, nothing identifies the user, so the account-switch screen
        // opens whatever the local data holds.
        if (loginResult == null || loginResult.loginInfo == null) {
            // sdk loginResult为空，或者loginResult中loginInfo为空时，需要走切换账号界面
            AlriTraSwitchAccount.start(SDKWrapper.getInstance().getContext());
            return;
        }

        // A null or empty local list fails the login instead of showing any screen.
        if (null == LocalDataManager.getIns().getLocalList() || LocalDataManager.getIns().getLocalList().size() <= 0) {//本地没有手机登录数据则提示没有本地数据
            loginFailed(ThirdSDKManager.getString("ty_sdk_no_local_data"));
            return;
        }

        // With exactly one stored account, a current user with no mobile number gets the forced
        // bind screen with their userId. Otherwise the logout screen opens for that stored
        // account.
        if (LocalDataManager.getIns().getLocalList().size() == 1) {
            //只有一条本地数据则走老人机，
            LocalLoginDataWrapper wrapper = LocalDataManager.getIns().getLocalList().get(0);
            if (TextUtils.isEmpty(loginResult.loginInfo.mobile)) {
                //老人机虽然没有天游Id，但是当前用户在上一个SDK进行了登录
                showBindActivity(true, loginResult.loginInfo.userId);
                return;
            }
            AlriTraLogoutAct.start(SDKWrapper.getInstance().getContext(), wrapper);
        } else {
            // 没有老人机或者老人机不是1个
            AlriTraSwitchAccount.start(SDKWrapper.getInstance().getContext());
        }
    }

    @Override
    public void showMobileLogin(LocalLoginDataWrapper dataWrapper) {
        // Only light mode tries a silent login with the last stored token. Other modes, and light
        // mode without a token, go straight to the login screen.
        if (SDKWrapper.getInstance().isLightMode()) {
            //轻plugin
            LocalLoginDataWrapper data = LocalDataManager.getIns().getLastLoginInfo();
            if (data != null && !TextUtils.isEmpty(data.getToken())) {
                getTokenLoginObservable(SDKWrapper.getInstance().getContext(), data.getToken()).subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure ends the login with code 6 and shows no screen. Any
                        // other error falls back to the login screen.
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {//token登录，网络问题直接提示网络错误，不跳转到登录页
                            loginFailed(6);
                            return;
                        }
                        AlriTraLoginAct.start(SDKWrapper.getInstance().getContext(), dataWrapper);
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        SDKLog.i("JSON", response.toString());
                        LoginResult result = new LoginResult().parse(response);
                        // Code 0 counts as success: the raw response and the token used are handed
                        // to parseLoginResult. Any other code shows the server's message and opens
                        // the login screen.
                        if (result.getCode() == 0) {
                            parseLoginResult(SDKWrapper.getInstance().getContext(), response.toString(), data.getToken());
                        } else {
                            SDKToast.Toast(result.getInfo());
                            AlriTraLoginAct.start(SDKWrapper.getInstance().getContext(), dataWrapper);
                        }
                    }
                });
            } else {
                AlriTraLoginAct.start(SDKWrapper.getInstance().getContext(), dataWrapper);
            }
        } else {
            AlriTraLoginAct.start(SDKWrapper.getInstance().getContext(), dataWrapper);
        }
    }

    @Override
    public void showMobileLoginWithOutPwd(Context context) {
        AlriTraLoginAct.start(context, true);
    }

    @Override
    public void showPwdLogin(Context context, LocalLoginDataWrapper dataWrapper) {
        AlriTraPwdLoginAct.start(context, dataWrapper);
    }

    @Override
    protected void recommendChangPassword(final Context context, final LoginResult result) {
        DialogFactory.createTwoButtonsDialog(
                context,
                ThirdSDKManager.getString("ty_sdk_hint"),
                result.getInfo(),
                ThirdSDKManager.getString("ty_sdk_confirm"),
                ThirdSDKManager.getString("ty_sdk_cancel"),
                new SDKDialog.Two() {
                    @Override
                    public void onButtonClick(Dialog dialog, int position) {
                        // Button 0 opens password reset and button 1 ends the login with code 2.
                        // The dialog is dismissed after any button.
                        switch (position) {
                            case 0:
                                AlriTraResetPwdAct.start(context);
                                break;
                            case 1:
                                loginFailed(2);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onClose() {
                        // Closing the dialog ends the login with the same code 2 as button 1.
                        loginFailed(2);
                    }
                }
        );
    }

    @Override
    public void showLoginWays(){
        AlriTraPreLoginAct.start(SDKWrapper.getInstance().getContext());
    }

    @Override
    public void showLocalAccount(Context context) {
        AlriTraSwitchAccount.start(context);
    }

    @Override
    protected void bindBySnsIdForSpecialChannel(String refreshToken, SnsInfo data) {
        // The base class runs first. For WeChat types with a refresh token, the identity it set is
        // then replaced. Example: token "abc" gives indentity "wx.refresh:abc" and extras
        // refresh_token "abc".
        super.bindBySnsIdForSpecialChannel(refreshToken, data);
        // 绑定走老的SnsId接口的时候，如果有token，需要拼接成特定格式
        if (!TextUtils.isEmpty(refreshToken)) {
            if(data.type.equals("weixin") || data.type.equals("weixinPay")){
                data.indentity = "wx.refresh:" + refreshToken;
                data.extras.putString("refresh_token", refreshToken);
            }
        }
    }

    @Override
    public void getWXAuthInfo(WeChatAuthInfoReq req) {
        // A missing request or callback is only logged, because there is no callback to report an
        // error to.
        if (req == null || req.getCallBackListener() == null) {
            SDKLog.i("WeChatAuthInfoReq or callback is null");
            return;
        }

        SDKExtend sdk = ExtendSDKs.get().getSDK("weixinPay");
        // The weixinPay extension is used only if it implements RequestWXAuthInfo. Otherwise the
        // callback receives 900102 with the empty JSON object "{}" as data.
        if (sdk instanceof SDKExtend.RequestWXAuthInfo) {
            ((SDKExtend.RequestWXAuthInfo) sdk).getWXAuthInfo(req);
        } else {
            req.getCallBackListener().onWxAuthInfoCallback(900102, new JSONObject().toString(), "channel not exist");
            SDKLog.i("channel not support getWXAuthInfo");
        }
    }

    @Override
    public void requestWXAuthorize(WXAuthorizeReq req) {
        if (req == null || req.getCallBackListener() == null) {
            SDKLog.i("WXAuthorizeReq or callback is null");
            return;
        }

        SDKExtend sdk = ExtendSDKs.get().getSDK("weixinPay");
        // Routes the same way as getWXAuthInfo, but through requestWXAuthorize and
        // onWXAuthorizeCallback.
        if (sdk instanceof SDKExtend.RequestWXAuthInfo) {
            ((SDKExtend.RequestWXAuthInfo) sdk).requestWXAuthorize(req);
        } else {
            req.getCallBackListener().onWXAuthorizeCallback(900102, new JSONObject().toString(), "channel not exist");
            SDKLog.i("channel not support requestWXAuthorize");
        }
    }
}
