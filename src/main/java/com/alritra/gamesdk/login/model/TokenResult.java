package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.model.response.ResultBase;

import org.json.JSONObject;

/**
 * An answer that carries a login token: result {code, info, token}.
 */
public class TokenResult extends ResultBase<TokenResult> {
    public String token;

    @Override
    protected void parseResult(JSONObject json) {
        token = json.optString("token");
    }
}
