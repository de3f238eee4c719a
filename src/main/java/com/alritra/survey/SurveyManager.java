/*
 * Keeps a game client's verification status and sends verification requests to a server. init sets
 * up logging, HTTP and a push messaging channel, then waits for an asynchronously delivered device
 * id before connecting that channel on the main thread. setNewUserInfo must follow init before
 * survey, easySurvey or reSurvey will send a request; each subscribes to an RxJava Observable,
 * routes the result to the caller's callback and reports start, success and failure events. The
 * status string mSurveyInfo is filled from pushes by SurveyMsgHandler and cleared on a login
 * change or a lost connection; getSurveyInfo reads it and may ask for a refresh. The server-facing
 * methods do nothing while the feature is disabled or init has not finished; reSurvey is the only
 * one that also reports this to its callback.
 */
package com.alritra.survey;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.alritra.component.device.DeviceInfo;
import com.alritra.component.listener.UniqueIdListener;
import com.alritra.survey.bean.ReSurveyBean;
import com.alritra.survey.bean.SurveyBean;
import com.alritra.survey.bean.SurveyConfig;
import com.alritra.survey.bean.UserInfoBean;
import com.alritra.survey.message.MessagingManager;
import com.alritra.survey.net.LogNetMsgCenter;
import com.alritra.survey.net.SdkNetMsgCenter;
import com.alritra.survey.utils.CheckEnvUtil;
import com.alritra.survey.utils.LogUtils;
import com.alritra.survey.utils.MqttWatchDog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提供防沉迷的通信sdk入口
 */
public class SurveyManager {
    /**
     * Set by init, even when the feature is disabled; it stays null before init, which is what the
     * null checks below test for.
     */
    private SurveyConfig mConfig;
    private static final String TAG = "SurveyManager";
    private MessagingManager mMsgManager;
    /**
     * Login data from setNewUserInfo; while it is null, survey, easySurvey and reSurvey fail
     * through their callback and send no request.
     */
    private UserInfoBean mUserInfo;
    private SdkCallback.SurveyInfoChanged mSurveyInfoChangedCb;
    /**
     * Latest status JSON pushed through SurveyMsgHandler; null or empty means nothing is cached
     * yet.
     */
    private String mSurveyInfo;
    /**
     * Time in ms of the last getSurveyInfo call that found a cached value; -1 means none since the
     * last clear, so now minus -1 always passes the 60 s test in isNeedRefresh.
     */
    private long mSurveyInfoLastGetTime = -1L;
    /**
     * Written by the device-id listener and read by the main-thread connect task and by request
     * methods; volatile makes that write visible across threads. It stays null until the listener
     * fires, and requests sent earlier carry null.
     */
    private volatile String mDeviceId;
    /**
     * Set only at the end of a full init; every server-facing method checks it.
     */
    private boolean mInited = false;

    /**
     * init dereferences mMsgManager created here, so this must run first or init fails with a
     * NullPointerException.
     */
    public void onApplicationCreate(Application application) {
        mMsgManager = new MessagingManager();
        mMsgManager.onApplicationCreate(application);
    }

