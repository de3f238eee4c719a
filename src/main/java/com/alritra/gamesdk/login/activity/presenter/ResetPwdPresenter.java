/*
 * Presenter for resetting a password with an SMS code and then logging in. initViews must run
 * first: it takes the LoginClick passed in the intent, or makes an empty one, and every other
 * method reads and writes that same object. The code request sends it with type "set_password".
 * Submit validates phone and password, then sets the new password with the code. On success
 * login() signs in with the same account and new password and hands the token to LoginManager.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.model.PwdResetResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;

public class ResetPwdPresenter {
    /**
     * Intent extra key under which a caller may pass a serializable LoginClick, for example a
     * prefilled phone.
     */
    private static final String KEY_CLICK_DATA = "clickData";
    private AlriTraResetPwdAct activity;
    /**
     * Stays null until initViews runs. The text-change, request and submit handlers all
     * dereference it, so they depend on initViews having been called.
     */
    private ViewEventData.LoginClick loginData = null;

    public ResetPwdPresenter(AlriTraResetPwdAct activity) {
        this.activity = activity;
    }

    public void initViews() {
        activity.setDefault();

        Bundle bundle = activity.getIntent().getExtras();
        // A missing bundle, a missing key or a null value all fall through to a fresh LoginClick,
        // so loginData is non-null after this method.
        if (null != bundle && bundle.containsKey(KEY_CLICK_DATA)) {
            loginData = (ViewEventData.LoginClick) bundle.getSerializable(KEY_CLICK_DATA);
        }
        if (null == loginData) {
            loginData = new ViewEventData.LoginClick();
        }
        // A prefilled account is shown as fixed. SwitchAccountPresenter.resetPassword starts this
        // screen with the current user's phone in account.
        if (!TextUtils.isEmpty(loginData.account)) {
            activity.setStaticAccount(loginData.account);
        }
    }

    public void onPwdTextChange(Editable editable) {
        // Stored trimmed and re-checked without a toast, so the field's style follows the input as
        // it is typed.
        loginData.password = editable.toString().trim();
        validatePwd(false);

    }

    public void onAccountTextChange(Editable editable) {
        loginData.account = editable.toString().trim();
        validateAcc(false);
    }

    /**
     * true 账号格式正确 false 账号格式错误
     */
    public boolean validateAcc(boolean showToast) {
        boolean ret = SDKValid.validatePho(loginData.account);
        if (ret) {
            activity.setAccountDefault();
        } else {
            activity.setAccountError();
            if (showToast) {
                SDKToast.Toast(activity.getString("sdk_input_error_00"));
            }
        }
        return ret;
    }

    public boolean validatePwd(boolean showToast) {
        // SDKValid decides the password rule. The toast appears only when showToast is true, which
        // is the case on submit.
        boolean ret = SDKValid.validatePwd(loginData.password);
        if (ret) {
            activity.setPwdDefault();
        } else {
            activity.setPwdError();
            if (showToast) {
                SDKToast.Toast(activity.getString("sdk_input_error_01"));
            }
        }
        return ret;
    }

    public void requestVerifyCode() {
        // Overwrites any type carried in from the intent, so the server always treats this code as
        // a password-reset code.
        loginData.typeVerifyCode = "set_password";
        LoginNetMsgCenter.getInstance()
                .requestVerifyCode(activity, loginData)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        if (!SDKWrapper.getInstance().handledNetworkError(e)
                                && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                            SDKToast.Toast(e.getMessage());
                        }
                        // Reset on every error path so the user can request again.
                        activity.resetSmsCodeBtn();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        Gson gson = new Gson();
                        VerifyCodeModel info = gson.fromJson(jsonObject.toString(),
                                VerifyCodeModel.class);
                        onGetCode(info);

                    }
                });
    }

    public void onSubmitClick(String smsCode) {
        loginData.smsCode = smsCode;
        // The && short-circuits, so a bad account stops before the password is checked and at most
        // one format toast shows. For example, an invalid phone with an empty password only toasts
        // the phone error.
        if (validateAcc(true) && validatePwd(true)) {
            if (!TextUtils.isEmpty(loginData.smsCode)) {
                // The empty map is passed as the extra-parameters argument; loginData supplies the
                // account, password and smsCode.
                LoginNetMsgCenter.getInstance()
                        .setPwdByVerifyCode(activity, loginData,
                                new HashMap<>())
                        .subscribe(new Subscriber<JSONObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                SDKLog.e(e.getLocalizedMessage(), e);
                                // Only the network handler is consulted here; any other error is
                                // toasted with its message.
                                if (SDKWrapper.getInstance().handledNetworkError(e)) {
                                    return;
                                }
                                SDKToast.Toast(e.getMessage());
                            }

                            @Override
                            public void onNext(JSONObject jsonObject) {
                                SDKLog.i("JSON", jsonObject.toString());
                                Gson gson = new Gson();
                                PwdResetResult pwdSuc = gson.fromJson(jsonObject.toString(),
                                        PwdResetResult.class);
                                // A non-zero result code shows the server info and stops, so
                                // login() runs only after the new password has been accepted.
                                if (pwdSuc.getResult().getCode() != 0) {
                                    SDKToast.Toast(pwdSuc.getResult().getInfo());
                                    return;
                                }
                                // Logs in with loginData, which still holds the password that was
                                // just set.
                                login();

                            }
                        });
            } else {
                SDKToast.Toast("请输入验证码");
            }
        }

    }

    public void onGetCode(VerifyCodeModel result) {
        if (null == result) {
            return;
        }
        if (result.getResult().getCode() != 0) {
            activity.resetSmsCodeBtn();
            SDKToast.Toast(result.getResult().getInfo());
            return;
        }
        String mobile = result.getResult().getMobile();
        // Same echo check as the register flow: the info is toasted only when the returned mobile
        // equals the typed account.
        if (!TextUtils.isEmpty(mobile) && mobile.equals(loginData.account)) {
            SDKToast.Toast(result.getResult().getInfo());
        }
    }

    public void login() {
        LoginNetMsgCenter.getInstance()
                .loginNormal(activity, loginData)
                .subscribe(new Subscriber<TokenResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            return;
                        }
                        if (SDKWrapper.getInstance().handledCaptchaError(e)) {
                            return;
                        }
                        SDKToast.Toast(e.getMessage());
                    }

                    @Override
                    public void onNext(TokenResult result) {
                        // A non-zero code shows the info and stops. On code 0 the token goes to
                        // LoginManager, which completes the sign-in from this activity.
                        if (result.getCode() != 0) {
                            SDKToast.Toast(result.getInfo());
                            return;
                        }
                        LoginManager.getInstance().loginByToken(activity, result.token);

                    }
                });
    }

    public void free() {
        this.activity = null;
    }

}
