/*
 * Drives the SMS-code login screen. Typing fills a shared LoginClick with the trimmed account and
 * restyles the field from a phone-number check. requestVerifyCode sends that payload with type
 * "register" and reports the reply through onGetCode. onLoginClick checks the phone and code, then
 * verifies the code on the server; a zero result code with a token publishes REGISTER_SUCCESS_DATA
 * and logs in by token. initViews reads the local account and hidePwd flag from intent extras, and
 * onPwdLoginClick and onBackPressed then use that local account.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import org.json.JSONObject;

import rx.Subscriber;

public class LoginPresenter {

    /**
     * These bundle keys are used both to read the intent extras in initViews and to write instance
     * state in onDataSaved, so a saved bundle carries the names that initViews looks for.
     */
    private static final String LOCAL_LOGIN_DATA = "local_login_data";
    private static final String HIDE_PWD_LOGIN = "hide_pwd_login";

    private AlriTraLoginAct activity;

    /**
     * Holds the current form input (account, smsCode, typeVerifyCode) and is sent as the request
     * payload for both the code request and the code check.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();
    /**
     * Local account passed in through the intent. When it is non-null, back presses are held
     * instead of failing the login, and it is forwarded to the password login screen.
     */
    private LocalLoginDataWrapper data = null;
    private boolean hidePwd = false;

    public LoginPresenter(AlriTraLoginAct activity) {
        this.activity = activity;
    }

    /**
     * The local data and hidePwd are stored only when data is non-null, so a false hidePwd is
     * never written on its own. The account is stored under "phone" only when it is non-empty.
     */
    public void onDataSaved(Bundle outState) {
        if (data != null) {
            outState.putSerializable(LOCAL_LOGIN_DATA, data);
            outState.putBoolean(HIDE_PWD_LOGIN, hidePwd);
        }
        if (!TextUtils.isEmpty(loginData.account)) {
            outState.putString("phone", loginData.account);
        }
    }

    public void onAccountTextChanged(Editable s) {
        // Trimming keeps stray spaces from failing the phone check; passing false only restyles
        // the field while typing, with no toast.
        loginData.account = s.toString().trim();
        validateAcc(false);
    }

    /**
     * Returns SDKValid.validatePho's result and sets the account style in both cases. The error
     * toast appears only when showErr is true, as on a login click.
     */
    public boolean validateAcc(boolean showErr) {
        boolean isOK = SDKValid.validatePho(loginData.account);
        if (isOK) {
            activity.showAccountNomalStyle();
            return isOK;
        }
        activity.showAccountErrorStyle();
        if (showErr) {
            SDKToast.Toast(activity.getString("sdk_input_error_00"));
        }
        return isOK;
    }

    public void onLoginClick(String verifyCode) {
        // The code is stored before validation so that validateSMSCode sends it. An invalid phone
        // stops here after its toast, and an empty code shows a prompt instead of making a
        // request.
        loginData.smsCode = verifyCode;
        if (validateAcc(true)) {
            if (!TextUtils.isEmpty(loginData.smsCode)) {
                validateSMSCode();
            } else {
                SDKToast.Toast("请输入验证码");
            }
        }
    }

    /**
     * With a null intent or no extras, data stays null and hidePwd stays false.
     */
    public void initViews(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey(LOCAL_LOGIN_DATA)) {
                data = (LocalLoginDataWrapper) bundle.getSerializable(LOCAL_LOGIN_DATA);
            }
            if (bundle.containsKey(HIDE_PWD_LOGIN)) {
                hidePwd = bundle.getBoolean(HIDE_PWD_LOGIN);
            }
        }

        // With account login enabled, the password entry is hidden when the HIDE_PWD_LOGIN extra
        // is true. With no config, or with account login off, it is always shown.
        LoginConfig loginConfig = SDKWrapper.getInstance().getLoginConfig();
        if (loginConfig != null && loginConfig.account) {
            if (hidePwd) {
                activity.hidePwdLogin();
            } else {
                activity.showPwdLogin();
            }
        } else {
            activity.showPwdLogin();
        }
    }


    public void onPwdLoginClick() {
        AlriTraPwdLoginAct.start(activity, data);
    }

    public void requestVerifyCode() {
        // The request type is set on every call, because the shared payload is what gets sent.
        loginData.typeVerifyCode = "register";
        LoginNetMsgCenter.getInstance().requestVerifyCode(activity, loginData)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go first to the network handler, then to the captcha handler;
                        // only when neither claims the error is its raw message toasted.
                        SDKLog.e(e.getLocalizedMessage(), e);
                        if (!SDKWrapper.getInstance().handledNetworkError(e)) {
                            if (!SDKWrapper.getInstance().handledCaptchaError(e)) {
                                SDKToast.Toast(e.getMessage());
                            }
                        }

                        // The code button is reset on every error, whatever path handled it, so
                        // the user can request again.
                        activity.resetCodeBtn();
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        // The raw JSON is mapped to VerifyCodeModel with Gson and then handled
                        // like any other reply.
                        VerifyCodeModel model = new Gson().fromJson(object.toString(), VerifyCodeModel.class);
                        onGetCode(model);
                    }
                });
    }

    /**
     * A null message is ignored. A nonzero code resets the button and shows the server info. On
     * success, the info is shown only when the returned mobile equals the current account, so a
     * reply for a number the user has since edited stays silent.
     */
    public void onGetCode(VerifyCodeModel message) {
        if (message != null) {
            if (message.getResult().getCode() != 0) {
                activity.resetCodeBtn();
                SDKToast.Toast(message.getResult().getInfo());
            } else {
                String phone = message.getResult().getMobile();
                if (!TextUtils.isEmpty(phone)) {
                    if (phone.equals(loginData.account)) {
                        SDKToast.Toast(message.getResult().getInfo());
                    }
                }
            }
        }
    }

    public void validateSMSCode() {
        LoginNetMsgCenter.getInstance().checkSmsVerifyCode(activity, loginData)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        if (!SDKWrapper.getInstance().handledNetworkError(e)) {
                            if (!SDKWrapper.getInstance().handledCaptchaError(e)) {
                                SDKToast.Toast(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        // Login happens only when the code is 0 and the token is non-empty; a code
                        // of 0 with an empty token does nothing. Any other code shows the server
                        // info in a toast called with a second argument of 1.
                        TokenResult result = new TokenResult().parse(object.toString());
                        if (result.getCode() == 0) {
                            String token = result.token;
                            if (!TextUtils.isEmpty(token)) {
                                // The event is published before loginByToken, so subscribers
                                // receive the raw reply before the token login starts.
                                EventBus.publish("REGISTER_SUCCESS_DATA", object);
                                LoginManager.getInstance().loginByToken(activity, token);
                            }
                        } else {
                            SDKToast.Toast(result.getInfo(), 1);
                        }
                    }
                });
    }

    /**
     * With a local account, the activity handles the back press itself. Otherwise the login is
     * reported as failed with a cancel message.
     */
    public void onBackPressed() {
        if (data != null) {
            activity.holdBackPressedEvent();
        } else {
            LoginManager.getInstance().loginFailed("登录取消");
        }
    }

    /**
     * Drops the activity reference so the presenter no longer holds the screen.
     */
    public void free() {
        activity = null;
    }
}
