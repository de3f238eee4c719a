/*
 * Turns a login answer's JSON into exitSDK and, only when the key "userId" is present, a
 * LoginInfo; otherwise loginInfo stays null.
 */
package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.model.response.ResultBase;

import org.json.JSONObject;

/**
 * A login answer: result {code, info, userId, token, appId, authorCode, snsId, mobile, userName,
 * exitSDK}.
 */
public class LoginResult extends ResultBase<LoginResult> {
    public LoginInfo loginInfo;
    public String exitSDK;

    @Override
    protected void parseResult(JSONObject json) {
        // Read before the userId check, so exitSDK is set even for an answer without an account;
        // optString gives "" for a missing key.
        exitSDK = json.optString("exitSDK");
        if (!json.has("userId")) {
            return;
        }
        loginInfo = new LoginInfo();
        loginInfo.userId = json.optString("userId");
        loginInfo.token = json.optString("token");
        loginInfo.appId = json.optString("appId");
        loginInfo.authorCode = json.optString("authorCode");
        loginInfo.snsId = json.optString("snsId");
        loginInfo.mobile = json.optString("mobile");
        loginInfo.userName = json.optString("userName");
    }
}