    /**
     * 初始化防沉迷sdk
     *
     * @param activity
     * @param config 为空时使用默认配置
     */
    public void init(Activity activity, SurveyConfig config) {
        // A null config is replaced with builder defaults and stored, so later null checks on
        // mConfig pass.
        if (null == config) {
            this.mConfig = createDefaultSurveyConfig();
            config = this.mConfig;
        } else {
            this.mConfig = config;
        }
        // On this early return mConfig is kept but mInited stays false, so every guarded method
        // stays inactive.
        if (!config.isEnableSurvey() || activity == null) {
            return;
        }
        // Debug logging is switched on first so the init trace below is visible.
        LogUtils.setDebugEnable(mConfig.isDebug());
        LogUtils.d(TAG +", init x");
        MqttWatchDog.getIns().init(activity, config.isEnableSurvey());
        // LogNetMsgCenter must be initialised before the first reportLog call a few lines down.
        LogNetMsgCenter.getIns().init(this, activity.getApplication(), mConfig.getLogBaseUrl(), mConfig.getTrackId());
        LogNetMsgCenter.getIns().setMqttInfo(mConfig.getMqttConfig());
        SdkNetMsgCenter.getIns().init(mConfig.getHttpServer());
        LogNetMsgCenter.getIns().reportLog("sdk_c_init_start", new HashMap<String, String>());
        // DeviceInfo is initialised before initTcpMsg asks it for the device id.
        DeviceInfo.getInstance().init(activity.getApplication());
        initTcpMsg(activity.getApplication());
        LogNetMsgCenter.getIns().reportLog("sdk_c_init_succ", new HashMap<String, String>());
        CheckEnvUtil.currentPkgDntNeedSurvey(activity, mConfig);
        // Set last, so if any step above throws, mInited stays false and the SDK stays inactive.
        mInited = true;
        LogUtils.d(TAG +", init e");
    }

    /**
     * 用户登录以后，设置用户信息,不是游客的数据必须通过此函数设置，否则后续接口调用会失败
     *
     * @param userInfo 仅需设置用户id和服务器返回的登录token
     * @see UserInfoBean
     */
    public void setNewUserInfo(UserInfoBean userInfo) {
        if (null == mConfig || !mConfig.isEnableSurvey()) {
            return;
        }
        // A null user, or a call before init finishes, is ignored without any report.
        if (userInfo != null && mInited) {
            this.mUserInfo = userInfo;
            Map<String, String> params = new HashMap<>();
            params.put("token",userInfo.getJwtToken());
            LogNetMsgCenter.getIns().setUserId(String.valueOf(userInfo.getUserId()));
            LogNetMsgCenter.getIns().reportLog("sdk_c_receive_user_login_status_change",params);
            // The cached status belongs to the previous user, so it is cleared before the
            // messaging layer receives the new login.
            clearSurveyCache();
            mMsgManager.setLoginData(userInfo.getUserId(), userInfo.getJwtToken());
        }
    }

    /**
     * 刷新防沉迷信息
     */
    public void refreshSurveyInfo() {
        if (null == mConfig || !mConfig.isEnableSurvey() || !mInited) {
            LogUtils.d(TAG + " refreshSurveyInfo enableSurvey is false!");
            return;
        }
        LogUtils.d(TAG + "refreshSurveyInfo");
        mMsgManager.refreshSurveyInfo();
    }

    /**
     * 判断是否需要间隔时间重新获取防沉迷信息。规则是 距上次获取超过60s且未认证才会重新获取
     * @param verified
     * @param timeGetNow
     */
    private boolean isNeedRefresh(boolean verified, long timeGetNow) {
        // Example: unverified, last get at 10,000 ms, now 75,000 ms gives 65,000 > 60,000, so a
        // refresh is requested; a verified status never triggers one.
        return !verified && (timeGetNow - mSurveyInfoLastGetTime) > 60 * 1000;
    }

