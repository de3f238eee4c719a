/*
 * Presenter logic for phone-number registration. A text change updates the account and re-checks
 * its format. The code button asks the server for an SMS code. Submit checks that code with the
 * server and, on success, publishes the raw response and logs in with the returned token. The
 * validation methods and every Rx callback reach the screen through the same activity field, and
 * all requests share loginData as their payload.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.text.Editable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraRegistAct;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Presenter for the register screen. It keeps the trimmed phone number and SMS code in loginData
 * and drives AlriTraRegistAct until free() is called.
 */
public class RegistPresenter {
    private AlriTraRegistAct activity;
    /**
     * Holds account, typeVerifyCode and smsCode and is passed whole to requestVerifyCode and
     * checkSmsVerifyCode, so each field must be set before the call that sends it.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();
    /**
     * When this wrapper holds a real id, the code button goes to the bind-code request instead of
     * the register-code request.
     */
    private LocalLoginDataWrapper data = null;

    public RegistPresenter(AlriTraRegistAct activity) {
        this.activity = activity;
    }

    public void initViews() {
        activity.setDefaultState();
        activity.initTitle();
        // The submit label is looked up by resource key through the activity, not hard-coded.
        activity.setSubmitText(activity.getString("sdk_regist_and_login"));
    }

    public void onAccountTextChanged(Editable editable) {
        // Trimming means a typed "13800000000 " is stored without the space. The check runs with
        // showToast false on every keystroke, so only the field's error style changes while
        // typing.
        loginData.account = editable.toString().trim();
        validateAcc(false);
    }

    public void onGetSmsCodeClick() {
        // An id counts as bound only when it is non-empty and not "0". In that case the typed
        // phone is also copied into the wrapper before the bind request.
        if (data != null && !TextUtils.isEmpty(data.getId()) && !data.getId().equals("0")) {// 已绑定
            data.setPhone(loginData.account);
            requestBindTyIDCode(loginData.account, data.getId(), data.getPwd());
        } else {// 未绑定
            // Tells the server which flow the code is for. It is written into loginData just
            // before requestVerifyCode sends it.
            loginData.typeVerifyCode = "register";
            requestVerifyCode();
        }
    }

    public void requestBindTyIDCode(String account, String typeID, String password) {
        LoginNetMsgCenter.getInstance()
                .requestBindTyIDCode(activity, account, typeID, password)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        // The error goes first to the network handler, then to the captcha
                        // handler. Only if neither claims it is the message toasted; the code
                        // button is not reset on this path.
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            return;
                        }
                        if (SDKWrapper.getInstance().handledCaptchaError(e)) {
                            return;
                        }
                        SDKToast.Toast(e.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        SDKLog.i("JSON====>" + jsonObject.toString());

                        // The response is used only for its info text; no token is taken from it
                        // here.
                        TokenResult loginResult = new TokenResult().parse(jsonObject
                                .toString());

                        SDKToast.Toast(loginResult.getInfo());

                    }
                });
    }

    public void requestVerifyCode() {
        LoginNetMsgCenter.getInstance()
                .requestVerifyCode(activity, loginData)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        // Same handler chain as the bind request, but the code button is reset
                        // whatever the error, so the user can ask again.
                        if (!SDKWrapper.getInstance().handledNetworkError(e)
                                && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                            SDKToast.Toast(e.getMessage());
                        }
                        activity.resetCodeBtn();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // Gson maps the response fields onto VerifyCodeModel by name; onGetCode
                        // decides what the user sees.
                        Gson gson = new Gson();
                        VerifyCodeModel info = gson.fromJson(jsonObject.toString(),
                                VerifyCodeModel.class);
                        onGetCode(info);

                    }
                });
    }

    public void onGetCode(VerifyCodeModel result) {
        if (null == result) {
            return;
        }
        // A non-zero code means the server refused. The button is re-enabled and the server's info
        // is shown.
        if (result.getResult().getCode() != 0) {
            activity.resetCodeBtn();
            SDKToast.Toast(result.getResult().getInfo());
            return;
        }
        String mobile = result.getResult().getMobile();
        // On success the info is shown only if the server echoes the number the user typed. For
        // example, typed 13800000000 and returned 13800000000 gives a toast; an empty or different
        // mobile gives none.
        if (!TextUtils.isEmpty(mobile) && mobile.equals(loginData.account)) {
            SDKToast.Toast(result.getResult().getInfo());
        }
    }

    /**
     * true 账号格式正确 false 账号格式错
     */
    public boolean validateAcc(boolean showToast) {
        // SDKValid decides the phone format. The result also switches the field between its
        // default and error styles.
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

    /**
     * 调用接口校验码是否正确
     */
    public void validateSMSCode() {
        // Sends loginData, which now carries the account and the smsCode set by onSubmitClick, for
        // server-side checking.
        LoginNetMsgCenter.getInstance()
                .checkSmsVerifyCode(activity, loginData)
                .subscribe(new Subscriber<JSONObject>() {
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
                    public void onNext(JSONObject jsonObject) {
                        SDKLog.d("JSON====>" + jsonObject.toString());
                        TokenResult loginResult = new TokenResult()
                                .parse(jsonObject.toString());
                        // Success needs code 0 and a non-empty token. An empty token ends
                        // silently, with no event and no login.
                        if (loginResult.getCode() != 0) {
                            SDKToast.Toast(loginResult.getInfo(), 1);
                        } else {
                            String token = loginResult.token;
                            if (TextUtils.isEmpty(token)) {
                                return;
                            }
                            // Publishing comes before login, so listeners get the raw registration
                            // JSON before loginByToken starts.
                            EventBus.publish("REGISTER_SUCCESS_DATA", jsonObject);
                            LoginManager.getInstance().loginByToken(activity, token);
                        }

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * 登录按钮点击
     */
    public void onSubmitClick(String smsCode) {
        loginData.smsCode = smsCode;
        // The format check runs with a toast. An empty code stops with a prompt, so the network is
        // reached only when both checks pass.
        if (validateAcc(true)) {
            if (!TextUtils.isEmpty(loginData.smsCode)) {
                validateSMSCode();
            } else {
                SDKToast.Toast("请输入验证码");
            }
        }

    }

    public void free() {
        // Every other method uses activity, so call this only once the screen is done.
        this.activity = null;
    }
}
