package com.alritra.gamesdk.login.network;

import android.app.Activity;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ServerApi;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.util.AlriTraUtil;
import com.alritra.gamesdk.util.MD5Util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * The account requests to the SDK server (signed GETs under open/v4/user/, the v5 forms under
 * open/v5/user/). Each runs on the io scheduler and answers on the main thread; passwords go as
 * their MD5, an SMS code as "verifyCode" ("code" is the request's sign).
 */
public class LoginNetMsgCenter extends ServerApi {
    private static final LoginNetMsgCenter INS = new LoginNetMsgCenter();

    public static LoginNetMsgCenter getInstance() {
        return INS;
    }

    private static Bundle phone(ViewEventData.LoginClick click) {
        Bundle params = new Bundle();
        params.putString("mobile", click.account);
        return params;
    }

    private static String md5(String password) {
        return password == null ? "" : MD5Util.MD5(password);
    }

    private static Observable<TokenResult> token(Observable<JSONObject> answer) {
        return answer.map(new Func1<JSONObject, TokenResult>() {
            @Override
            public TokenResult call(JSONObject json) {
                return new TokenResult().parse(json);
            }
        });
    }

    public Observable<JSONObject> requestVerifyCode(Activity act, ViewEventData.LoginClick click) {
        return requestVerifyCode(act, click, null);
    }

    /**
     * Asks for an SMS code for the phone; typeVerifyCode says what for ("register",
     * "set_password").
     */
    public Observable<JSONObject> requestVerifyCode(Activity act, ViewEventData.LoginClick click, Map<String, String> extra) {
        Bundle params = phone(click);
        params.putString("type", click.typeVerifyCode);
        return get("open/v4/user/sendVerifyCode", params, extra);
    }

    public Observable<JSONObject> v5RequestVerifyCode(Activity act, ViewEventData.LoginClick click, Map<String, String> extra) {
        Bundle params = phone(click);
        params.putString("type", click.typeVerifyCode);
        return get("open/v5/user/sendVerifyCode", params, extra);
    }

    /**
     * Logs in (registering a new phone) with the SMS code: result {code, info, token, isNew}.
     */
    public Observable<JSONObject> checkSmsVerifyCode(Activity act, ViewEventData.LoginClick click) {
        Bundle params = phone(click);
        params.putString("verifyCode", click.smsCode);
        return get("open/v4/user/loginByVerifyCode", params, null);
    }

    public Observable<TokenResult> loginNormal(Activity act, ViewEventData.LoginClick click) {
        Bundle params = phone(click);
        params.putString("password", md5(click.password));
        return token(get("open/v4/user/loginByPassword", params, null));
    }

    public Observable<TokenResult> v5LoginNormal(Activity act, ViewEventData.LoginClick click, Map<String, String> extra) {
        Bundle params = phone(click);
        params.putString("password", md5(click.password));
        return token(get("open/v5/user/loginByPassword", params, extra));
    }

    public Observable<JSONObject> setPwdByVerifyCode(Activity act, ViewEventData.LoginClick click, HashMap<String, String> extra) {
        return get("open/v4/user/setPasswordByVerifyCode", pwdParams(click), extra);
    }

    public Observable<JSONObject> v5SetPwdByVerifyCode(Activity act, ViewEventData.LoginClick click, Map<String, String> extra) {
        return get("open/v5/user/setPasswordByVerifyCode", pwdParams(click), extra);
    }

    private static Bundle pwdParams(ViewEventData.LoginClick click) {
        Bundle params = phone(click);
        params.putString("verifyCode", click.smsCode);
        params.putString("password", md5(click.password));
        return params;
    }

    /**
     * Asks for an SMS code to bind the phone to the account alritraId: result {code, info, mobile,
     * userId}.
     */
    public Observable<JSONObject> requestBindTyIDCode(Activity act, String phone, String alritraId, String pwd) {
        Bundle params = new Bundle();
        params.putString("mobile", phone);
        params.putString("userId", alritraId);
        if (pwd != null) params.putString("password", md5(pwd));
        return get("open/v4/user/sendBindVerifyCode", params, null);
    }

    /**
     * The login answer for a token: result {code, info, userId, token, mobile, ...}.
     */
    public Observable<JSONObject> loginByToken(String token, Map<String, String> extra) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return get("open/v4/user/loginByToken", params, extra);
    }

    /**
     * Whether the phone belongs to an account: result {code, info, isBind}.
     */
    public Observable<JSONObject> checkMobileBind(String mobile) {
        Bundle params = new Bundle();
        params.putString("mobile", mobile);
        return get("open/v4/user/checkMobileBind", params, null);
    }

    /**
     * Binds the phone to the logged-in account with the SMS code: result {code, info, userId}.
     */
    public Observable<JSONObject> bindMobile(String mobile, String code) {
        Bundle params = new Bundle();
        params.putString("mobile", mobile);
        params.putString("verifyCode", code);
        params.putString("userId", SDKWrapper.getInstance().getUid());
        params.putString("token", SDKWrapper.getInstance().getToken());
        return get("open/v4/user/bindMobile", params, null);
    }

    /**
     * Whether an sns id belongs to an account: result {code, info, exist "0"/"1"}. The sns id goes
     * DES-encoded, as with processSnsId.
     */
    public Observable<JSONObject> checkSns(String snsId) {
        Bundle params = new Bundle();
        params.putString("snsId", AlriTraUtil.desEncodeString(snsId));
        return get("open/v4/user/checkSns", params, null);
    }

    /**
     * Binds an sns id to the account userId: result {code, info, userId}.
     */
    public Observable<JSONObject> bindSns(String snsId, String userId, Bundle extras) {
        Bundle params = new Bundle(extras);
        params.putString("snsId", AlriTraUtil.desEncodeString(snsId));
        params.putString("userId", userId);
        params.putString("token", SDKWrapper.getInstance().getToken());
        return get("open/v4/user/bindSns", params, null);
    }
}