    /**
     * 获取防沉迷反馈信息
     */
    public String getSurveyInfo() {
        if (null == mConfig || !mConfig.isEnableSurvey() || !mInited) {
            return "";
        }
        LogUtils.d(TAG + ", getSurveyInfo, info:" + mSurveyInfo);
        Map<String, String> params = new HashMap<>();
        // Passes null params, unlike the other reports, which pass a map.
        LogNetMsgCenter.getIns().reportLog("sdk_c_check_verified_status_from_gameclient_start",null);
        // With nothing cached this asks for a refresh and returns "" at once; the new value
        // arrives later by push, so the caller has to call again.
        if (TextUtils.isEmpty(mSurveyInfo)) {
            mMsgManager.refreshSurveyInfo();
            params.put("sdk_err_code", "6008");
            params.put("sdk_err_msg", "getSurveyInfo 项目组主动获取防沉迷信息内存为空");
            params.put("sdk_verified", "");
            LogNetMsgCenter.getIns().reportLog("sdk_c_check_verified_status_from_gameclient_fail",params);
            return "";
        }
        boolean verifyed = false;
        try {
            JSONObject jsonObject = new JSONObject(mSurveyInfo);
            // getBoolean throws when the key is missing or not a boolean; the catch then leaves
            // verifyed false, so the cached string is still returned and counted as unverified.
            verifyed = jsonObject.getBoolean("verified");
            if(jsonObject.has("verified")) {
                params.put("sdk_verified", String.valueOf(verifyed));
            } else {
                params.put("sdk_verified", "");
            }
            LogNetMsgCenter.getIns().reportLog("sdk_c_check_verified_status_from_gameclient_succ",params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timestamp is updated on every call, so calls less than 60 s apart never refresh:
        // calls every 30 s refresh only on the first one (from -1), while a 61 s gap while
        // unverified triggers one.
        long timeGetNow = System.currentTimeMillis();
        if (isNeedRefresh(verifyed, timeGetNow)) {
            mMsgManager.refreshSurveyInfo();
        }
        mSurveyInfoLastGetTime = timeGetNow;
        // Returns the current cache even when a refresh was just requested; the refreshed value
        // replaces it later.
        return mSurveyInfo;
    }

    /**
     * 游戏认证接口
     * @param surveyBean
     * @param callback
     */
    public void survey(SurveyBean surveyBean, final SdkCallback.Survey callback) {
        // Returns without calling the callback, unlike the missing-user case below.
        if (null == mConfig || null == surveyBean || !mConfig.isEnableSurvey() || !mInited) {
            return;
        }

        if (mUserInfo == null) {
            if(callback != null) {
                callback.onFail("need set setNewUserInfo");
            }
            return;
        }
        LogNetMsgCenter.getIns().reportLog("sdk_c_verify_start",new HashMap<String, String>());
        // mDeviceId may still be null here if the device-id listener has not fired. The Disposable
        // from onSubscribe is not kept, so nothing here can cancel the request.
        SdkNetMsgCenter.getIns().survey(surveyBean, mConfig.getMqttConfig(), mUserInfo, mDeviceId)
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        surveyOnNext(jsonObject, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        surveyOnError(e, callback);
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d("survey onComplete");
                    }
                });
    }

