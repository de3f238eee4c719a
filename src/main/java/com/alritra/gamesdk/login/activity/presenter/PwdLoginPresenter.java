/*
 * Password login screen. initViews prepares the title and default state and reads a local account
 * from the intent; if one is present, it shows a tip with its id and fixes the account field to
 * its phone. Edits to the account and password are trimmed into a shared LoginClick and checked
 * without toasts. loginClick checks both fields with toasts, sends loginNormal, and hands a
 * returned token to LoginManager. Forgot password forwards the payload only when a local account
 * exists.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraRegistAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import rx.Subscriber;

public class PwdLoginPresenter {

    private AlriTraPwdLoginAct activity;
    private static final String LOCAL_LOGIN_DATA = "local_login_data";
    /**
     * This payload collects the account, password and optional local account, and is sent both to
     * loginNormal and to the reset screen.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();


    public PwdLoginPresenter(AlriTraPwdLoginAct activity) {
        this.activity = activity;
    }


    public void initViews() {

        activity.initTitle();
        activity.setDefaultState();

        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null && bundle.containsKey(LOCAL_LOGIN_DATA)) {
            // Stored on the payload itself, so loginNormal and the reset screen both receive the
            // local account.
            loginData.localLoginData = (LocalLoginDataWrapper) bundle.getSerializable(LOCAL_LOGIN_DATA);
        }

        if (loginData.localLoginData != null) {
            String text = String.format(activity.getString("sdk_login_tips_01"), loginData.localLoginData.getId());
            activity.showTip(text);
            activity.setStaticAccount(loginData.localLoginData.getPhone());
        } else {
            activity.hideTip();
        }
    }

    public void onAccountTextChanged(Editable s) {
        loginData.account = s.toString().trim();
        validateAcc(false);
    }

    public void onPwdTextChanged(Editable s) {
        // Password spaces are trimmed too, so a leading or trailing space is never part of what is
        // validated or sent.
        loginData.password = s.toString().trim();
        validatePwd(false);
    }


    /**
     * Returns SDKValid.validatePho's result and sets the field style in both cases; the toast
     * appears only when showErr is true.
     */
    public boolean validateAcc(boolean showErr) {
        boolean isOK = SDKValid.validatePho(loginData.account);
        if (isOK) {
            activity.setAccountDefault();
        } else {
            activity.setAccountError();
            if (showErr) {
                String err0 = activity.getString("sdk_input_error_00");
                SDKToast.Toast(err0);
            }
        }
        return isOK;
    }

    /**
     * Same pattern as validateAcc, but with validatePwdSimple and its own error string.
     */
    public boolean validatePwd(boolean showErr) {
        boolean isOK = SDKValid.validatePwdSimple(loginData.password);
        if (isOK) {
            activity.setPwdDefault();
        } else {
            activity.setPwdError();
            if (showErr) {
                String err3 = activity.getString("sdk_input_error_03");
                SDKToast.Toast(err3);
            }
        }
        return isOK;
    }

    public void onRegistClick() {
        AlriTraRegistAct.start(activity);
    }

    public void onForgotPwdClick() {
        // With a local account, the reset screen receives the whole payload; otherwise it opens
        // with no data.
        if (loginData != null && loginData.localLoginData != null) {
            AlriTraResetPwdAct.start(activity, loginData);
        } else {
            AlriTraResetPwdAct.start(activity);
        }
    }

    public void loginClick() {
        // The && short-circuits: with a bad account the password is not checked, so only the
        // account toast appears.
        boolean right = validateAcc(true) && validatePwd(true);
        if (right) {
            LoginNetMsgCenter.getInstance().loginNormal(activity, loginData)
                    .subscribe(new Subscriber<TokenResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Same handling order as the SMS flow: network handler, then captcha
                            // handler, then the raw message. No button state needs resetting here.
                            SDKLog.e(e.getMessage(), e);
                            if (!SDKWrapper.getInstance().handledNetworkError(e)) {
                                if (!SDKWrapper.getInstance().handledCaptchaError(e)) {
                                    SDKToast.Toast(e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onNext(TokenResult data) {
                            // Both a non-empty token and code 0 are required; anything else,
                            // including code 0 with an empty token, shows the server info.
                            if (!TextUtils.isEmpty(data.token) && data.getCode() == 0) {
                                LoginManager.getInstance().loginByToken(activity, data.token);
                            } else {
                                SDKToast.Toast(data.getInfo());
                            }
                        }
                    });
        }
    }

    /**
     * Drops the activity reference so the presenter no longer holds the screen.
     */
    public void free() {
        activity = null;
    }
}
