/*
 * Performs the single GET that fetches this device's last login type. The device ID comes from the
 * SDK's common params, and the app and client IDs come from SDKWrapper. The request runs on an IO
 * thread and the callback fires on the Android main thread, either from onError or after
 * parseResponse unpacks the JSON. Local failures report code -1 with an empty typeDesc, while a
 * server-side result code is passed through with the server's info text.
 */
package com.alritra.gamecenter.android.third;

import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 服务端"开发者上次登录方式查询"网络请求。
 * 上层若需要区分各渠道对应的方式，需通过{@link DevLastLoginTypeMapper}进行转换、不可直接用于业务
 */
public class DevLastLoginTypeService {

    private static final String TAG = "DevLastLoginTypeService";

    /**
     * This is the same string as FPConstant.eventKey.SDK_YIDUN_DEVICE_ID. It names both the common
     * param read here and the query parameter sent, so both must change together.
     */
    private static final String DEVICE_ID_KEY = "sdk_yidun_device_id";

    public interface DevLastLoginTypeCallback {
        /**
         * @param typeDesc 上次登录方式描述（V），为空表示无历史登录方式或查询失败
         * @param code     0表示成功，其余为失败
         * @param msg      失败原因
         */
        void onResult(String typeDesc, int code, String msg);
    }

    /**
     * Get /open/v4/user/getDevLastLoginType?sdk_yidun_device_id=&appId=&clientId=
     * 服务端根据设备指纹ID查询last_login_type，解析data.last_login_type_desc字段回调；
     * 无设备指纹、网络错误或响应无效时回调失败。
     */
    public void queryDevLastLoginType(final DevLastLoginTypeCallback callback) {
        // Without a callback nobody can receive the result, so no request is sent.
        if (callback == null) {
            return;
        }
        String deviceId = SDKWrapper.getInstance().getCommonParams(DEVICE_ID_KEY);
        if (TextUtils.isEmpty(deviceId)) {
             //此分支正常情况不会被调用。此接口逻辑为：获取设备指纹成功后才会调用本接口获取服务端对应账号的上次登录方式
            callback.onResult("", -1, "no_fingerprint");
            return;
        }

        // The path is appended directly to getServer(), so the server base has to end with a
        // separator to form a valid URL.
        String url = SDKWrapper.getInstance().getServer() + "open/v4/user/getDevLastLoginType";

        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_ID_KEY, deviceId);
        bundle.putString("appId", SDKWrapper.getInstance().getAppId());
        bundle.putString("clientId", SDKWrapper.getInstance().getClientId());
        // subscribeOn moves the network call onto the IO scheduler. observeOn makes onNext and
        // onError run on the main thread, where the manager updates its state and the tip UI.
        ApiHelper.getInstance().get(url, bundle, true, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                SDKLog.w(TAG, "queryDevLastLoginType error: " + e);
                // A null throwable gets "network_error" as msg; otherwise the exception message is
                // passed as it is.
                callback.onResult("", -1, e != null ? e.getMessage() : "network_error");
            }

            public void onNext(JSONObject json) {
                parseResponse(json, callback);
            }
        });
    }

    /**
     * 解析返回字段
     */
    private void parseResponse(JSONObject json, DevLastLoginTypeCallback callback) {
        SDKLog.d(TAG, "parseResponse, json:" + json);
        if (json == null) {
            callback.onResult("", -1, "empty_response");
            return;
        }

        // result.code
        JSONObject result = json.optJSONObject("result");
        if (result == null) {
            callback.onResult("", -1, "invalid_response");
            return;
        }
        // A missing code becomes -1, so the caller treats it as a failure.
        int code = result.optInt("code", -1);
        String typeDesc = "";
        // typeDesc is read only on success. For example,
        // {"result":{"code":0,"data":{"last_login_type_desc":"wx"}}} gives onResult("wx", 0, ""),
        // while a non-zero code gives onResult("", code, info).
        if (code == 0) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                typeDesc = data.optString("last_login_type_desc", "");
            }
        }
        String info = result.optString("info", "");
        callback.onResult(typeDesc, code, info);
    }
}
