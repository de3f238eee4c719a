/*
 * Receives WeChat OpenSDK callbacks for this app. Each incoming intent goes to
 * IWXAPI.handleIntent, which calls back onReq or onResp. A message request forwards its extInfo to
 * a launch activity. Responses are split by type into authorization, mini-program and share
 * handling, and each branch ends with finish(). The authorization path reads the login context,
 * auth mode and expected state from the CWeiXin singleton and records success or failure
 * analytics. On success it exchanges the code through SDKSnsLogin or a CWeiXin server call,
 * keeping the returned refresh token in SharedPreferences.
 */
package com.belrorex.zhxf.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamecenter.android.thirdSDK.WeiXinPaySDK;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.GAUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信分享，登录回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The handle is built from the configured app id before the first handleIntent;
        // onNewIntent reuses this same instance, so it needs onCreate to have run first.
        api = WXAPIFactory.createWXAPI(WXEntryActivity.this, SDKWrapper.getInstance().getStringData("WXAPPID"), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest WeChat callback
        // rather than the one that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Type 4 is the one request type acted on, and its request is cast to
        // ShowMessageFromWX.Req; every other request type falls through with no action.
        switch (req.getType()) {
            case 4:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // Expects the message's media object to be a WXAppExtendObject; its extInfo string is
        // passed on unchanged.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        SDKLog.i("extraData============" + obj.extInfo);

        // 跳入启动页
        String extraData = obj.extInfo;
        Intent intent = new Intent();
        // The target activity is named by a fixed class name inside this package, and extInfo
        // travels under the "app-parameter" extra; finish() then keeps this entry activity off the
        // back stack.
        ComponentName comp = new ComponentName(this.getPackageName(), "com.garlarel.zhxfshell.MainActivity");
        intent.putExtra("app-parameter", extraData);
        intent.setComponent(comp);
        startActivity(intent);
        finish();
    }

    // 分享请求的响应结果
    public void onRespShare(BaseResp resp) {
        // The error code picks only the toast and log text; the same raw code is then handed to
        // SDKCallBacks whatever the outcome.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:// 分享成功
                SDKToast.Toast("微信分享成功");
                SDKLog.i("微信分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                SDKToast.Toast("");
                SDKLog.i("");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                SDKToast.Toast("");
                SDKLog.i("");
                break;
            default:// 其他结果
                SDKToast.Toast("微信分享发送返回");
                SDKLog.i("微信分享发送返回");
                break;
        }
        // 微信分享回调
        SDKCallBacks.getIns().onWeixinCallback(resp.errCode);
        finish();
    }

    // OAUTH
    public void onRespGetAuth(BaseResp resp) {
        SDKLog.i("onRespGetAuth errCode=" + resp.errCode);

        // The login context may be null. In that case the track id and interface type stay empty
        // and the channel name keeps the WeiXinPaySDK default.
        LoginEventData.Login loingData = CWeiXin.getInstance().getLoingData();
        String trackId = "";
        if (loingData != null) {
            if (loingData.extras != null) {
                // The track id is copied only when non-empty, while the interface type below is
                // copied whenever its key exists, even with an empty value.
                if (!TextUtils.isEmpty(loingData.extras.get("sdk_login_track_id"))) {
                    trackId = loingData.extras.get("sdk_login_track_id");
                }
            }
        }
        String interfaceType = "";
        if (loingData != null) {
            if (loingData.extras != null) {
                if (loingData.extras.containsKey("sdk_interface_type")) {
                    interfaceType = loingData.extras.get("sdk_interface_type");
                }
            }
        }

        String channleName = WeiXinPaySDK.sdkName;

        if (loingData != null) {
            if (!TextUtils.isEmpty(loingData.sdkName)) {
                channleName = loingData.sdkName;
            }
        }
        // Analytics come first. Any non-zero code is tracked as a fail event and zero as a succ
        // event, before any callback runs.
        if (resp.errCode != 0) {

            ParamsBuilder paramsBuilder = GAUtil.appendInternalChannelName(loingData, SDKParamsBuilder.newInstance());
            paramsBuilder.append("sdk_event_type", "abnormal");
            // 如果是getSnsUserInfo
            if (isGetUserInfo()) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail", paramsBuilder
                        .append("sdk_channel_error_msg", resp.errStr)
                        .append("sdk_channel_error_code", String.valueOf(resp.errCode))
                        .append("sdk_event_tips", "login_for_snsinfo").append("sdk_login_channel_type", WeiXinPaySDK.sdkName));
            } else {
                // This failure event is built from a fresh parameter builder rather than the one
                // prepared above.
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail", GAUtil
                        .appendInternalChannelName(loingData,SDKParamsBuilder.newInstance()).append("sdk_channel_error_msg", resp.errStr)
                        .append("sdk_channel_error_code",String.valueOf(resp.errCode))
                        .append("sdk_event_tips", "login_for_login,formal_login").append("sdk_login_channel_type", channleName)
                        .append("sdk_interface_type", interfaceType)
                        .append("sdk_login_track_id", trackId));
            }
        } else {

            ParamsBuilder paramsBuilder = GAUtil.appendInternalChannelName(loingData, SDKParamsBuilder.newInstance());
            paramsBuilder.append("sdk_event_type", "normal");
            // 如果是getSnsUserInfo

            if (!isGetUserInfo()) {
                paramsBuilder.append("sdk_login_track_id", trackId)
                        .append("sdk_login_channel_type", channleName)
                        .append("sdk_interface_type", interfaceType)
                        .append("sdk_event_tips", "login_for_login,formal_login");
            } else {
                paramsBuilder.append("sdk_event_tips", "login_for_snsinfo").append("sdk_login_channel_type", WeiXinPaySDK.sdkName);
            }

            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_succ", paramsBuilder);
        }

        // Dispatches on the outcome. In user-info mode every failure reports through the stored
        // user-info callback with an empty message. In auth-info mode a cancel reports -1 and a
        // denial or other error reports 1, each with an empty JSON object string.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 成功
                onRspOk(resp);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 取消
                // 只有当前是getSnsUserInfo情况，才回调对应的接口再去显示错误信息
                if (isGetUserInfo()) {
                    SDKLog.i("getSnsUserInfo cancel");
                    getUserInfoCallback("");
                } else if (isGetAuthInfo()) {
                    SDKLog.i("getAuthInfo cancel by user");
                    CWeiXin.getInstance().onWxAuthInfoCallback("get_wx_info_after_auth", -1, new JSONObject().toString(), "cancel by user");
                }

                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 发送给微信人被拒绝
                if (isGetUserInfo()) {
                    SDKLog.i("getSnsUserInfo failed failed");
                    getUserInfoCallback("");
                } else if (isGetAuthInfo()) {
                    SDKLog.i("getAuthInfo failed, user denied");
                    CWeiXin.getInstance().onWxAuthInfoCallback("get_wx_info_after_auth", 1, new JSONObject().toString(), "user denied");
                }
                break;
            default:
                // 其他错误
                if (isGetUserInfo()) {
                    SDKLog.i("getSnsUserInfo failed unknown");
                    getUserInfoCallback("");
                } else if (isGetAuthInfo()) {
                    SDKLog.i("getAuthInfo failed");
                    CWeiXin.getInstance().onWxAuthInfoCallback("get_wx_info_after_auth", 1, new JSONObject().toString(), "fail");
                }
                break;
        }

        // Both special modes stop here, so LoginManager hears nothing from them. For example, with
        // authType "getAuthInfo" and a cancel, only onWxAuthInfoCallback(-1, ...) runs before
        // finish().
        if (isGetUserInfo() || isGetAuthInfo()) {
            finish();
            return;
        }
        // Plain login mode: a cancel reports code 5 and any other non-OK code reports 2. An OK
        // code reports nothing here, because the outcome then arrives through the snsLogin
        // callback started in onRspOk.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            LoginManager.getInstance().loginFailed(5, "", loingData);
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            LoginManager.getInstance().loginFailed(2, "", loingData);
        }
        finish();
    }

    /**
     * Reports code 1 with the given message through the callback held on CWeiXin's user info.
     * Callers reach it only after isGetUserInfo() is true, which guarantees mUserinfo is non-null.
     */
    private void getUserInfoCallback(String msg) {
        GameUtilModel.USERINFO mUserinfo = CWeiXin.getInstance().mUserinfo;
        SDKLog.i("getUserInfoCallback ========:" + mUserinfo.callback);
        mUserinfo.callback.callback(1, msg);
    }

    private boolean isGetUserInfo() {
        // Needs both the auth type and a non-null user-info holder; with the type set but no
        // holder, the response is handled as a plain login.
        return "getSnsUserInfo".equals(CWeiXin.getInstance().authType) && CWeiXin.getInstance().mUserinfo != null;
    }

    private boolean isGetAuthInfo() {
        return "getAuthInfo".equals(CWeiXin.getInstance().authType);
    }

    private void onRspOk(BaseResp resp) {
        Bundle bud = new Bundle();
        resp.toBundle(bud);
        // Round-trips the generic response through a Bundle to rebuild it as SendAuth.Resp, which
        // exposes the authorization code and state.
        SendAuth.Resp authResp = new SendAuth.Resp(bud);
        SDKLog.i("" + authResp.getType());
        // The returned state must equal the one CWeiXin stored for the request. It is cleared
        // before the code is used, and a mismatch ends in a log line only.
        if (authResp.state.equals(CWeiXin.getInstance().getState())) {
            CWeiXin.getInstance().clearState();

            // 获取微信用户信息
            if (authResp.state.startsWith("getSnsUserInfo")) {

                Bundle _bundle = new Bundle();
                _bundle.putString("weixin_code", authResp.code);
                _bundle.putString("weixin_appId", SDKWrapper.getInstance().getStringData("WXAPPID"));
                // The raw code is passed along with the code and app id in the bundle.
                SDKSnsLogin.getIns().snsLogin(authResp.code + "", "", _bundle, new SDKCallBack.Sns() {

                    @Override
                    public int callback(int arg0, String arg1) {
                        // On result 0 this parses "result", stores its refresh token, fills the
                        // user info and publishes it on NET_SET_USERINFO. A holder created here
                        // because CWeiXin had none is published but not stored back on CWeiXin.
                        if (arg0 == 0) {
                            try {
                                JSONObject jsb = new JSONObject(arg1).optJSONObject("result");
                                String refreshToken = jsb.optString("refreshToken");
                                saveRefreshToken(refreshToken);
                                GameUtilModel.USERINFO mUserinfo = CWeiXin.getInstance().mUserinfo;
                                if (mUserinfo == null) {
                                    mUserinfo = new GameUtilModel.USERINFO();
                                }
                                mUserinfo.platform = "weixin";
                                mUserinfo.name = jsb.optString("");
                                // Escaped slashes are turned back into "/" and ".jpg" is appended
                                // to form the head image URL.
                                mUserinfo.headurl = jsb.optString("").replace("\\/", "/") + ".jpg";
                                mUserinfo.sex = String.valueOf(jsb.optInt(""));
                                SDKLog.i("---name--" + mUserinfo.name + mUserinfo.headurl + mUserinfo.sex);
                                EventBus.publish("NET_SET_USERINFO", mUserinfo);
                            } catch (JSONException e) {
                                SDKLog.e(e.getMessage(), e);
                            }
                        }
                        return 17;
                    }
                });

            } else if (authResp.state.startsWith("getAuthInfo")) {
                // Auth-info mode adds the code as "wxCode" to CWeiXin's form bundle and requests
                // the info under the same "get_wx_info_after_auth" tag used by the failure
                // callbacks.
                Bundle formParms = CWeiXin.getInstance().formWXAuthBundle();
                formParms.putString("wxCode", authResp.code);
                CWeiXin.getInstance().getWXAuthInfoFromServer(formParms, "get_wx_info_after_auth");
            } else {
                // 使用微信code登录
                Bundle _bundle = new Bundle();
                _bundle.putString("weixin_code", authResp.code);
                _bundle.putString("weixin_appId", SDKWrapper.getInstance().getStringData("WXAPPID"));
                // A plain login prefixes the code with "wx.v2:" and passes the saved login
                // context, so that result is tied to the pending login. Only the refresh token is
                // kept here.
                SDKSnsLogin.getIns().snsLogin("wx.v2:" + authResp.code, "", _bundle, new SDKCallBack.Sns() {

                    @Override
                    public int callback(int arg0, String arg1) {
                        if (arg0 == 0) {
                            try {
                                JSONObject jsb = new JSONObject(arg1);
                                jsb = jsb.optJSONObject("result");
                                String refreshToken = jsb.optString("refreshToken");
                                saveRefreshToken(refreshToken);
                            } catch (JSONException e) {
                                SDKLog.e(e.getMessage(), e);
                            }
                        }
                        return 18;
                    }
                }, CWeiXin.getInstance().getLoingData());
            }

        } else {
            SDKLog.e("");
        }
    }

    private void handleException(Throwable t) {
        // Starts at code 2 and switches to 6 when SDKWrapper reports the throwable as a handled
        // network error. The throwable's text is appended to the failure message.
        int ret = 2;
        if (SDKWrapper.getInstance().handledNetworkError(t)) {
            ret = 6;
        }
        LoginManager.getInstance().loginFailed(ret, "WeChat api called failed!\n" + t.toString(), CWeiXin.getInstance().getLoingData());

    }

    private void saveRefreshToken(String refreshToken) {
        // Tokens go in a private preferences file named after the package, keyed by client id plus
        // "_refresh_token". apply() writes asynchronously, so a token is visible in memory at once
        // but may not yet be on disk.
        SharedPreferences prefs = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        String key = SDKWrapper.getInstance().getClientId() + "_refresh_token";
        SDKLog.i("save refresh token:key:" + key);
        prefs.edit().putString(key, refreshToken).apply();
    }

    private String getRefreshToken() {
        SharedPreferences prefs = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        // Reads the same key that saveRefreshToken writes, and returns an empty string when
        // nothing has been stored.
        return prefs.getString(SDKWrapper.getInstance().getClientId() + "_refresh_token", "");
    }

    @Override
    public void onResp(BaseResp resp) {
        // Type 1 goes to the authorization handler and type 19 to the mini-program branch, which
        // casts to WXLaunchMiniProgram.Resp. Every other type is handled as a share response.
        if (resp.getType() == 1) {
            SDKLog.i("");
            onRespGetAuth(resp);
        } else if (resp.getType() == 19) {
            // 打开微信小程序 回调
            SDKLog.i("打开微信小程序 回调");
            WXLaunchMiniProgram.Resp miniProgramResp = (WXLaunchMiniProgram.Resp)resp;
            // The mini-program's extMsg is only logged. The caller receives just the error code,
            // through the same SDKCallBacks hook the share path uses.
            String extraData = miniProgramResp.extMsg;
            SDKLog.i("extraData" + extraData);
            SDKCallBacks.getIns().onWeixinCallback(resp.errCode);
            finish();
        } else {
            onRespShare(resp);
        }
    }
}
