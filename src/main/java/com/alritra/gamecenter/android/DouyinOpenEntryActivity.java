/*
 * Receives the callback intent from the Douyin open SDK and lets the SDK parse it. An
 * authorization response or an unparseable intent is then handed to the shared DouyinOpen
 * instance, if one exists, before the activity closes itself. Incoming requests are only logged.
 */
package com.alritra.gamecenter.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.alritra.gamecenter.android.third.DouyinOpen;
import com.alritra.gamesdk.util.SDKLog;

public class DouyinOpenEntryActivity extends Activity implements IApiEventHandler {
    DouYinOpenApi douYinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is created for each activity instance and must exist before handleIntent,
        // which then calls back onReq, onResp or onErrorIntent on this activity.
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        SDKLog.d("TikTokEntryActivity, onReq,req:" + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        SDKLog.d("TikTokEntryActivity, onResp,resp:" + baseResp);
        // Only responses of type 2 are cast and forwarded; any other type is logged and the
        // activity stays open.
        if (baseResp.getType() == 2) {  //授权登录
            Authorization.Response req = (Authorization.Response) baseResp;
            if (DouyinOpen.getInstance() != null) {
                DouyinOpen.getInstance().onResp(req);
            }
            finish();
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        if (DouyinOpen.getInstance() != null) {
            DouyinOpen.getInstance().onRespFail(intent);
        }
        finish();
    }
}
