/*
 * Gets a device id (fpid) and a companion value (enfpid), either from local storage or by taking a
 * token from NTESCSDevice and exchanging it, with optional eagle info, at a server endpoint. init
 * must run first: it sets up the SDK, the callback sets and the retry interval, then either
 * reports the stored id or starts the token and eagle-info requests, which meet in a Handler on
 * the calling looper. A failed token or server step retries after intervals seconds unless its
 * error code sets geStatus, which ends the wait. Callers queue through command and
 * getYiDunZhiWenInfo, and callbackCommandFaction answers and drains those queues. Once an id
 * exists, registerAfterGetFpid passes it to CYHandler on each login success.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.mobsec.deviceid.NECallback;
import com.netease.mobsec.deviceid.NTESCSConfig;
import com.netease.mobsec.deviceid.NTESCSDevice;
import com.netease.mobsec.xs.network.Result;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.data.IsolationLocalKVReader;
import com.alritra.gamesdk.data.LocalKVReader;
import com.alritra.gamesdk.data.Reader;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.util.Base64;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class YiDunZhiWen {
    /**
     * Device id from storage or the server; it stays empty until one is known, and every reply
     * path checks it first.
     */
    private String fpid;
    private String enfpid;
    private Set<SDKCallBack.Extend> commandCallbackList;
    /**
     * Non-zero means the fetch has stopped with this status. While it is 0 and fpid is empty, info
     * callbacks stay queued.
     */
    private int geStatus;
    /**
     * Set while a token request or its server query is in flight, so getFingerPointToken never
     * starts a second one.
     */
    private boolean isGetTokening;
    /**
     * True while a delayed retry is scheduled, so at most one retry is pending.
     */
    private boolean isGetTokenDelaying;
    /**
     * Retry delay in seconds; init sets it to 60.
     */
    private int intervals;
    private Set<SDKCallBack.FingerPointInfo> fingerPointInfoCallbackList;
    private Activity mAct;
    /**
     * Scoped store for the saved id. getLocalFPID reads a plain "dunfpid" key first, then a JSON
     * record of DES-encoded values.
     */
    private static Reader userSource = IsolationLocalKVReader.fromLocalKVReader(
            (LocalKVReader) LocalKVReader.getInstance().get("KVReaderDunFP"),
            "KVReaderDunFP",
            "user_source"
    );
    /**
     * Passed to EagleEye.getAction. The handler's own timeout fires 200 ms later, at 1700 ms, so
     * eagle info that arrives in time is not cut off.
     */
    private static final long GET_EAGLE_INFO_TIME_OUT = 1500;
    /**
     * Message codes for the consumeHandler in init; each message sets one flag.
     */
    private static final int WHAT_NOTIFY_YD_TOKEN = 1;
    private static final int WHAT_NOTIFY_Z_INFO = 2;
    private static final int WHAT_NOTIFY_TIME_OUT = 3;
    /**
     * Guards the login-success subscription so it is added only once.
     */
    private boolean mRegisteredGetFpidEvent = false;

    public void init(Activity activity) {
        mAct = activity;
        final NTESCSConfig config = new NTESCSConfig();
        // The same business id goes into FPSDKLogParams, so the init start, success and fail
        // events all carry it.
        String businessId = ThirdSDKManager.getString("yidun_fingerprint_id");
        FPSDKLogParams.getInstance().addChannelParams(businessId);
        GASDKMnanger.getGASDK().track("sdk_c_channel_init_start", FPSDKLogParams.getInstance().newParamsBuilder());
        int result = NTESCSDevice.get().initV2(activity, businessId, "channel_info", config);
        SDKLog.i("fpid", "initResultCode ：" + result);
        if (result == 200) {
            GASDKMnanger.getGASDK().track("sdk_c_channel_init_succ", FPSDKLogParams.getInstance().newParamsBuilder());
        } else {
            GASDKMnanger.getGASDK().track("sdk_c_channel_init_fail", FPSDKLogParams.getInstance().newParamsBuilder().append("sdk_channel_error_code", String.valueOf(result)));
        }
        // Both callback sets are created here, so command and getYiDunZhiWenInfo depend on init
        // having run.
        intervals = 60;
        commandCallbackList = new HashSet<>();
        fingerPointInfoCallbackList = new HashSet<>();
        // A stored id skips the network path below.
        getLocalFPID();
        if (TextUtils.isEmpty(fpid)) {
            // Only a successful initV2 (200) starts a fetch. Otherwise geStatus stays set, so
            // later getYiDunZhiWenInfo calls answer with it at once.
            if (result == 200) {
                // Queries the device once the token has arrived and the eagle info has arrived or timed out
                final Handler consumeHandler = new Handler(Looper.myLooper()) {
                    // These flags build up across messages. The Handler uses the calling thread's
                    // looper, so the messages are handled one at a time.
                    private String eagleInfo;
                    private String ydToken;
                    private boolean mReceivedYDToken = false;
                    private boolean mReceivedZInfo = false;
                    private boolean mZTimeOut = false;
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case WHAT_NOTIFY_YD_TOKEN:
                                mReceivedYDToken = true;
                                ydToken = (String)msg.obj;
                                break;
                            case WHAT_NOTIFY_Z_INFO:
                                mReceivedZInfo = true;
                                eagleInfo = (String)msg.obj;
                                break;

                            case WHAT_NOTIFY_TIME_OUT:
                                mZTimeOut = true;
                                break;
                        }
                        notifyServerIfOk();
                    }

                    private void notifyServerIfOk() {
                        SDKLog.e("notifyServerIfOk", "mReceivedYDToken:" + mReceivedYDToken
                                + ",mReceivedZInfo:" + mReceivedZInfo + ",mZTimeOut:" + mZTimeOut);
                        // Example: the token arrives at 300 ms and eagle info at 900 ms, so the
                        // second message starts the query. If eagle info never comes, the 1700 ms
                        // timeout starts it with eagleInfo null. Only the token state is reset, so
                        // later eagle or timeout messages don't query again, while a retried token
                        // queries at once because the eagle flags are still set.
                        if (mReceivedYDToken && (mReceivedZInfo || mZTimeOut)){
                            getDeviceByToken(ydToken, eagleInfo, this);
                            mReceivedYDToken = false;
                            ydToken = null;
                        }
                    }
                };
                // Token and eagle requests run at the same time; the timeout is counted in
                // milliseconds from here.
                getFingerPointToken(consumeHandler);
                getEagleInfo(consumeHandler);
                consumeHandler.sendMessageDelayed(Message.obtain(consumeHandler, WHAT_NOTIFY_TIME_OUT), GET_EAGLE_INFO_TIME_OUT + 200);
            } else {
                geStatus = 7000005;
                callbackCommandFaction("", "");
            }
        } else {
            // Stored-id path: publish the id as common params, answer anything queued, and
            // register the login hook.
            addGAAndHttpCommondParams(fpid,enfpid);
            callbackCommandFaction(fpid,enfpid);
            registerAfterGetFpid();
        }
    }

    private void registerAfterGetFpid() {
        if (mRegisteredGetFpidEvent) {
            return;
        }
        // Activity and fpid are captured now, so the login handler keeps using these values even
        // if fpid changes later.
        Activity activity = mAct;
        String finalFpid = fpid;
        EventBus.subscribe("LOGIN_SUCCESS_DATA", new EventHandler<LoginInfo>() {
            @Override
            public void call(LoginInfo arg) {
                SDKLog.i("---LOGIN_SUCCESS_DATA:--- ");
                CYHandler.onLoginSucc(activity, finalFpid);
            }
        });
        mRegisteredGetFpidEvent = true;
    }

    private void getEagleInfo(final Handler consumeHandler) {
        EagleEye.getAction(mAct, new SDKCallBack<JSONObject>() {
            @Override
            public void call(int i, JSONObject jsonObject, String s) {
                // A null result becomes "", which getDeviceByToken treats as absent and so leaves
                // out the device_attr fields. The message is sent whatever the result code is.
                String eagleInfoJson = "";
                if (jsonObject != null) {
                    eagleInfoJson = jsonObject.toString();
                }
                Message.obtain(consumeHandler, WHAT_NOTIFY_Z_INFO, eagleInfoJson).sendToTarget();
            }
        }, GET_EAGLE_INFO_TIME_OUT);
    }

    private void getFingerPointTokenWithDelay(final Handler consumeHandler) {
        // Does nothing while a request is in flight or a retry is already pending.
        if (!isGetTokening && !isGetTokenDelaying) {
            isGetTokenDelaying = true;
            ScheduledExecutorService scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
            scheduledThreadPool.schedule(new Runnable() {
                public void run() {
                    isGetTokenDelaying = false;
                    getFingerPointToken(consumeHandler);
                }
            }, intervals, TimeUnit.SECONDS);
            // shutdown still lets the already scheduled task run once after the delay (the
            // executor's default policy), and then the thread ends.
            scheduledThreadPool.shutdown();
        }
    }

    /**
     * Both synchronized and the flag stop overlapping token requests. The result is posted to
     * consumeHandler, so it is handled on that looper whichever thread called this.
     */
    private synchronized void getFingerPointToken(final Handler consumeHandler) {
        if (!isGetTokening) {
            isGetTokening = true;
            GASDKMnanger.getGASDK().track("sdk_c_get_yidun_token_start", FPSDKLogParams.getInstance().newParamsBuilder());
            NTESCSDevice.get().getToken(new NECallback() {
                @Override
                public void onResult(Result result) {
                    // Codes 200 and 201 both count as success and post the token.
                    if (result.getCode() == 200 || result.getCode() == 201) {
                        GASDKMnanger.getGASDK().track("sdk_c_get_yidun_token_succ", FPSDKLogParams.getInstance().newParamsBuilder());
                        Message.obtain(consumeHandler, WHAT_NOTIFY_YD_TOKEN, result.getToken()).sendToTarget();
                    }
                    else {
                        GASDKMnanger.getGASDK().track("sdk_c_get_yidun_token_fail", FPSDKLogParams.getInstance().newParamsBuilder().append("sdk_channel_error_code", String.valueOf(result.getCode())).append("sdk_channel_error_msg", result.toString()));
                        // For 401 and 410 geStatus is set and isGetTokening stays true, so no
                        // later token request starts. Any other code clears the flag and schedules
                        // a retry.
                        if (result.getCode() == 401 || result.getCode() == 410) {
                            geStatus = 7000004;
                            callbackCommandFaction("","");
                        }
                        else{
                            isGetTokening = false;
                            getFingerPointTokenWithDelay(consumeHandler);
                        }
                    }
                }
            });
        }
    }

    private void getDeviceByToken(final String token, String eagleInfo, final Handler consumeHandler) {
        Bundle params = new Bundle();

        // The token is sent as Base64 of its UTF-8 bytes; an empty or null token is passed on
        // unchanged.
        String source = TextUtils.isEmpty(token) ? token : Base64.encode(token.getBytes(StandardCharsets.UTF_8));
        params.putString("dun_token", source);
        params.putString("user_id", SDKWrapper.getInstance().getUid());
        params.putString("client_id", SDKWrapper.getInstance().getClientId());
        params.putString("app_id", SDKWrapper.getInstance().getAppId());
        params.putString("game_id", SDKWrapper.getInstance().getGameId());
        params.putString("cloud_id", SDKWrapper.getInstance().getCloudId());
        params.putString("device_id", SDKWrapper.getInstance().getDeviceId());
        params.putString("package_name", SDKWrapper.getInstance().getPackageName());
        // A fresh UUID per query links this query's start, success and fail events.
        String trackId = UUID.randomUUID().toString();
        params.putString("dun_token_track_id", trackId);
        if(!TextUtils.isEmpty(eagleInfo)){
            params.putString("device_attr", eagleInfo);
            params.putString("device_attr_ver", EagleEye.getVersion());
        }
        // A trailing slash is added when missing, so the base value and "api/..." join with
        // exactly one slash.
        String url = ThirdSDKManager.getString("fp_server_url").endsWith("/") ? ThirdSDKManager.getString("fp_server_url") : ThirdSDKManager.getString("fp_server_url") + "/";
        GASDKMnanger.getGASDK().track("sdk_c_get_yidun_device_start", FPSDKLogParams.getInstance().newParamsBuilder().append("sdk_yidun_device_track_id", trackId));
        // The request runs on the io scheduler and its results come back on the main thread.
        ApiHelper.getInstance().plainPost(url + "api/dun-server/device/v1/queryInfo", params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                GASDKMnanger.getGASDK().track("sdk_c_get_yidun_device_fail", FPSDKLogParams.getInstance().newParamsBuilder().append("sdk_yidun_device_track_id", trackId).append("sdk_error_code", "defualt_params").append("sdk_error_msg", e.getMessage()));
                // Any transport error frees the token flag and schedules a full retry, token
                // included.
                isGetTokening = false;
                getFingerPointTokenWithDelay(consumeHandler);
            }

            @Override
            public void onNext(JSONObject response) {
                isGetTokening = false;
                // Only code "0" with a data object counts as success. Code "0" without data falls
                // through to the fail event and a retry.
                if ("0".equals(response.optString("code"))) {
                    JSONObject data = response.optJSONObject("data");
                    if(data != null){
                        fpid = data.optString("deviceId");
                        enfpid = data.optString("sdk_f1");
                        saveLocalFPID(fpid,enfpid);
                        addGAAndHttpCommondParams(fpid,enfpid);
                        GASDKMnanger.getGASDK().track("sdk_c_get_yidun_device_succ", FPSDKLogParams.getInstance().newParamsBuilder().append("sdk_yidun_device_track_id", trackId));
                        callbackCommandFaction(fpid, enfpid);
                        return;
                    }
                }
                GASDKMnanger.getGASDK().track("sdk_c_get_yidun_device_fail", FPSDKLogParams.getInstance().newParamsBuilder().append("sdk_yidun_device_track_id", trackId).append("sdk_error_code", response.optString("code")).append("sdk_error_msg", response.toString()));
                // Code "101004" ends the fetch with a geStatus; any other code retries after the
                // interval.
                if("101004".equals(response.optString("code"))){
                    geStatus = 7000002;
                    callbackCommandFaction("","");
                }else{
                    getFingerPointTokenWithDelay(consumeHandler);
                }
            }
        });
    }

    /**
     * Both values are DES-encoded with AlriTraUtil before storage. getLocalFPID reads the same keys
     * back.
     */
    private void saveLocalFPID(String dunFpId,String f1) {
        JSONObject jsonObject =new JSONObject();
        addParamToJson(jsonObject, "rtYg/JgnRpQThaXJCs9XWxntr+egOhZ02R9KNTBtsBhIWmAsIy2fMAWibM39tiwi", AlriTraUtil.desEncodeString(dunFpId));
        addParamToJson(jsonObject, "rtYg/JgnRpToh3qKFYWRk8XBKQVzLWYUC1rAmIrbCNo=", AlriTraUtil.desEncodeString(f1));
        // The record is written under the key that getLocalFPID reads back, and commit stores it.
        userSource.write("GT/AhUoDMhNrqpXu5gj8y2LWSI7Nh2o7BUvgIjZbi/F9j21l0qlNNg==", jsonObject.toString()).commit();
        CYHandler.save(this.mAct, dunFpId);
        // An id now exists, so the login hook can be registered; the guard keeps it single.
        registerAfterGetFpid();
    }

    private void getLocalFPID() {
        // Runs only while fpid is empty, so an id already in memory is kept.
        if (fpid == null || fpid.isEmpty()) {
            String oldDunFpId = userSource.read("dunfpid");
            // A value under the plain key is used as is, and enfpid is left unchanged.
            if (!TextUtils.isEmpty(oldDunFpId)) {
                fpid = oldDunFpId;
                return;
            }
            try {
                String fp = userSource.read("GT/AhUoDMhNrqpXu5gj8y2LWSI7Nh2o7BUvgIjZbi/F9j21l0qlNNg==");
                if (!TextUtils.isEmpty(fp)) {
                    JSONObject jsonObject = new JSONObject(fp);
                    fpid = AlriTraUtil.desDecodeString(jsonObject.optString("rtYg/JgnRpQThaXJCs9XWxntr+egOhZ02R9KNTBtsBhIWmAsIy2fMAWibM39tiwi"));
                    enfpid = AlriTraUtil.desDecodeString(jsonObject.optString("rtYg/JgnRpToh3qKFYWRk8XBKQVzLWYUC1rAmIrbCNo="));
                }
                // Returns whether or not a record was found. A parse or decode exception is
                // printed and fpid keeps its earlier value.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addGAAndHttpCommondParams(String fpId, String f1) {
        // The id is always added, even when empty; the f1 value is added only when non-empty.
        SDKParamsBuilder.addGACommonParams("sdk_yidun_device_id", fpId);
        SDKWrapper.getInstance().addCommonParams("sdk_yidun_device_id", fpId);
        if(!TextUtils.isEmpty(f1)){
            SDKParamsBuilder.addGACommonParams("sdk_f1", f1);
            SDKWrapper.getInstance().addCommonParams("sdk_f1", f1);
        }
    }

    private void callbackCommandFaction(String fpId, String f1) {
        List<SDKCallBack.FingerPointInfo> callBackToReset;
        JSONObject deviceFP;
        // Loops over a copy so callbacks can be removed from the set during the loop without a
        // ConcurrentModificationException.
        if (fingerPointInfoCallbackList != null) {
            callBackToReset = new ArrayList<>(fingerPointInfoCallbackList.size());
            callBackToReset.addAll(fingerPointInfoCallbackList);
            for (SDKCallBack.FingerPointInfo callback : callBackToReset) {
                if (callback != null) {
                    deviceFP = new JSONObject();
                    // With an id, each callback gets 0 and the JSON and is removed. With no id but
                    // a non-zero geStatus, it gets that status with "{}" and is removed. With no
                    // id and geStatus 0 it stays queued.
                    if (!TextUtils.isEmpty(fpId)) {
                        if (addParamToJson(deviceFP, "sdk_yidun_device_id", fpId)) {
                            if (!TextUtils.isEmpty(f1)){
                                addParamToJson(deviceFP, "sdk_f1", f1);
                            }
                            callback.onFingerPointInfo(0, deviceFP.toString(), "");
                        } else {
                            callback.onFingerPointInfo(7000003, deviceFP.toString(), "");
                        }
                        fingerPointInfoCallbackList.remove(callback);
                    } else if (geStatus != 0) {
                        callback.onFingerPointInfo(geStatus, deviceFP.toString(), "");
                        fingerPointInfoCallbackList.remove(callback);
                    }
                }
            }
        }
        // Extend callbacks are answered only with a real id; a failure status leaves them queued.
        if (commandCallbackList != null && !TextUtils.isEmpty(fpId)) {
            List<SDKCallBack.Extend> extendToReset = new ArrayList<>(commandCallbackList.size());
            extendToReset.addAll(commandCallbackList);
            for (SDKCallBack.Extend extendCallback : extendToReset) {
                if (extendCallback != null) {
                    extendCallback.callback(0, fpId);
                    commandCallbackList.remove(extendCallback);
                }
            }
        }
    }

    public void command(LoginEventData.Login loginEventData) {
        // Only "GET_FINGERPOINT_ID" requests with a non-null extend are handled: answered now if
        // the id is known, otherwise queued until callbackCommandFaction runs with an id.
        if ("GET_FINGERPOINT_ID".equals(loginEventData.thirdExtendInfo) && loginEventData.extend != null) {
            if (!TextUtils.isEmpty(fpid)) {
                loginEventData.extend.callback(0, fpid);
                return;
            }
            commandCallbackList.add(loginEventData.extend);
        }
    }

    public void getYiDunZhiWenInfo(SDKCallBack.FingerPointInfo callback) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            // Same three outcomes as callbackCommandFaction: the id with code 0, a set geStatus
            // with "{}", or queued while the fetch is still pending.
            if (!TextUtils.isEmpty(fpid)) {
                if (addParamToJson(jsonObject, "sdk_yidun_device_id", fpid)) {
                    if (!TextUtils.isEmpty(enfpid)){
                        addParamToJson(jsonObject, "sdk_f1", enfpid);
                    }
                    callback.onFingerPointInfo(0, jsonObject.toString(), "");
                } else {
                    callback.onFingerPointInfo(7000003, jsonObject.toString(), "");
                }
            } else if (geStatus != 0) {
                callback.onFingerPointInfo(geStatus, jsonObject.toString(), "");
            } else {
                fingerPointInfoCallbackList.add(callback);
            }
        }
    }

    /**
     * Returns true only when put succeeds. An empty key is logged and returns false, which callers
     * report as status 7000003.
     */
    private boolean addParamToJson(JSONObject jsonObject, String key, String value) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        if (TextUtils.isEmpty(key)) {
            SDKLog.e("Key can not be null or \"\".");
            return false;
        } else {
            try {
                jsonObject.put(key, value);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
