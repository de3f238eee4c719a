/*
 * Runs the bind-mobile screen: it reads canFinish and bindId from the intent extras, may load a
 * stored login record from Realm by that id, and builds loginData from what the user types. An SMS
 * code request takes one of two paths: a record with an id other than "0" binds the phone to that
 * id, and anything else asks for a "register" verify code. Submit checks the phone and a non-empty
 * code, then calls checkSmsVerifyCode; a success with a token publishes REGISTER_SUCCESS_DATA and
 * logs in by that token. Network calls return rx observables, and errors go to the SDKWrapper
 * handlers.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import io.realm.Realm;

import org.json.JSONObject;

import rx.Subscriber;

public class BindMobilePresenter {
    private static final String KEY_BIND_ID = "KEY_BIND_ID";
    /**
     * These keys are read from the intent extras in initViews and written by onDataSave.
     */
    private static final String KEY_CAN_FINISH = "can_finish";
    private AlriTraBindMobAct activity = null;
    private boolean canFinish;
    private String bindId = null;
    /**
     * Stays null unless initViews finds a Realm record whose id matches bindId.
     */
    private LocalLoginDataWrapper data = null;
    /**
     * Gathers account, smsCode and typeVerifyCode as the user acts, and is sent with the verify
     * requests.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();

    public BindMobilePresenter(AlriTraBindMobAct activity) {
        this.activity = activity;
    }

    public void onDataSave(Bundle outState) {
        outState.putBoolean(KEY_CAN_FINISH, canFinish);
        outState.putString(KEY_BIND_ID, bindId);
    }

    public void initViews() {
        Bundle args = activity.getIntent().getExtras();
        // canFinish keeps its default false when the extra is missing.
        if (args != null && args.containsKey(KEY_CAN_FINISH)) {
            canFinish = args.getBoolean(KEY_CAN_FINISH);
            SDKLog.i("KEY_CAN_FINISH = " + canFinish);
        }
        if (args != null && args.containsKey(KEY_BIND_ID)) {
            bindId = args.getString(KEY_BIND_ID);
            SDKLog.i(KEY_BIND_ID + " = " + bindId);
            if (!TextUtils.isEmpty(bindId)) {
                // The Realm instance opened here is closed in the same block, whether or not a
                // record matched.
                Realm realm = Realm.getDefaultInstance();
                LocalLoginData localLoginData = realm.where(LocalLoginData.class).equalTo("id", bindId).findFirst();
                if (localLoginData != null) {
                    localLoginData.load();
                    if (data == null) {
                        data = new LocalLoginDataWrapper();
                    }
                    data.read(localLoginData);
                }
                realm.close();
            }
        }
        activity.initTitle(canFinish);
        activity.showBind();
        initBindContainer();
        // Unlike initBindContainer, this does not exclude id "0", so an id of "0" still gets the
        // tip.
        if (data != null && !TextUtils.isEmpty(data.getId())) {
            String tip = activity.getString("sdk_login_tips_02") + data.getId();
            activity.setTipText(tip);
        }
    }

    public void initBindContainer() {
        // An id of "0" counts as no account: the submit label and tip keep their defaults, yet
        // setListeners still runs.
        if ((data != null) && (!TextUtils.isEmpty(data.getId())) && (!data.getId().equals("0"))) {
            activity.setSubmitText(activity.getString("sdk_login_after_regist"));
            activity.showTipText(activity.getString("sdk_login_tips_02") + data.getId());
        }
        activity.setListeners();
    }

    public void onSmsCodeClick() {
        // Picks the path as in initBindContainer; for example, data with id "12345" sends a bind
        // request with the typed account as phone and the stored password, while no data or id "0"
        // asks for a register code.
        if (data != null && !TextUtils.isEmpty(data.getId()) && (!data.getId().equals("0"))) {
            data.setPhone(loginData.account);
            requestBindTyIDCode(loginData.account, data.getId(), data.getPwd());
        } else {
            loginData.typeVerifyCode = "register";
            requestVerifyCode();
        }
    }

    public void onAccountTextChanged(Editable s) {
        // Trimmed text is stored, then checked with no toast so only the field state changes while
        // typing.
        loginData.account = s.toString().trim();
        validateAcc(false);
    }

    public void requestBindTyIDCode(String phone, final String alritraId, String pwd) {
        LoginNetMsgCenter.getInstance().requestBindTyIDCode(activity, phone, alritraId, pwd).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                // Both handlers are called here whatever either returns, and the code button is
                // reset so the user can try again.
                SDKWrapper.getInstance().handledNetworkError(e);
                SDKWrapper.getInstance().handledCaptchaError(e);
                activity.resetCodeBtn();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.d("JSON====>" + jsonObject.toString());
                TokenResult tokenResult = new TokenResult().parse(jsonObject.toString());
                // The returned info is shown as a toast whatever result code it holds.
                SDKToast.Toast(tokenResult.getInfo());
            }
        });
    }

    public void requestVerifyCode() {
        LoginNetMsgCenter.getInstance().requestVerifyCode(activity, loginData).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                // A generic toast appears only when neither handler claims the error.
                if (!SDKWrapper.getInstance().handledNetworkError(e)
                        && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                    SDKToast.Toast(e.getMessage());
                }
                activity.resetCodeBtn();
            }

            @Override
            public void onNext(JSONObject object) {
                Gson gson = new Gson();
                VerifyCodeModel model = gson.fromJson(object.toString(), VerifyCodeModel.class);
                onGetCode(model);
            }
        });
    }

    /**
     * check Code after onNext code
     */
    private void onGetCode(VerifyCodeModel model) {
        if (model == null) {
            return;
        }
        // A nonzero code resets the button and shows the server info; no further checks run.
        if (model.getResult().getCode() != 0) {
            activity.resetCodeBtn();
            SDKToast.Toast(model.getResult().getInfo());
            return;
        }
        String mobile = model.getResult().getMobile();
        // The info toast only appears when the returned mobile matches the current account; if the
        // user edited the field after asking, nothing is shown.
        if (!TextUtils.isEmpty(mobile) && mobile.equals(loginData.account)) {
            SDKToast.Toast(model.getResult().getInfo());
        }
    }

    public boolean validateAcc(boolean isToast) {
        // Only the account is checked, as a phone number; the field is marked default or error to
        // match.
        boolean valid = SDKValid.validatePho(loginData.account);
        if (valid) {
            activity.setAccountDefault();
        } else {
            activity.setAccountError();
            if (isToast) {
                SDKToast.Toast(activity.getString("sdk_input_error_00"));
            }
        }
        return valid;
    }

    public void validateSMSCode() {
        // Sends loginData, so it carries the account and smsCode stored by onSubmitClick.
        LoginNetMsgCenter.getInstance().checkSmsVerifyCode(activity, loginData)
                .subscribe(new Subscriber<JSONObject>() {

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        if (!SDKWrapper.getInstance().handledNetworkError(e)
                                && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                            SDKToast.Toast(e.getMessage());
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        SDKLog.d("JSON====>" + jsonObject.toString());
                        TokenResult tokenResult = new TokenResult().parse(jsonObject.toString());
                        //error
                        if (tokenResult.getCode() != 0) {
                            // A nonzero code shows the server info with the extra argument 1, and
                            // no login follows.
                            SDKToast.Toast(tokenResult.getInfo(), 1);
                        } else {
                            String token = tokenResult.token;
                            // An empty token on a zero code does nothing.
                            if (!TextUtils.isEmpty(token)) {
                                // The event goes out before loginByToken starts.
                                EventBus.publish("REGISTER_SUCCESS_DATA", jsonObject);
                                LoginManager.getInstance().loginByToken(activity, token);
                            }
                        }
                    }
                });
    }

    public void onSubmitClick(String smsCode) {
        // smsCode is stored before checking, so it is set even when the phone fails; a valid phone
        // with an empty code only shows the prompt toast.
        loginData.smsCode = smsCode;
        if (validateAcc(true)) {
            if (!TextUtils.isEmpty(loginData.smsCode)) {
                validateSMSCode();
            } else {
                SDKToast.Toast("请输入验证码");
            }
        }
    }

    public void onBackPress() {
        // When canFinish is false, back presses are not held here.
        if (canFinish) {
            activity.holdBackPressedEvent();
        }
    }
}
