/*
 * Sends a third-party login's result to the game server's processSnsId endpoint and turns the
 * reply into a login success or failure. processSnsId reads a tracking id from the request extras,
 * builds parameters and logs a start event. It then makes the request off the main thread and
 * handles the reply on the main thread. Each outcome is logged as a success or failure event
 * tagged with the same channel type and track id. A given SDKCallBack.Sns listener sees the raw
 * code and JSON first, and its return value decides whether the result also reaches
 * LoginResultCallback; without a listener, the result goes straight through onConcreteLoginResult
 * to onLoginSuc or onLoginFail.
 */
package com.alritra.gamecenter.android.third;

import android.os.Bundle;
import android.text.TextUtils;

import com.calrivik.log.ebarton.EventType;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.util.GAUtil;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class YDHttpService {


    /**
     * Receives the final outcome. onFail codes are 1 for a request error and 2 for a null reply or
     * a nonzero server code, and the original login request is passed back.
     */
    public interface LoginResultCallback {
        void onSuc(LoginResult result);
        void onFail(int code, String msg, LoginEventData.Login nativeLoginRequest);

    }

    public void processSnsId(Bundle activityInfo, String channelCode, String channelId, final String sdkName, final SDKCallBack.Sns listener,
                          final LoginEventData.Login nativeLoginRequest, LoginResultCallback loginResultCallback) {
        final LoginResultCallback callback = loginResultCallback;
        String trackId = "";
        // The track id is used only if extras has the key with a nonempty value; otherwise it
        // stays "". The same value then tags every event of this call.
        if (nativeLoginRequest != null && nativeLoginRequest.extras != null && nativeLoginRequest.extras.containsKey("sdk_login_track_id")
                && !TextUtils.isEmpty(nativeLoginRequest.extras.get("sdk_login_track_id"))) {
            trackId = nativeLoginRequest.extras.get("sdk_login_track_id");
        }

        final String loginTrackId = trackId;
        String serverUrl = SDKWrapper.getInstance().getServer() + "open/v3/user/processSnsId";
        Bundle params = new Bundle();
        SDKSnsLogin.generateProcessSnsParameter(params, activityInfo, channelCode, channelId, loginTrackId, sdkName);
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_start",
                GAUtil.appendInternalChannelName("yidunlogin", SDKParamsBuilder.newInstance())
                        .append("sdk_login_channel_type", sdkName)
                        .append("sdk_interface_type", "processSnsId")
                        .append("sdk_login_track_id", loginTrackId)
                        .append("sdk_event_type", "normal"));
        // The request work runs on the io scheduler, and observeOn delivers onNext and onError on
        // the main thread, so the listener and callback both run on the UI thread.
        ApiHelper.getInstance().get(serverUrl, params, true, null)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // onCompleted does nothing; every outcome is handled in onNext or onError.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                GAUtil.appendInternalChannelName("yidunlogin", SDKParamsBuilder.newInstance())
                                        .append("sdk_login_channel_type", sdkName)
                                        .append("sdk_error_msg", e.getMessage())
                                        .append("sdk_interface_type", "processSnsId")
                                        .append("sdk_login_track_id", loginTrackId)
                                        .append("sdk_event_type", "abnormal"));
                        // On a network error the listener hears, with code 1 and the
                        // exception text. With no listener, the callback gets the same.
                        SDKWrapper.getInstance().handledNetworkError(e);
                        if (listener != null) {
                            listener.callback(1, e.toString());
                        } else {
                            onLoginFail(1, e.toString(), nativeLoginRequest, callback);
                        }
                    }

                    @Override
                    public void onNext(JSONObject o) {
                        SDKLog.d("json:" + o);
                        if (o != null) {
                            // The reply is parsed into a LoginResult. Code 0 means success; any
                            // other code is a server-side failure whose info becomes the message.
                            LoginResult result = new LoginResult().parse(o);
                            String bundleString = result.getJson();
                            if (result.getCode() == 0) {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_succ",
                                        GAUtil.appendInternalChannelName("yidunlogin", SDKParamsBuilder.newInstance())
                                                .append("sdk_login_channel_type", sdkName)
                                                .append("sdk_interface_type", "processSnsId")
                                                .append("sdk_login_track_id", loginTrackId)
                                                .append("sdk_event_type", "normal"));
                            } else {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                        GAUtil.appendInternalChannelName("yidunlogin", SDKParamsBuilder.newInstance())
                                                .append("sdk_login_channel_type", sdkName)
                                                .append("sdk_error_code", String.valueOf(result.getCode()))
                                                .append("sdk_error_msg", result.getInfo())
                                                .append("sdk_interface_type", "processSnsId")
                                                .append("sdk_login_track_id", loginTrackId)
                                                .append("sdk_event_type", "abnormal"));

                            }

                            if (listener != null) {
                                // The listener's return value decides routing: only 18 forwards
                                // the result to onConcreteLoginResult. Any other value ends
                                // handling here, so the callback hears nothing.
                                int apicode = listener.callback(result.getCode(), bundleString);
                                if (apicode == 18) {
                                    onConcreteLoginResult(result, nativeLoginRequest, callback);
                                }
                            } else {
                                onConcreteLoginResult(result, nativeLoginRequest, callback);
                            }
                        } else {
                            // A null reply is logged as abnormal and reported as code 2 to the
                            // callback only; the listener is not called in this branch.
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                    GAUtil.appendInternalChannelName("yidunlogin", SDKParamsBuilder.newInstance())
                                            .append("sdk_login_channel_type", sdkName)
                                            .append("sdk_error_msg", "result is null")
                                            .append("sdk_error_code", "defualt_params")
                                            .append("sdk_interface_type", "processSnsId")
                                            .append("sdk_login_track_id", loginTrackId)
                                            .append("sdk_event_type", "abnormal"));
                            onLoginFail(2, "result is null", nativeLoginRequest, callback);
                        }
                    }
                });
    }

    /**
     * Maps a parsed result to the callback: code 0 goes to onSuc, and anything else goes to onFail
     * with code 2 and the server's info. The server's own code is not passed on.
     */
    private void onConcreteLoginResult(LoginResult result, LoginEventData.Login nativeLoginRequest, LoginResultCallback callback) {
        if (result.getCode() == 0) {
            onLoginSuc(result, callback);
        } else {
            onLoginFail(2, result.getInfo(), nativeLoginRequest, callback);
        }
    }

    private void onLoginSuc(LoginResult result, LoginResultCallback callback) {

        // The callback may be null, in which case the outcome is dropped without notice.
        if(callback != null){
            callback.onSuc(result);
        }
    }
    /**
     * The request is handed back unchanged with the code and message.
     */
    private void onLoginFail(int errorCode, String msg, final LoginEventData.Login request, LoginResultCallback callback) {
        if(callback != null){
            callback.onFail(errorCode, msg, request);
        }
    }
}