    /**
     * A missing "code" counts as -1, which is a failure. Only code 0 calls onSuccess. Any other
     * code calls onFail with the raw JSON. With a null callback nothing is reported.
     */
    private void surveyOnNext(JsonObject jsonObject, SdkCallback.Survey callback) {
        LogUtils.d("survey onNext response:" + jsonObject.toString());
        Map<String, String> params = new HashMap<>();
        if (null != callback) {
            try {
                int errorCode = -1;
                if(jsonObject.has("code")) {
                    // getAsInt throws on a non-numeric code; the catch reports it as 6003 and
                    // passes the exception message to onFail.
                    errorCode = jsonObject.get("code").getAsInt();
                }
                String errorMsg = "";
                if(jsonObject.has("error")) {
                    errorMsg = jsonObject.get("error").getAsString();
                }
                if(errorCode == 0) {
                    params.put("sdk_verified","true");
                    LogNetMsgCenter.getIns().reportLog("sdk_c_verify_succ",params);
                    callback.onSuccess(jsonObject.toString());
                    LogNetMsgCenter.getIns().reportLog("sdk_c_verify_from_gameclient_succ",params);
                } else {
                    // Here code 304 is reported as verified "true" even though the callback gets
                    // onFail; for example, 500 gives "false".
                    params.put("sdk_verified",String.valueOf(304 == errorCode));
                    params.put("sdk_err_code",String.valueOf(errorCode));
                    params.put("sdk_err_msg",errorMsg);
                    LogNetMsgCenter.getIns().reportLog("sdk_c_verify_fail",params);
                    callback.onFail(jsonObject.toString());
                    LogNetMsgCenter.getIns().reportLog("sdk_c_verify_from_gameclient_fail",params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(e.getMessage());
                params.put("sdk_err_code","6003");
                params.put("sdk_err_msg",e.getMessage());
                params.put("sdk_verified","");
                LogNetMsgCenter.getIns().reportLog("sdk_c_verify_from_gameclient_fail",params);
            }
        } else {
            LogUtils.e("survey onNext response:surveyCallback is null!");
        }
    }

    /**
     * When the message is empty, the 6002 report is skipped and only the 6003 report is sent, and
     * only if a callback exists.
     */
    private void surveyOnError(Throwable throwable, SdkCallback.Survey callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sdk_verified","");
        if (!TextUtils.isEmpty(throwable.getMessage())) {
            LogUtils.e("survey onError response", throwable);
            params.put("sdk_err_code","6002");
            params.put("sdk_err_msg",throwable.getMessage());
            LogNetMsgCenter.getIns().reportLog("sdk_c_verify_fail",params);
        }
        if (null != callback) {
            callback.onFail(throwable.getMessage());
            // Overwrites the 6002 entries in the same map, so the second report carries 6003.
            params.put("sdk_err_code","6003");
            params.put("sdk_err_msg",throwable.getMessage());
            LogNetMsgCenter.getIns().reportLog("sdk_c_verify_from_gameclient_fail",params);
        } else {
            LogUtils.e("survey onError response: surveyCallback is null!");
        }
    }

    /**
     * 简易认证接口
     * @param callback
     */
    public void easySurvey(final SdkCallback.Survey callback) {
        // Same flow as survey without a request bean; the null checks here do not test one.
        if (null == mConfig || !mConfig.isEnableSurvey() || !mInited) {
            return;
        }

        if (mUserInfo == null) {
            if(callback != null) {
                callback.onFail("need set setNewUserInfo");
            }
            return;
        }
        LogNetMsgCenter.getIns().reportLog("sdk_c_interflow_authentication_start", new HashMap<String, String>());
        SdkNetMsgCenter.getIns().easySurvey(mConfig.getMqttConfig(), mUserInfo, mDeviceId)
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        easySurveyOnNext(jsonObject, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        easySurveyOnError(e, callback);
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d("survey onComplete");
                    }
                });
    }

