/*
 * Stand-in for the Douyin open SDK (sign-in; not served here). authorize hands the request to the
 * Douyin app (DOUYIN_PACKAGE, action ACTION_AUTHORIZE) and answers false when the SDK has no
 * client key or no such app is installed (as here, unless a test installs one). The Douyin app
 * answers, as on a phone, by starting the request's callerLocalEntry with the answer's extras
 * (Authorization.Response.toBundle); that activity hands its intent to handleIntent.
 */
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_AUTHORIZE = DOUYIN_PACKAGE + ".OPEN_AUTHORIZE";
    public static final String KEY_CLIENT_KEY = "douyin_open_client_key";

    private final Activity activity;
    private final DouYinOpenSDKConfig config;

    public DouYinOpenApi(Activity activity, DouYinOpenSDKConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public boolean authorize(Authorization.Request request) {
        if (activity == null || config == null || TextUtils.isEmpty(config.clientKey)) {
            return false;
        }
        Bundle extras = new Bundle();
        request.toBundle(extras);
        extras.putString(KEY_CLIENT_KEY, config.clientKey);
        Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(DOUYIN_PACKAGE).putExtras(extras);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        int type = extras == null ? 0 : extras.getInt(BaseReq.KEY_TYPE);
        if (type == 1) {
            handler.onReq(new Authorization.Request(extras));
        } else if (type == 2) {
            handler.onResp(new Authorization.Response(extras));
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        return true;
    }
}
