/*
 * Exchanges a third-party account id (snsId) and an optional token for a login result from the SDK
 * server, through one lazily created instance. The short snsLogin overloads all feed the
 * five-argument form with a fresh LoginEventData.Login. That form first hands off to a
 * direct-login object or to an installed sns callback hook if either applies. Otherwise it builds
 * the query with generateProcessSnsParameter and calls open/v3/user/processSnsId. Analytics events
 * mark start, success and failure under one track id, and a shared loading dialog is shown on
 * subscribe and dismissed on any response.
 */
package com.alritra.gamesdk.android;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrivik.log.ebarton.EventType;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.SampleSns;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.exception.YiDunCaptchaError;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.GAUtil;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class SDKSnsLogin {
    /**
     * Created by the first getIns call and then returned to every later caller.
     */
    private static SDKSnsLogin snsLogin;
    /**
     * Kept across logins so showLoading can reuse the same dialog; it stays null until a request
     * shows the loader for the first time.
     */
    private Dialog loading = null;

    public static SDKSnsLogin getIns() {
        if (snsLogin == null) {
            snsLogin = new SDKSnsLogin();
            snsLogin.init();
        }
        return snsLogin;
    }

    /**
     * The overloads below differ only in which of token, extras and listener they pass. A missing
     * token goes on as null, so snsToken is left out of the request, and a missing listener means
     * LoginManager handles the outcome itself.
     */
    public void snsLogin(String snsId, String token, SDKCallBack.Sns listener) {
        snsLogin(snsId, token, new Bundle(), listener, new LoginEventData.Login());
    }

    public void snsLogin(String snsId, String token) {
        snsLogin(snsId, token, new Bundle(), null, new LoginEventData.Login());
    }

    public void snsLogin(String snsId, SDKCallBack.Sns listener) {
        snsLogin(snsId, null, new Bundle(), listener, new LoginEventData.Login());
    }

    public void snsLogin(String snsId) {
        snsLogin(snsId, null, new Bundle(), null, new LoginEventData.Login());
    }

    /**
     * Same call as the next overload, with listener and extras given in the other order.
     */
    public void snsLogin(String snsId, String token, SDKCallBack.Sns listener, Bundle extras) {
        snsLogin(snsId, token, extras, listener, new LoginEventData.Login());
    }

    public void snsLogin(String snsId, String token, Bundle extras, SDKCallBack.Sns listener) {
        snsLogin(snsId, token, extras, listener, new LoginEventData.Login());
    }

    /**
     * loginData may be null from here on: each later use of its sdkName or extras is guarded, with
     * an empty string as the fallback.
     */
    public void snsLogin(String snsId, String token, Bundle extras, SDKCallBack.Sns listener, LoginEventData.Login<String> loginData) {

        // A direct-login object takes over entirely: it receives the id, token, extras and
        // listener, and no request, hook call or event happens in this method.
        if(loginData instanceof LoginEventData.SDKDirectlyLogin) {
            ((LoginEventData.SDKDirectlyLogin) loginData).onGetSnsIdSuc(snsId, token,extras,listener);
            return;
        }

        // Stays empty unless the caller's extras carry a non-empty sdk_login_track_id. The same id
        // then goes to the server, the hook and every event, so one login can be followed from
        // start to end.
        String trackId = "";
        if (loginData != null && loginData.extras != null && loginData.extras.containsKey("sdk_login_track_id")) {
            if (!TextUtils.isEmpty(loginData.extras.get("sdk_login_track_id"))) {
                trackId = loginData.extras.get("sdk_login_track_id");
            }
        }

        //如果有callback hook，直接走hook
        if (SDKCallBacks.getIns().getSnsCallbackHook() != null) {
            // With a hook installed the server call is skipped. Only a channel-info success event
            // is logged, and the hook gets the track id in its own map next to the caller's raw
            // extras.
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_get_channel_info_succ",
                    SDKParamsBuilder.newInstance()
                            .append("sdk_login_channel_type", loginData != null ? loginData.sdkName : "")
                            .append("sdk_login_track_id", trackId)
                            .append("sdk_interface_type", "snsLogin")
                            .append("sdk_event_type", "normal"));
            HashMap<String, String> event_track = new HashMap<>();
            event_track.put("sdk_login_track_id", trackId);
            SDKCallBacks.getIns().getSnsCallbackHook().snsLogin(snsId, token, event_track, extras, listener);
            return;
        }
        Bundle params = new Bundle();
        generateProcessSnsParameter(params, extras, token, snsId, trackId, loginData != null ? loginData.sdkName : "");

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_start",
                GAUtil.appendLoginUserNameType(
                        GAUtil.appendInternalChannelName(loginData, SDKParamsBuilder.newInstance()), loginData)
                        .append("sdk_login_channel_type", loginData != null ? loginData.sdkName : "")
                        .append("sdk_interface_type", "snsLogin")
                        .append("sdk_login_track_id", trackId)
                        .append("sdk_event_type", "normal"));

        // The endpoint path is appended directly to the configured server base, with no separator
        // added here.
        String url = SDKWrapper.getInstance().getServer() + "open/v3/user/processSnsId";


        // A third-party config value of "true", in any letter case, suppresses the loading dialog;
        // any other value, or none, keeps it.
        final boolean hide = "true".equalsIgnoreCase(ThirdSDKManager.getString("hide_login_loading"));
        // trackId is reassigned above, so it is not effectively final and the anonymous subscriber
        // cannot capture it; this unchanging copy is what the callbacks read.
        String doOnSubscribeTrackId = trackId;
        // The request itself runs on the io scheduler. doOnSubscribe sits under the second
        // subscribeOn, so the dialog is shown on the main thread, and results are delivered there
        // too.
        ApiHelper.getInstance().get(url, params, true, null)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (!hide) {
                            showLoading();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                GAUtil.appendLoginUserNameType(
                                        GAUtil.appendInternalChannelName(loginData, SDKParamsBuilder.newInstance()), loginData)
                                        .append("sdk_login_channel_type", loginData != null ? loginData.sdkName : "")
                                        .append("sdk_error_msg", e.getMessage())
                                        .append("sdk_interface_type", "snsLogin")
                                        .append("sdk_login_track_id", doOnSubscribeTrackId)
                                        .append("sdk_event_type", "abnormal"));


                        dismissLoading();
                        // showToast becomes true only when handledNetworkError returns true and
                        // the game is not overseas. It reaches the listener only through
                        // SampleSns.setShowedToast.
                        boolean showToast = false;

                        boolean noShowToast = SDKWrapper.getInstance().handledNetworkError(e);
                        if (noShowToast && !SDKAPI.getIns().isOverSea()) {
                            showToast = true;
                        }
                        // Captcha handling runs for every error, before the listener is told
                        // anything.
                        SDKWrapper.getInstance().handledCaptchaError(e);
                        if (listener != null) {
                            // A captcha error passes its own code to both the listener and
                            // loginFailed. Other errors give code 1 with e.toString() to the
                            // listener, and code 2 with e.getMessage() to loginFailed.
                            if (e instanceof YiDunCaptchaError) {
                                int retCode = listener.callback(((YiDunCaptchaError) e).getCode(), e.getMessage());
                                if (retCode == 18)
                                    LoginManager.getInstance().loginFailed(((YiDunCaptchaError) e).getCode(), e.getMessage(), loginData);
                            } else {
                                if (listener instanceof SampleSns) {
                                    ((SampleSns) listener).setShowedToast(showToast);
                                }
                                int retCode = listener.callback(1, e.toString());
                                if (retCode == 18)
                                    LoginManager.getInstance().loginFailed(2, e.getMessage(), loginData);
                            }
                        } else {
                            // Without a listener, LoginManager is told of the failure directly,
                            // with the same codes as the listener branch.
                            if (e instanceof YiDunCaptchaError) {
                                LoginManager.getInstance().loginFailed(((YiDunCaptchaError) e).getCode(), e.getMessage(), loginData);
                            } else {
                                LoginManager.getInstance().loginFailed(2, e.getMessage(), loginData);
                            }
                        }

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // Dismissed before parsing, so the dialog closes whether the server
                        // reports success or failure.
                        dismissLoading();

                        if (jsonObject != null) {
                            // Code 0 is logged as a server success. Any other code is logged as a
                            // failure with its info text. In both cases the raw json still goes on
                            // to the listener or to parseLoginResult.
                            LoginResult result = new LoginResult().parse(jsonObject);
                            String json = result.getJson();
                            if (result.getCode() == 0) {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_succ",
                                        GAUtil.appendLoginUserNameType(
                                                GAUtil.appendInternalChannelName(loginData, SDKParamsBuilder.newInstance()), loginData)
                                                .append("sdk_login_channel_type", loginData != null ? loginData.sdkName : "")
                                                .append("sdk_interface_type", "snsLogin")
                                                .append("sdk_login_track_id", doOnSubscribeTrackId)
                                                .append("sdk_event_type", "normal"));

                            } else {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                        GAUtil.appendLoginUserNameType(
                                                GAUtil.appendInternalChannelName(loginData, SDKParamsBuilder.newInstance()), loginData)
                                                .append("sdk_login_channel_type", loginData != null ? loginData.sdkName : "")
                                                .append("sdk_error_code", String.valueOf(result.getCode()))
                                                .append("sdk_error_msg", result.getInfo())
                                                .append("sdk_interface_type", "snsLogin")
                                                .append("sdk_login_track_id", doOnSubscribeTrackId)
                                                .append("sdk_event_type", "abnormal"));
                            }
                            if (listener != null) {
                                int retCode = listener.callback(result.getCode(), json);
                                // A return of 18 also hands the same json to LoginManager; any
                                // other return leaves the result to the listener alone.
                                if (retCode == 18) {
                                    LoginManager.getInstance().parseLoginResult(SDKWrapper.getInstance().getContext(), json, null, loginData);
                                }
                            } else {
                                LoginManager.getInstance().parseLoginResult(SDKWrapper.getInstance().getContext(), json, null, loginData);
                            }
                        } else {
                            // A null body counts as a failure with the fixed message "result is
                            // null": code 1 goes to the listener and code 2 to loginFailed.
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                    GAUtil.appendLoginUserNameType(
                                            GAUtil.appendInternalChannelName(loginData, SDKParamsBuilder.newInstance()), loginData)
                                            .append("sdk_login_channel_type", loginData != null ? loginData.sdkName : "")
                                            .append("sdk_error_msg", "result is null")
                                            .append("sdk_error_code", "defualt_params")
                                            .append("sdk_interface_type", "snsLogin")
                                            .append("sdk_login_track_id", doOnSubscribeTrackId)
                                            .append("sdk_event_type", "abnormal"));
                            if (listener != null) {
                                int retCode = listener.callback(1, "result is null");
                                if (retCode == 18)
                                    LoginManager.getInstance().loginFailed(2, "result is null", loginData);
                            } else {
                                LoginManager.getInstance().loginFailed(2, "result is null", loginData);
                            }

                        }
                    }
                });
    }

    /**
     * Builds the processSnsId query. The snsId goes out encoded by AlriTraUtil.desEncodeString, and
     * snsToken is left out when the token is null.
     */
    public static void generateProcessSnsParameter(Bundle params,  Bundle extras, String token, String snsId, String track, String loginChannelType) {
        // Fills the caller's bundle in place; each device and app identifier is read fresh on
        // every call.
        params.putString("appId", SDKWrapper.getInstance().getAppId());
        params.putString("clientId", SDKWrapper.getInstance().getClientId());
        params.putString("deviceId", SDKWrapper.getInstance().getPhoneInfo().getDevice());
        params.putString("mac", AlriTraUtil.getEncryptMac());
        params.putString("imei", AlriTraUtil.getIMEI());
        params.putString("androidId", AlriTraUtil.getAndroidId());
        params.putString("snsId", AlriTraUtil.desEncodeString(snsId));
        params.putString("phoneType", SDKWrapper.getInstance().getPhoneInfo().getPhoneType());
        params.putString("iccid", AlriTraUtil.getICCID());
        params.putString("imsi", AlriTraUtil.getIMSI());
        params.putString("deviceName", SDKWrapper.getInstance().getPhoneInfo().getDeviceName());
        // svninfo and ty_bindmobile are always sent as empty strings.
        params.putString("svninfo", "");
        params.putString("ty_uid", SDKWrapper.getInstance().getUid());
        params.putString("ty_bindmobile", "");
        params.putString("uuid_v4", CMacAddr2.getins().getUuid());
        params.putString("packageName", SDKWrapper.getInstance().getPackageName());
        params.putString("imei1", AlriTraUtil.getIMEI1());
        params.putString("imei2", AlriTraUtil.getIMEI2());
        // The track id and channel type are sent even when empty, as empty strings.
        params.putString("sdk_login_track_id", track);
        params.putString("sdk_c_login_channel_type", loginChannelType);
        if(token !=null) params.putString("snsToken", token);
        // Extras are copied last, so an extras key with the same name as a field above, such as
        // appId, replaces that field. Values are read with getString, so a non-string extra is put
        // as null.
        if(extras!=null){
            for (String key : extras.keySet()) {
                params.putString(key, extras.getString(key));
            }
        }

    }

    /**
     * The first call relies on DialogFactory.loading() for the dialog; later calls reuse it and
     * show it again if it is hidden, until the game's activity is another one.
     */
    private void showLoading() {
        // The cast requires the dialog's context to be a ContextWrapper. Its base context is
        // compared by identity with the activity SDKWrapper reports now.
        if (loading == null || ((android.content.ContextWrapper) loading.getContext()).getBaseContext() != SDKWrapper.getInstance().getAct()) {
            loading = DialogFactory.loading();
        } else {
            if (!loading.isShowing()) {
                loading.show();
            }
        }
    }

    /**
     * Does nothing when no dialog was ever created, as when hide_login_loading suppressed it, or
     * when the dialog is already hidden.
     */
    private void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Called once by getIns right after construction; its body is empty.
     */
    private void init(){
    }

}