    /**
     * Same code parsing as surveyOnNext, but each outcome sends one report instead of two, and 304
     * again maps to verified "true".
     */
    private void easySurveyOnNext(JsonObject jsonObject, SdkCallback.Survey callback) {
        LogUtils.d("easySurveyOnNext onNext response:" + jsonObject.toString());
        Map<String, String> params = new HashMap<>();
        if (null != callback) {
            try {
                int errorCode = -1;
                if (jsonObject.has("code")) {
                    errorCode = jsonObject.get("code").getAsInt();
                }
                String errorMsg = "";
                if (jsonObject.has("error")) {
                    errorMsg = jsonObject.get("error").getAsString();
                }
                if (errorCode == 0) {
                    params.put("sdk_verified", "true");
                    LogNetMsgCenter.getIns().reportLog("sdk_c_interflow_authentication_succ", params);
                    callback.onSuccess(jsonObject.toString());
                } else {
                    params.put("sdk_verified", String.valueOf(304 == errorCode));
                    params.put("sdk_err_code", String.valueOf(errorCode));
                    params.put("sdk_err_msg", errorMsg);
                    LogNetMsgCenter.getIns().reportLog("sdk_c_interflow_authentication_fail", params);
                    callback.onFail(jsonObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(e.getMessage());
                params.put("sdk_err_code", "6003");
                params.put("sdk_err_msg", e.getMessage());
                params.put("sdk_verified", "");
                LogNetMsgCenter.getIns().reportLog("sdk_c_interflow_authentication_fail", params);
            }
        } else {
            LogUtils.e("survey onNext response:surveyCallback is null!");
        }
    }

    /**
     * Sends only the 6002 report, and only when the message is non-empty; a callback failure adds
     * no second report.
     */
    private void easySurveyOnError(Throwable throwable, SdkCallback.Survey callback) {
        LogUtils.e("easySurveyOnError, e:" + throwable.getMessage());
        Map<String, String> params = new HashMap<>();
        params.put("sdk_verified", "");
        if (!TextUtils.isEmpty(throwable.getMessage())) {
            LogUtils.e("survey onError response", throwable);
            params.put("sdk_err_code", "6002");
            params.put("sdk_err_msg", throwable.getMessage());
            LogNetMsgCenter.getIns().reportLog("sdk_c_interflow_authentication_fail", params);
        }
        if (null != callback) {
            callback.onFail(throwable.getMessage());
        } else {
            LogUtils.e("survey onError response: surveyCallback is null!");
        }
    }

    /**
     * 重新实名认证接口
     * @param reSurveyBean
     * @param callback
     */
    public void reSurvey(ReSurveyBean reSurveyBean, final SdkCallback.ReSurvey callback) {
        // Unlike survey and easySurvey, a disabled feature, a null bean or a call before init also
        // calls onFail.
        if (null == mConfig || !mConfig.isEnableSurvey() || null == reSurveyBean || !mInited) {
            if(callback != null) {
                callback.onFail("防沉迷开关未启用，无法重新实名认证");
            }
            LogUtils.d(TAG + "reSurvey enableSurvey is false!");
            return;
        }

        if (mUserInfo == null) {
            if(callback != null) {
                callback.onFail("need set setNewUserInfo");
            }
            return;
        }

        LogUtils.d(TAG + "用户重新实名认证");
        LogNetMsgCenter.getIns().reportLog("sdk_c_verify_changed_from_gameclient_start",new HashMap<String, String>());
        LogNetMsgCenter.getIns().reportLog("sdk_c_verify_changed_start",new HashMap<String, String>());
        SdkNetMsgCenter.getIns().reSurvey(reSurveyBean, mConfig.getMqttConfig(), mUserInfo, mDeviceId)
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        reSurveyOnNext(jsonObject, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        reSurveyOnError(e, callback);
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d("reSurvey onComplete");
                    }
                });
    }

