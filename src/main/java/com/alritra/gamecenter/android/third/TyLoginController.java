/*
 * Runs the phone-number, saved-account and third-party login flows behind the code-auth login
 * screen. A process-wide singleton holds the current login request and its listener, six reusable
 * screen-state objects, the current state and the selected saved account. Screen changes go
 * through initState, transformToState and popCurrentState, which call onExit/onEnter on the states
 * and link each state to the one it came from. Network methods subscribe to LoginNetMsgCenter
 * observables; when a reply carries a valid token they publish REGISTER_SUCCESS_DATA, exchange the
 * token through LoginManager.loginByToken, save a login record and report success to the caller's
 * callback with code 0 and to the global SDK login listener with code 1. showTyLoginUI stores the
 * request and listener that later flows read, and the constructor leaves them null.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alritra.gamecenter.android.activity.CodeAuthLoginActivity;
import com.alritra.gamecenter.android.activity.CodeAuthUIState;
import com.alritra.gamecenter.android.activity.DelLocalUserState;
import com.alritra.gamecenter.android.activity.ForgetPwdState;
import com.alritra.gamecenter.android.activity.InputPhoneNumberState;
import com.alritra.gamecenter.android.activity.InputPhonePwdState;
import com.alritra.gamecenter.android.activity.SelectedLoginUserState;
import com.alritra.gamecenter.android.activity.ShowLocalUserListState;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class TyLoginController extends BaseLoginController {

    /**
     * volatile lets the double-checked locking in getIns hand other threads a fully constructed
     * instance.
     */
    private static volatile TyLoginController sIns;

    /**
     * The outer null check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two racing threads from both constructing a controller.
     */
    public static TyLoginController getIns(){
        if(sIns == null){
            synchronized(TyLoginController.class){
                if(sIns == null){
                    sIns = new TyLoginController();
                }
            }
        }
        return sIns;
    }

    /**
     * Private, so getIns is the only way to get a controller. The field initializers, including
     * the six state objects, run before this body, which takes the shared analytics reporter and
     * resets the close reason to a back-key close.
     */
    private TyLoginController(){
        mActivity = null;
        mCurrentLoginListener = null;
        mCurrentLogin = null;
        mGAReport = YDLoginGAReport.getInstance();
        closeFor = CLOSE_FOR_CLOSE;
        mMarkStartActivityState = null;
    }

    /**
     * Null until initState or transformToState sets it. clearState sets it back to null, and so
     * does popping past a state that has no from-state.
     */
    private CodeAuthUIState mState = null;

    /**
     * Each state object is created once with this controller and reused for the singleton's
     * lifetime. clearState wipes their from-state links instead of creating new objects.
     */
    public final CodeAuthUIState mShowLocalUserListState = new ShowLocalUserListState(this);
    public final CodeAuthUIState mDelLocalUserState = new DelLocalUserState(this);
    public final CodeAuthUIState mSelectedLoginUserState = new SelectedLoginUserState(this);
    public final CodeAuthUIState mInputPhoneNumberState = new InputPhoneNumberState(this);
    public final CodeAuthUIState mInputPhonePwdState = new InputPhonePwdState(this);
    public final CodeAuthUIState mForgetPwdState = new ForgetPwdState(this);

    /**
     * Set by onCodeAuthCreate and cleared by onCodeAuthDestroy. transformToState asks it to redraw
     * after each state change.
     */
    private CodeAuthLoginActivity mActivity ;
    /**
     * Stored by showTyLoginUI. loginByThirdSDK wraps it and briefly swaps its sdkName, and
     * loginByToken reads its extras.
     */
    private LoginEventData.Login mCurrentLogin;
    private LoginListener mCurrentLoginListener;

    /**
     * The analytics view name is the prefix plus the state's simple class name. For example,
     * InputPhoneNumberState gives "code_auth_login_activity_InputPhoneNumberState". The request
     * and listener are kept on the singleton so the activity's later flows can reach them.
     */
    public void showTyLoginUI(Activity activity, LoginEventData.Login mCurrentLogin, CodeAuthUIState tyLoginUIState, LoginListener mCurrentLoginListener) {
        mGAReport.reportAuthClickOtherLoginView("code_auth_login_activity_" + tyLoginUIState.getClass().getSimpleName());
        this.mCurrentLoginListener=mCurrentLoginListener;
        this.mCurrentLogin = mCurrentLogin;
        CodeAuthLoginActivity.startToIt(activity, tyLoginUIState);
        // Android applies overridePendingTransition only when it is called right after the
        // activity start, so this call has to stay directly after startToIt.
        activity.overridePendingTransition(0, 0); //禁止页面切换动画
    }

    /**
     * Recomputed on each getLoginRecords call by refreshFrequentEntity and cleared by clearState.
     */
    private LoginRecordEntity frequentEntity = null;
    /**
     * Holds one of the CLOSE_FOR_* values. It is set to CLOSE_FOR_SUCC after a saved-account login
     * succeeds and reset to CLOSE_FOR_CLOSE by clearState.
     */
    private int closeFor = CLOSE_FOR_CLOSE;
    public static final int CLOSE_FOR_CLOSE = 0;//返回键关闭
    public static final int CLOSE_FOR_SUCC = 1;//登录成功
    public static final int CLOSE_FOR_SWITCH_ONE_KEY = 2;//切换一键登录

    /**
     * Only stored and returned here; clearState resets it to null.
     */
    private CodeAuthUIState mMarkStartActivityState = null;

    private final YDLoginGAReport mGAReport;
    /**
     * getLoginRecords defaults it to the first sorted record when it is empty. deleteLoginAccount
     * clears it when that same object is deleted.
     */
    private LoginRecordEntity selectedLoginRecord;


    /**
     * 发送短信验证码
     */
    public void sendSmsCode(final Activity activity, final String phone_number,
                            final SDKCallBack.Base1 callback, final String flowPage) {
        // The extra request parameters carry the current login track id. The callback is reached
        // only through onGetCode on a parsed reply; onError ends with a toast and a failure
        // report.
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("sdk_login_track_id", YiDunSDKLogParams.getInstance().getLoginTrackId());
        mGAReport.reportSendSMSStart(phone_number, flowPage);
        final ViewEventData.LoginClick smsData = new ViewEventData.LoginClick();
        // "register" is the verify-code type for this flow, while requestServerResetPwdCode sends
        // "set_password".
        smsData.typeVerifyCode = "register";
        smsData.account = phone_number;
        LoginNetMsgCenter.getInstance().requestVerifyCode(activity, smsData,
                map).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                // The raw error text is toasted only when the SDK wrapper claims neither a network
                // error nor a captcha error.
                if (!SDKWrapper.getInstance().handledNetworkError(e) && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                    SDKToast.Toast(e.getMessage());
                }
                mGAReport.reportSendSMSFail(phone_number, e.getMessage(), "defualt_params", flowPage);

            }

            @Override
            public void onNext(JSONObject jo) {
                // The JSON is round-tripped through a string so Gson can fill VerifyCodeModel.
                // onGetCode then decides success from the result code.
                Gson gson = new Gson();
                VerifyCodeModel model = gson.fromJson(jo.toString(),
                        VerifyCodeModel.class);
                onGetCode(model, smsData, jo, phone_number, callback, "sendSmsCode", flowPage);

            }
        });
    }

    /**
     * Shows the loading dialog first. Every outcome in this method (request error, bad token,
     * login success, login failure) dismisses it and answers callback with 0 for success or 1 with
     * a message.
     */
    public void verifySmsCode(final CodeAuthLoginActivity activity, final String phone, final String smsCode, final SDKCallBack.Base1 callback){
        mGAReport.reportVerifySMSStart(phone, smsCode);

        final ViewEventData.LoginClick click=new ViewEventData.LoginClick();
        click.account = phone;
        click.smsCode = smsCode;
        showLoadingDialog(activity);
        LoginNetMsgCenter.getInstance().checkSmsVerifyCode(activity, click).subscribe(new Subscriber<JSONObject>() {


            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                if (!SDKWrapper.getInstance().handledNetworkError(e) && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                    SDKToast.Toast(e.getMessage());
                }
                mGAReport.reportVerifySMSFail(e.getMessage(), "defualt_params");

                dismissLoadingDialog();
                callback.callback(1, e.getMessage());
            }

            @Override
            public void onNext(JSONObject result) {
                SDKLog.d("JSON====>" + result.toString());

                // A reply succeeds only when its code is 0 and the token is non-empty. For
                // example, code 0 with an empty token still fails and passes the server's info
                // text to callback.
                TokenResult tokenResult = new TokenResult().parse(result.toString());
                String token = tokenResult.token;
                if (tokenResult.getCode() != 0 || TextUtils.isEmpty(token)) {
                    mGAReport.reportVerifySMSFail(tokenResult.getInfo(), String.valueOf(tokenResult.getCode()));

                    dismissLoadingDialog();
                    callback.callback(1, tokenResult.getInfo());
                    return;
                }

                mGAReport.reportVerifySMSSucc(result.toString());

                // The raw reply is published before the token exchange, so subscribers get it even
                // if loginByToken later fails.
                EventBus.publish("REGISTER_SUCCESS_DATA", result);

                HashMap<String, String> sdkExtras = new HashMap<String, String>();
                sdkExtras.put("sdk_login_channel_type", "phoneAndcode");
                sdkExtras.put("sdk_event_tips", "phoneAndcode");
                sdkExtras.put("sdk_login_track_id", YiDunSDKLogParams.getInstance().getLoginTrackId());

                // The extras tag both the channel type and the event tip as "phoneAndcode" and
                // carry the same track id as the SMS request.
                LoginManager.getInstance().loginByToken(token, new SDKCallBack.Login() {
                    @Override
                    public void callback(int loginCode, String loginMessage) {

                        // On success the mobile is saved as a "phoneAndcode" record before any
                        // callback runs. The local callback gets 0 with an empty message, while
                        // the global login listener gets 1 with the login message; the two use
                        // opposite codes for success.
                        if (loginCode == 0) {
                            LoginRecordEntity entity = new LoginRecordEntity();
                            entity.loginType = "phoneAndcode";
                            entity.mobile = phone;
                            saveLoginEntity(entity, loginMessage);

                            dismissLoadingDialog();
                            callback.callback(0, "");

                            SDKCallBacks
                                    .getIns()
                                    .getLoginListener()
                                    .callback(1, loginMessage);// 成功

                        } else {
                            dismissLoadingDialog();
                            callback.callback(1, loginMessage);
                        }

                    }
                }, sdkExtras, true);

            }

        });

    }


    /**
     * Sets the password and logs in with one server request that carries the phone, the new
     * password and the SMS code. Two analytics streams run side by side: the overall
     * reset-and-login one and the by-server one, and both are reported on a request failure. Every
     * outcome dismisses the loading dialog and answers callback.
     */
    public void requestServerResetAndLogin(final CodeAuthLoginActivity activity, final String phone, final String pwd, final String smsCode, final SDKCallBack.Base1 callback)
    {
        final ViewEventData.LoginClick click=new ViewEventData.LoginClick();
        click.account = phone;
        click.password = pwd;
        click.smsCode = smsCode;

        mGAReport.reportResetAndLoginStart(phone);

        /**
         * 直接服务器设置密码并登陆
         */
        mGAReport.reportResetAndLoginByServerStart(phone);
        // The third argument is passed as null here; requestServerPwdLogin passes null the same
        // way.
        LoginNetMsgCenter.getInstance().v5SetPwdByVerifyCode(activity, click, null).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                if (!SDKWrapper.getInstance().handledNetworkError(e) && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                    SDKToast.Toast(e.getMessage());
                }
                mGAReport.reportResetAndLoginByServerFail(e.getMessage(), "defualt_params");

                mGAReport.reportResetAndLoginFail(e.getMessage(), "defualt_params");

                dismissLoadingDialog();
                callback.callback(1, e.getMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.d("JSON====>" + jsonObject.toString());

                TokenResult tokenResult = new TokenResult().parse(jsonObject.toString());
                String token = tokenResult.token;
                // Uses the same success rule as verifySmsCode: code 0 and a non-empty token.
                // Anything else ends both analytics streams as failed, with the server code as the
                // reason code.
                if(tokenResult.getCode() != 0 || TextUtils.isEmpty(token)) {
                    mGAReport.reportResetAndLoginByServerFail(tokenResult.getInfo(), String.valueOf(tokenResult.getCode()));

                    mGAReport.reportResetAndLoginFail(tokenResult.getInfo(), String.valueOf(tokenResult.getCode()));

                    dismissLoadingDialog();
                    callback.callback(1, tokenResult.getInfo());
                    return;
                }

                mGAReport.reportResetAndLoginByServerSucc(jsonObject.toString());




                EventBus.publish("REGISTER_SUCCESS_DATA", jsonObject);

                HashMap<String, String> sdkExtras = new HashMap<String, String>();
                // The login channel is tagged "phoneAndpassword_reset", but the saved record below
                // uses loginType "phoneAndpassword", the same value that plain password login
                // saves.
                sdkExtras.put("sdk_login_channel_type", "phoneAndpassword_reset");
                sdkExtras.put("sdk_event_tips","phoneAndcode");
                sdkExtras.put("sdk_login_track_id", YiDunSDKLogParams.getInstance().getLoginTrackId());

                LoginManager.getInstance().loginByToken(token, new SDKCallBack.Login() {
                    @Override
                    public void callback(int loginCode, String loginMessage) {

                        if (loginCode == 0) {
                            LoginRecordEntity entity = new LoginRecordEntity();
                            entity.loginType = "phoneAndpassword";
                            entity.mobile = phone;
                            saveLoginEntity(entity,loginMessage);

                            // The overall reset-and-login success is reported only after the token
                            // login succeeds, not when the server reply arrives.
                            mGAReport.reportResetAndLoginSucc(jsonObject.toString());
                            dismissLoadingDialog();
                            callback.callback(0,"");

                            SDKCallBacks
                                    .getIns()
                                    .getLoginListener()
                                    .callback(1, loginMessage);//成功

                        }else {

                            // Only this branch prefixes the reason with "token:". That marks a
                            // failure of the token exchange, as opposed to the server reset
                            // request.
                            mGAReport.reportResetAndLoginFail("token:"+loginMessage, String.valueOf(loginCode));
                            dismissLoadingDialog();
                            callback.callback(1, loginMessage);

                        }

                    }
                }, sdkExtras, true);

            }
        });
    }

    /**
     * The observable here emits a TokenResult directly rather than JSON. The raw JSON is rebuilt
     * from getJson so the event bus receives a JSONObject, as it does in the other flows.
     */
    public void requestServerPwdLogin(final CodeAuthLoginActivity activity, final String phone, final String pwd, final SDKCallBack.Base1 callback)
    {
        final ViewEventData.LoginClick click=new ViewEventData.LoginClick();
        click.account = phone;
        click.password = pwd;

        mGAReport.reportPwdLoginByServerStart(phone);

        LoginNetMsgCenter.getInstance().v5LoginNormal(activity, click, null).subscribe(new Subscriber< TokenResult >() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                if (!SDKWrapper.getInstance().handledNetworkError(e) && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                    SDKToast.Toast(e.getMessage());
                }
                mGAReport.reportPwdLoginByServerFail(e.getMessage(), "defualt_params");
                dismissLoadingDialog();
                callback.callback(1, e.getMessage());
            }

            @Override
            public void onNext(TokenResult tokenResult) {
                try {
                    JSONObject jsonObject = new JSONObject(tokenResult.getJson());
                    SDKLog.d("JSON====>" + jsonObject.toString());

                    String token = tokenResult.token;
                    // Applies the same rule as the other flows: a non-zero code or an empty token
                    // fails with the server's info text.
                    if(tokenResult.getCode() != 0 || TextUtils.isEmpty(token)) {
                        mGAReport.reportPwdLoginByServerFail(tokenResult.getInfo(), String.valueOf(tokenResult.getCode()));
                        dismissLoadingDialog();
                        callback.callback(1, tokenResult.getInfo());
                        return;
                    }

                    // Reports the token itself as the success payload, whereas the other flows
                    // report the whole reply.
                    mGAReport.reportPwdLoginByServerSucc(tokenResult.token);

                    EventBus.publish("REGISTER_SUCCESS_DATA", jsonObject);

                    HashMap<String, String> sdkExtras = new HashMap<String, String>();
                    sdkExtras.put("sdk_login_channel_type", "phoneAndpassword");
                    sdkExtras.put("sdk_event_tips", "phoneAndpassword");
                    sdkExtras.put("sdk_login_track_id", YiDunSDKLogParams.getInstance().getLoginTrackId());

                    LoginManager.getInstance().loginByToken(token, new SDKCallBack.Login() {
                        @Override
                        public void callback(int loginCode, String loginMessage) {

                            if (loginCode == 0) {
                                LoginRecordEntity entity = new LoginRecordEntity();
                                entity.loginType = "phoneAndpassword";
                                entity.mobile = phone;
                                saveLoginEntity(entity,loginMessage);
                                dismissLoadingDialog();
                                callback.callback(0,"");
                                SDKCallBacks
                                        .getIns()
                                        .getLoginListener()
                                        .callback(1, loginMessage);//成功
                            }else {
                                dismissLoadingDialog();
                                callback.callback(1, loginMessage);
                            }

                        }
                    }, sdkExtras, true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Requests a password-reset SMS using verify-code type "set_password" with type "1". On
     * success, callback gets the mobile number returned by the server. On a failed result or a
     * request error, callback is not invoked; the user sees a toast instead.
     */
    public void requestServerResetPwdCode(final CodeAuthLoginActivity activity, final String phone, final SDKCallBack.Base1 callback)
    {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sdk_login_track_id",
                YiDunSDKLogParams.getInstance().getLoginTrackId());
        final ViewEventData.LoginClick smsData = new ViewEventData.LoginClick();
        smsData.typeVerifyCode = "set_password";
        smsData.type = "1";
        smsData.account = phone;

        mGAReport.reportSendResetSMSStart(phone);

        LoginNetMsgCenter.getInstance().v5RequestVerifyCode(activity, smsData,
                map).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                if (!SDKWrapper.getInstance().handledNetworkError(e) && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                    SDKToast.Toast(e.getMessage());
                }

                mGAReport.reportSendResetSMSFail(phone, e.getMessage(), "defualt_params");

            }

            @Override
            public void onNext(JSONObject jo) {
                Gson gson = new Gson();
                VerifyCodeModel model = gson.fromJson(jo.toString(),VerifyCodeModel.class);
                // Success depends only on the result code being 0. Any other code is reported with
                // its number and its info text is toasted.
                if (model.getResult().getCode() == 0) {
                    mGAReport.reportSendResetSMSSucc(phone, jo.toString());

                    String mobile = model.getResult().getMobile();
                    callback.callback(0, mobile);

                } else {
                    mGAReport.reportSendResetSMSFail(phone, model.getResult().getInfo(), String.valueOf(model.getResult().getCode()));
                    SDKToast.Toast(model.getResult().getInfo());
                }

            }
        });
    }

    // SDK第三方接口


    /**
     * @param callback 登录回调
     */
    public void loginByThirdSDK(final String localSdkName, Activity activity, final SDKCallBack.Base1 callback) {

        // Only SDK names accepted by ThirdSDKManager.validateLoginType go on; any other name just
        // logs an error. The request is published as a THIRD_LOGIN event, and the overridden
        // callbacks on the SDKDirectlyLogin are the only path back to callback.
        mGAReport.reportAuthClickOtherLoginView(localSdkName);

        if (ThirdSDKManager.getIns().validateLoginType(localSdkName)) {
            showLoadingDialog(activity);

            // 微信登录时3秒后自动关闭加载框
            if(localSdkName.equals("weixin")){
                // For "weixin", the loading dialog is closed after 3000 ms whether or not a result
                // has arrived. Other SDKs rely on their result callbacks to close it.
                new CountDownTimer(3000L,3000L) {
                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }
                }.start();
            }

            // 第三方登录
            LoginEventData.SDKDirectlyLogin login = new LoginEventData.SDKDirectlyLogin(
                    mCurrentLogin) {//1初始化
                @Override
                public void onGetSnsIdSuc(String snsUserId, String snsKey,
                                          Bundle sdkExtras, SDKCallBack.Sns snsCallback) {

                    SDKLog.d("onGetSnsIdSuc, snsId:" + snsUserId);

                    // processSnsId turns the social user id and key into a login result. Success
                    // and failure come back through LoginResultCallback.
                    new YDHttpService().processSnsId(sdkExtras, snsKey, snsUserId, localSdkName, snsCallback, mCurrentLogin, new YDHttpService.LoginResultCallback() {//2获取ydtoken
                        @Override
                        public void onSuc(final LoginResult result) {
                            SDKLog.d("processSnsId, onSuc, result:" + result);
                            final LoginRecordEntity entity = new LoginRecordEntity();
                            entity.loginType = localSdkName;

                            saveLoginEntity(entity, result.getJson());
                            // sdkName is swapped to the chosen SDK only for the parseLoginResult
                            // call and restored right after, so mCurrentLogin keeps its original
                            // name for later flows.
                            String originSdkName = mCurrentLogin.sdkName;
                            mCurrentLogin.sdkName = localSdkName;
                            LoginManager.getInstance().parseLoginResult(
                                    SDKWrapper.getInstance().getContext(),
                                    result.getJson(),
                                    null, mCurrentLogin);
                            mCurrentLogin.sdkName = originSdkName;

                            dismissLoadingDialog();
                            callback.callback(0, "succ");//授权成功
                        }

                        @Override
                        public void onFail(int loginCodeFailed, String errorMsg, LoginEventData.Login login) {
                            SDKLog.d("processSnsId, onFail, loginCodeFailed:" + loginCodeFailed + ", errorMsg:" + errorMsg);
                            dismissLoadingDialog();
                            callback.callback(1, errorMsg);
                        }
                    });

                }

                @Override
                public void onGetSnsIdFail(int code, String msg) {
                    SDKLog.d("onGetSnsIdFail, code:" + code + ", msg:" + msg);

                    dismissLoadingDialog();
                    // A failure code of 6 is passed to callback as 1004; every other code is
                    // passed as 1, with the message unchanged.
                    if (code == 6) {
                        callback.callback(1004, msg);
                    } else {
                        callback.callback(1, msg);
                    }

                }

                @Override
                public void onGetToken(String token) {
                    // The superclass handling runs before this token login.
                    super.onGetToken(token);

                    SDKLog.d("onGetToken, onGetToken:" + token);//3拿到了token
                    HashMap<String, String> sdkExtras = new HashMap<String, String>();
                    // The token path tags the login as "tyGuest" on the "yidunlogin" internal
                    // channel, the same internal channel name set on the request below.
                    sdkExtras.put("sdk_login_channel_type", "tyGuest");
                    sdkExtras.put("sdk_internal_channel_name", "yidunlogin");
                    sdkExtras.put("sdk_login_track_id", YiDunSDKLogParams.getInstance().getLoginTrackId());

                    LoginManager.getInstance().loginByToken(token, new SDKCallBack.Login() {

                        @Override
                        public void callback(int code, String msg) {
                            SDKLog.d("loginByToken, code:" + code + ", msg:" + msg);
                            dismissLoadingDialog();
                            // The dialog is closed before branching, so both outcomes end with it
                            // dismissed. On success the record is saved and both the local and the
                            // global callbacks fire, using the same codes as the phone flows.
                            if (code == 0) {

                                final LoginRecordEntity entity = new LoginRecordEntity();
                                entity.loginType = sdkName;

                                saveLoginEntity(entity, msg);
                                callback.callback(0, "succ");// 授权成功
                                SDKCallBacks.getIns().getLoginListener()
                                        .callback(1, msg);
                            } else {
                                callback.callback(1, msg);
                            }
                        }
                    }, sdkExtras, true);
                }

            };

            // The request carries the internal channel name and the chosen SDK name as proxy.
            // Publishing hands it off without waiting for a result.
            login.internalChannelName = "yidunlogin";

            login.setProxySdkName(localSdkName);
            EventBus.publish("THIRD_LOGIN", login);//点击第三方登录
            SDKLog.i("third SDK Login:[" + localSdkName + "]");

        } else {
            SDKLog.e("本包不存在SDK:" + localSdkName);
        }

    }

    /**
     * Returns the listener stored by showTyLoginUI; it is null before the first call.
     */
    public LoginListener getLoginListener() {
        return mCurrentLoginListener;
    }

    /**
     * 请求验证码回调
     */
    private void onGetCode(VerifyCodeModel model, ViewEventData.LoginClick smsData, JSONObject jo, String phone_number, SDKCallBack.Base1 callback, String caller, String flowPage) {

        // A null model ends silently, with no report and no callback. On code 0, callback gets the
        // mobile from the result. Any other code is reported and its info text is toasted, without
        // a callback.
        if (null == model) {
            return;
        }
        if (model.getResult().getCode() == 0) {
            mGAReport.reportSendSMSSucc(phone_number, jo.toString(), flowPage);
            callback.callback(0, model.getResult().getMobile());

        } else {
            mGAReport.reportSendSMSFail(phone_number, model.getResult().getInfo(), String.valueOf(model.getResult().getCode()), flowPage);
            SDKToast.Toast(model.getResult().getInfo());
        }
    }

    //接口
    public interface LoginListener {

        /**
         * 登录处理成功
         */
        public void onSucc();

        public void tryOpenYDUI(Activity activity,CodeAuthUIState state, OpenYDResult ydResult, boolean needInitWhenError);

        /**
         * 关闭登录界面时回调
         */
        public void onClose();

        interface OpenYDResult {
            /** 成功 */
            void onSucc(boolean onekey);

            /** 失败 */
            void onFail(String errorMsg);
        }

    }

    /**
     * 暴露方法
     */
    public boolean hasLocalUserList() {
        // True when mService returns at least one saved login record.
        return !mService.getSortedAllLoginRecord().isEmpty();
    }

    public void loginByLoginRecordEntity(LoginRecordEntity entity, CodeAuthLoginActivity codeAuthLoginActivity) {
        // A "weixin" record without an snsName is sent to the activity's jumpTokenLoginType. Every
        // other record logs in with its stored token.
        if (entity.loginType.equals("weixin") && entity.snsName == null) {
            codeAuthLoginActivity.jumpTokenLoginType(entity);

        } else {
            loginByToken(mCurrentLogin, entity, mCurrentLoginListener, codeAuthLoginActivity);
        }
    }


    private void loginByToken(LoginEventData.Login mCurrentLogin, final LoginRecordEntity userInfo, final LoginListener result,
                              final CodeAuthLoginActivity codeAuthLoginActivity) {
        // When the request has extras, that same map is reused, so the channel type below is
        // written into mCurrentLogin.extras itself. A new map is created only when extras is null.
        final HashMap<String, String> extra = mCurrentLogin.extras == null ? new HashMap<String, String>() : mCurrentLogin.extras;
        extra.put("sdk_login_channel_type", "yidunlogin");

        YDLoginGAReport.getInstance().reportLoginByTokenStart(extra, "yidunlogin");

        // The activity's loading view stays up until the token login answers, and both outcomes
        // dismiss it.
        codeAuthLoginActivity.showLoading();

        LoginManager.getInstance().loginByToken(userInfo.token, new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                codeAuthLoginActivity.dismissLoading();
                if (code == 0) {
                    // The listener's onSucc runs before the reply is parsed. The record is
                    // re-saved only when the parsed code is 0 and loginInfo is present. For
                    // example, a reply with code 0 but no loginInfo skips the save yet still
                    // reports success and closes the screen.
                    result.onSucc();

                    LoginResult loginParams = new LoginResult().parse(msg);//获取json
                    if (loginParams.getCode() == 0 && loginParams.loginInfo != null) {
                        saveLoginEntity(userInfo, msg);//加入列表
                    }
                    YDLoginGAReport.getInstance().reportLoginByTokenSucc(extra, userInfo.loginType);

                    SDKCallBacks.getIns().getLoginListener().callback(1, msg);// 成功
                    // The close reason is set before finish, so code that reads getCloseFor while
                    // the screen closes sees CLOSE_FOR_SUCC.
                    setCloseFor(CLOSE_FOR_SUCC);
                    codeAuthLoginActivity.finish();
                }else{
                    // A message equal to the network-error text leaves the user on the current
                    // screen. Any other failure sends the record to jumpTokenLoginType.
                    if (!isNetWorkError(msg)) {
                        codeAuthLoginActivity.jumpTokenLoginType(userInfo);
                    }
                }

            }
        }, extra, true);
    }

    private boolean isNetWorkError(String msg) {
        // Matches against the string resource "ty_sdk_net_error_3", so only that exact text counts
        // as a network error.
        return ThirdSDKManager.getString("ty_sdk_net_error_3").equals(msg);
    }

    //方法
    public void closeListView() {
        // Acts only while the account list is showing. It moves to the selected-user state without
        // recording the list as that state's from-state.
        if (mState == this.mShowLocalUserListState) {
            transformToState(this.mSelectedLoginUserState, false);
        }
    }

    public void markStartActivityState(CodeAuthUIState state) {
        mMarkStartActivityState = state;
    }

    public CodeAuthUIState getMarkStartActivityState() {
        return mMarkStartActivityState;
    }

    public void initState(CodeAuthUIState initState) {

        // Unlike transformToState, initState does not exit the old state or ask the activity to
        // redraw.
        SDKLog.d("CodeAuthLoginPresenter, initState:  " + initState + ", mState:" + mState);

        // The new state is linked back to the previous one only when both exist and differ.
        // Re-initialising with the same state keeps its existing link.
        if (mState != null && mState != initState) {
            initState.markFromState(mState);
        }
        mState = initState;
        if (mState != null) {
            mState.onEnter();
        }

    }

    public void onCodeAuthCreate(CodeAuthLoginActivity activity){
        // Registers the activity that transformToState asks to redraw after each change.
        mActivity=activity;
    }

    public void onCodeAuthDestroy(CodeAuthLoginActivity activity){
        mActivity=null;
    }

    //在TyLoginController中不支持循环，防止循环栈
    public void transformToState(CodeAuthUIState toState, boolean keepOldStatus) {
        // For example, going from A to B with keepOldStatus true runs A.onExit, then
        // B.markFromState(A), then B.onEnter, then updateUI. With keepOldStatus false, B keeps
        // whatever from-state it already had. Moving to the current state skips the exit and the
        // link, but it still re-enters that state and redraws.
        SDKLog.d("TyLoginController, transformToState:  " + mState + " => " + toState);
        if (toState != mState) {
            if (mState != null) {
                mState.onExit();
            }
            if (keepOldStatus) {
                toState.markFromState(mState);
            }
        }
        mState = toState;

        if (mState != null) {
            mState.onEnter();
        }

        mActivity.updateUI();
    }

    public void popCurrentState()
    {
        SDKLog.d("TyLoginController, popCurrentState:  " + mState + " => " + mState);

        // Pops one level: it exits the current state and moves to its from-state. If there is no
        // from-state, mState becomes null and nothing is entered. Unlike transformToState, it does
        // not ask the activity to redraw.
        if(mState != null)
        {
            mState.onExit();
            mState=mState.getFromState();

        }

        if(mState!=null)
        {
            mState.onEnter();
        }

    }

    public void transformToState(CodeAuthUIState toState) {
        // keepOldStatus defaults to true, so a later popCurrentState returns to the state that was
        // current here.
        transformToState(toState, true);
    }

    public CodeAuthUIState getCurrentStage() {
        // May be null before initState or after clearState.
        return mState;
    }

    public int getCloseFor() {
        return closeFor;
    }

    public void setCloseFor(int closeFor) {
        SDKLog.d("setCloseFor, closeFor:" + closeFor);
        this.closeFor = closeFor;
    }

    public LoginRecordEntity getSelectedLoginRecord() {
        return selectedLoginRecord;
    }

    public void setSelectedLoginRecord(LoginRecordEntity selectedLoginRecord) {
        this.selectedLoginRecord = selectedLoginRecord;
    }

    public List<LoginRecordEntity> getLoginRecords() {
        // Each call re-tags the most-used record on the returned list. If nothing is selected yet,
        // the first sorted record becomes the selection.
        List<LoginRecordEntity> entities = mService.getSortedAllLoginRecord();
        SDKLog.d("getLoginRecords, entities:" + entities.toString());
        this.refreshFrequentEntity(entities);
        if (selectedLoginRecord == null && entities.size() > 0) {
            selectedLoginRecord = entities.get(0);
        }
        SDKLog.d("getLoginRecords, entities:" + entities.toString());
        return entities;
    }


    private void refreshFrequentEntity(List<LoginRecordEntity> entities) {

        // The tag is first cleared on every record, so exactly one record carries it afterwards,
        // or none when the list is empty.
        frequentEntity = null;
        for (LoginRecordEntity entity : entities) {
            entity.frequentTag = false;
            // The record with the most logins wins, and a tie goes to the later lastLoginTime. For
            // example, A(5 logins, time 100), B(5, 200) and C(3, 900) give B. On a full tie the
            // earlier record in the list stays.
            if (null == frequentEntity
                    || frequentEntity.loginTimes < entity.loginTimes) {
                frequentEntity = entity;
            } else if (frequentEntity.loginTimes == entity.loginTimes
                    && frequentEntity.lastLoginTime < entity.lastLoginTime) {
                frequentEntity = entity;
            }
        }
        if (frequentEntity != null) {
            frequentEntity.frequentTag = true;
        }

    }

    public void deleteLoginAccount(LoginRecordEntity entity) {
        mService.deleteLoginRecord(entity);
        // The selection is compared by reference, so deleting an equal but distinct object leaves
        // it selected.
        if (this.selectedLoginRecord == entity) {
            selectedLoginRecord = null;
        }
    }

    public void clearState() {

        // Clearing every from-state link means no back chain from an earlier session survives into
        // the next one.
        mSelectedLoginUserState.markFromState(null);
        mShowLocalUserListState.markFromState(null);
        mDelLocalUserState.markFromState(null);

        mInputPhoneNumberState.markFromState(null);
        mInputPhonePwdState.markFromState(null);
        mForgetPwdState.markFromState(null);

        closeFor = CLOSE_FOR_CLOSE;
        mMarkStartActivityState = null;

        // The current state is dropped without calling its onExit. mActivity, mCurrentLogin and
        // the listener are left as they were.
        mState = null;

        selectedLoginRecord = null;
        frequentEntity = null;

    }

    /**
     * Empty body; calling it has no effect.
     */
    public void logout() {
    }

    /**
     * Empty body; the activity argument is not used.
     */
    public void onActivityCreate(Activity activity) {
    }

    /**
     * Empty body; the application argument is not used.
     */
    public void onApplicationCreate(Application application){
    }

}
