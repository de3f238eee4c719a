/*
 * Sends a GET to a caller-given URL with the caller's extras plus app, device and user
 * identifiers, and reports the response's nested result object to a listener as a string. One
 * lazily created instance serves all calls. The listener gets code 0 and the result JSON on
 * success. It gets code 1 and a message on a request error, a missing or non-object result, or a
 * null body.
 */
package com.alritra.gamesdk.android;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.AlriTraUtil;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SDKThirdGetCommon {
    /**
     * Created by the first getIns call and reused afterwards.
     */
    private static SDKThirdGetCommon getCommon;

    public static SDKThirdGetCommon getIns(){
        if (getCommon == null){
            getCommon = new SDKThirdGetCommon();
        }

        return getCommon;
    }
    public void getCommon(String serverUrl, Bundle extras, final SDKCallBack.GetThirdCommon listener) {
        Bundle params = new Bundle();
        // Extras go in first, so the SDK fields put below overwrite any extras key with the same
        // name. A non-string extra is read by getString as null.
        if(extras!=null){
            for(String key :extras.keySet()){
                params.putString(key, extras.getString(key));
            }
        }
        String appId = SDKWrapper.getInstance().getAppId();
        String imei = AlriTraUtil.getIMEI();
        String imsi = AlriTraUtil.getIMSI();
        String androidId = AlriTraUtil.getAndroidId();
        String mac = AlriTraUtil.getEncryptMac();
        String uuid = CMacAddr2.getins().getUuid();
        String clientId = SDKWrapper.getInstance().getClientId();
        String userId = SDKWrapper.getInstance().getUid();
        String packagename = SDKWrapper.getInstance().getPackageName();
        String gameName = SDKWrapper.getInstance().getGameName();
        String subGameName = SDKWrapper.getInstance().getSubGameName();
        String channelName = SDKWrapper.getInstance().getChannelName();
        String versionName = SDKWrapper.getInstance().getVersionName();
        params.putString("appId",appId);
        params.putString("imei",imei);
        params.putString("imsi",imsi);
        params.putString("androidId",androidId);
        params.putString("mac",mac);
        params.putString("uuid",uuid);
        params.putString("clientId",clientId);
        //补充用户Id
        params.putString("userId",userId);
        //补充当前安装包名
        params.putString("tyPackageName",packagename);
        //补充gamename
        params.putString("tyGameName",gameName);
        //补充subgamename
        params.putString("tySubGameName",subGameName);
        //补充channelname
        params.putString("tyChannelName",channelName);
        //补充versionname
        params.putString("tyVersionName",versionName);

        // No io scheduler is set here: both subscription and callbacks are placed on the main
        // thread.
        ApiHelper.getInstance().get(serverUrl, params, true, null).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // SDKWrapper handles network errors whether or not a listener is present; its
                // return value is not used.
                SDKWrapper.getInstance().handledNetworkError(e);
                // Every branch checks the listener, so with a null listener the outcome is simply
                // dropped.
                if (listener != null) {
                    listener.callback(1,e.toString());
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // Only the nested result object is forwarded, not the whole response. A result
                // that is not a JSON object makes getJSONObject throw, and that becomes a code 1
                // callback.
                if (jsonObject != null) {
                    if (jsonObject.has("result")) {
                        try {
                            JSONObject result = jsonObject.getJSONObject("result");
                            if (listener != null) {
                                listener.callback(0,result.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.callback(1,e.toString());
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.callback(1,"updata sync callbace have no result");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.callback(1,"updata sync callbace is null");
                    }
                }
            }
        });
    }
}