    /**
     * Same parsing as surveyOnNext; exceptions are reported as 6007 instead of 6003.
     */
    private void reSurveyOnNext(JsonObject jsonObject, SdkCallback.ReSurvey callback) {
        LogUtils.d("reSurvey onNext response:" + jsonObject.toString());
        Map<String, String> params = new HashMap<>();
        if(null != callback) {
            try {
                int errorCode = -1;
                if(jsonObject.has("code")) {
                    errorCode = jsonObject.get("code").getAsInt();
                }
                String errorMsg = "";
                if(jsonObject.has("error")) {
                    errorMsg = jsonObject.get("error").getAsString();
                }
                if(errorCode == 0) {
                    params.put("sdk_verified","true");
                    LogNetMsgCenter.getIns().reportLog("sdk_c_verify_changed_succ",params);
                    callback.onSuccess(jsonObject.toString());
                    LogNetMsgCenter.getIns().reportLog("sdk_c_verify_changed_from_gameclient_succ",params);
                } else {
                    // The opposite of the survey rule: 303 reports verified "false", and any other
                    // non-zero code such as 500 reports "true".
                    params.put("sdk_verified",String.valueOf(303 != errorCode));
                    params.put("sdk_err_code",String.valueOf(errorCode));
                    params.put("sdk_err_msg",errorMsg);
                    LogNetMsgCenter.getIns().reportLog("sdk_c_verify_changed_fail",params);
                    callback.onFail(jsonObject.toString());
                    LogNetMsgCenter.getIns().reportLog("sdk_c_verify_changed_from_gameclient_fail",params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(e.getMessage());
                params.put("sdk_err_code","6007");
                params.put("sdk_err_msg",e.getMessage());
                params.put("sdk_verified","");
                LogNetMsgCenter.getIns().reportLog("sdk_c_verify_changed_from_gameclient_fail",params);
            }
        } else {
            LogUtils.e("reSurvey onNext response:reSurveyCallback is null!");
        }
    }

    /**
     * 6006 goes to the first report only when the message is non-empty; with a callback, the same
     * map is then overwritten with 6007 for the second report.
     */
    private void reSurveyOnError(Throwable throwable, SdkCallback.ReSurvey callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sdk_verified", "");
        if(!TextUtils.isEmpty(throwable.getMessage())) {
            LogUtils.e("reSurvey onError response", throwable);
            params.put("sdk_err_code","6006");
            params.put("sdk_err_msg",throwable.getMessage());
            LogNetMsgCenter.getIns().reportLog("sdk_c_verify_changed_fail",params);
        }
        if (null != callback) {
            callback.onFail(throwable.getMessage());
            params.put("sdk_err_code", "6007");
            params.put("sdk_err_msg", throwable.getMessage());
            LogNetMsgCenter.getIns().reportLog("sdk_c_verify_changed_from_gameclient_fail", params);
        } else {
            LogUtils.e("reSurvey onError response: reSurveyCallback is null!");
        }
    }

    public void setSurveyInfoChangedListener(SdkCallback.SurveyInfoChanged surveyinfoChanged) {
        this.mSurveyInfoChangedCb = surveyinfoChanged;
    }

    /**
     * Resetting the time to -1 makes the next getSurveyInfo with a cached value pass the 60 s
     * check at once.
     */
    public void clearSurveyCache() {
        mSurveyInfo = "";
        mSurveyInfoLastGetTime = -1L;
    }

    /**
     * Order matters: the messaging layer is set up and the push handler registered before any
     * connect, so the first pushes reach setSurveyInfo. The connection itself waits until the
     * device id arrives.
     */
    private void initTcpMsg(Application application) {
        mMsgManager.init(application, mConfig);
        mMsgManager.registMsgHandler(new SurveyMsgHandler(this));
        // The Handler is bound to the main looper, so continueTask runs on the main thread
        // whatever thread delivers the device id.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Runnable continueTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG + "获取到deviceId====="+SurveyManager.this.mDeviceId);
                mMsgManager.setDeviceIdAndConnect(SurveyManager.this.mDeviceId);
                LogNetMsgCenter.getIns().setDeviceId(SurveyManager.this.mDeviceId);
            }
        };
        DeviceInfo.getInstance().getDeviceId(new UniqueIdListener() {
            @Override
            public void onGAID(boolean success, String err) {

            }

            @Override
            public void onOAIDAvalid(boolean supported, String err, String oaid, String vaid) {

            }

            @Override
            public void onDeviceId(String deviceId) {
                // Assigned before the post so continueTask reads the new id.
                SurveyManager.this.mDeviceId = deviceId;
                mainHandler.post(continueTask);
            }
        });
    }

    /**
     * Called by SurveyMsgHandler with each pushed payload; it stores the string without parsing
     * it.
     */
    public void setSurveyInfo(String info) {
        mSurveyInfo = info;
    }

    public SdkCallback.SurveyInfoChanged getSurveyInfoChanged() {
        return mSurveyInfoChangedCb;
    }

    /**
     * Used only when init receives a null config; every value comes from the builder's defaults.
     */
    private SurveyConfig createDefaultSurveyConfig() {
        SurveyConfig.Builder b = new SurveyConfig.Builder();
        return b.build();
    }

    public SurveyConfig getSurveyConfig() {
        return mConfig;
    }
}
