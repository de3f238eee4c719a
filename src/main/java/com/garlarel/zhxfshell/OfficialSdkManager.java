/*
 * Connects a host activity to the SDKAPI game SDK, an account-binding helper and a feature helper,
 * and reports every result to a single Listener. Most public entry points move to the UI thread
 * and check activity, privacy consent, initialization and busy state in a fixed order before
 * calling the SDK, and results flow back through the notify methods. Login and pay each pair an
 * in-flight flag with a timeout runnable posted on the decor view, and the SDK callback or the
 * timeout clears both. Lifecycle events are recorded so that syncLifecycle can replay them once
 * init succeeds or a new activity attaches. Login, logout, pay and lifecycle forwarding do nothing
 * until initSdk has succeeded.
 */
package com.garlarel.zhxfshell;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.calrivik.log.ebarton.EventType;
import com.garlarel.zhxf.accountbinding.AndroidAccountBindingBackend;
import com.garlarel.zhxf.accountbinding.OfficialAccountBindingSdk;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.model.InitParam;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class OfficialSdkManager {
    private static final String TAG = "ZhxfWebShell";
    /**
     * Timeouts in milliseconds (60 s for login, 120 s for pay), posted on the activity's decor
     * view; on expiry the listener receives code -2.
     */
    private static final int LOGIN_TIMEOUT_MS = 60_000;
    private static final int PAY_TIMEOUT_MS = 120_000;
    /**
     * Local error codes are reported before any SDK call is made; -102 covers both a request
     * already in flight and a busy account binding.
     */
    private static final int ERROR_ACTIVITY_NULL = -100;
    private static final int ERROR_SDK_NOT_INITIALIZED = -101;
    private static final int ERROR_DUPLICATE_REQUEST = -102;
    private static final int ERROR_PRIVACY_NOT_ACCEPTED = -103;

    /**
     * Login and logout results are delivered through runOnUiThread, while init and pay results are
     * delivered on whatever thread calls the notify method.
     */
    interface Listener {
        void onSdkInit(boolean success, String message);
        void onLogin(int code, String message);
        void onLogout(int code, String message);
        void onPay(int code, String message);
        void onAccountBinding(String message);
        void onSurveyResult(boolean success, String message);
        void onSurveyInfo(String infoJson);
        void onShare(int code);
        void onLaunchMiniProgram(int code);
    }

    /**
     * Replaced by attachActivity and cleared by detachActivity and onDestroy; the constructor's
     * lambdas read this field, so they always see the current activity rather than the one passed
     * in.
     */
    private Activity activity;
    private Listener listener;
    /**
     * Set only after a successful SDK init and never reset here, so a failed init can be retried
     * with a full init.
     */
    private boolean initialized;
    private boolean loginInFlight;
    private boolean payInFlight;
    /**
     * Lifecycle state is kept even before init so that syncLifecycle can forward start and resume
     * to the SDK later.
     */
    private boolean activityStarted;
    private boolean activityResumed;
    /**
     * The identity of the current request's timeout; SDK callbacks compare against it to recognize
     * results from a request that has since been replaced.
     */
    private Runnable loginTimeout;
    private Runnable payTimeout;
    private final OfficialAccountBindingSdk accountBindingSdk;
    private final OfficialFeatureSdk featureSdk;

    OfficialSdkManager(Activity activity) {
        this.activity = activity;
        // Binding timers run on the main looper, so they keep working while no activity is
        // attached.
        Handler bindingHandler = new Handler(Looper.getMainLooper());
        accountBindingSdk = new OfficialAccountBindingSdk(
                new AndroidAccountBindingBackend(
                        () -> this.activity,
                        () -> OfficialApplication.isPrivacyAccepted(this.activity)
                ),
                () -> {
                    // Readiness gate for account binding: it returns an empty string when ready,
                    // otherwise the first failing reason in this order; for example, during a pay
                    // with everything else ready it returns "pay_in_flight".
                    if (this.activity == null) return "activity_null";
                    if (!isPrivacyAccepted()) return "privacy_not_accepted";
                    if (!initialized) return "sdk_not_initialized";
                    if (loginInFlight) return "login_in_flight";
                    if (payInFlight) return "pay_in_flight";
                    if (AndroidAccountBindingBackend.hasPendingAccountOperation()) return "binding_busy";
                    return "";
                },
                () -> SystemClock.elapsedRealtime(),
                new OfficialAccountBindingSdk.Scheduler() {
                    @Override
                    public void post(Runnable runnable, long delayMillis) {
                        bindingHandler.postDelayed(runnable, delayMillis);
                    }

                    @Override
                    public void remove(Runnable runnable) {
                        bindingHandler.removeCallbacks(runnable);
                    }
                },
                message -> {
                    if (listener != null) {
                        listener.onAccountBinding(message);
                    }
                }
        );
        // The feature helper receives the constructor's activity, not the field, so a later
        // attachActivity does not change the activity it holds.
        featureSdk = new OfficialFeatureSdk(activity, new OfficialFeatureSdk.Callback() {
            @Override
            public void onSurveyResult(boolean success, String message) {
                if (listener != null) {
                    listener.onSurveyResult(success, message);
                }
            }

            @Override
            public void onSurveyInfo(String infoJson) {
                if (listener != null) {
                    listener.onSurveyInfo(infoJson);
                }
            }

            @Override
            public void onShare(int code) {
                if (listener != null) {
                    listener.onShare(code);
                }
            }

            @Override
            public void onLaunchMiniProgram(int code) {
                if (listener != null) {
                    listener.onLaunchMiniProgram(code);
                }
            }
        });
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * When the SDK is already initialized, the recorded start and resume state is replayed against
     * the newly attached activity.
     */
    void attachActivity(Activity activity) {
        this.activity = activity;
        if (initialized && activity != null) {
            syncLifecycle();
        }
    }

    /**
     * The field is cleared only when the same instance detaches, so a late detach from an old
     * activity leaves a newer attached one in place.
     */
    void detachActivity(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    boolean isPrivacyAccepted() {
        return OfficialApplication.isPrivacyAccepted(activity);
    }

    /**
     * Without an activity nothing is written. apply() persists asynchronously. Revoking consent
     * also tells the binding helper that the session changed.
     */
    void setPrivacyAccepted(boolean accepted) {
        if (activity == null) {
            return;
        }
        activity.getSharedPreferences("zhxf_official_shell", Activity.MODE_PRIVATE)
                .edit()
                .putBoolean("privacy_accepted", accepted)
                .apply();
        if (!accepted) {
            runOnUiThread(() -> {
                accountBindingSdk.onSessionChanged();
            });
        }
    }

    /**
     * Builds a status snapshot for the caller. If a put fails, the error is logged and the keys
     * added so far are still returned.
     */
    String getStateJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("initialized", initialized);
            object.put("privacyAccepted", isPrivacyAccepted());
            object.put("loginInFlight", loginInFlight);
            object.put("payInFlight", payInFlight);
            object.put("packageId", "com.belrorex.zhxf");
            object.put("packageChannel", "officialtaptap");
            object.put("appId", 20606);
            object.put(
                    "clientId",
                    "Android_5.0_yidunloginV2.alipay,yinlian.0-hall20606.official.zaohxf"
            );
            object.put("tapAttribution", disabledTapAttributionState());
        } catch (JSONException e) {
            Log.e(TAG, "getStateJson failed", e);
        }
        return object.toString();
    }

    /**
     * A fixed object that always reports attribution as disabled, with no user and error code 0.
     */
    static JSONObject disabledTapAttributionState() throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("configured", false)
                .put("status", "disabled")
                .put("channel", "officialtaptap")
                .put("hasUser", false)
                .put("errorCode", 0)
                .put("lastError", "disabled")
                .put("lastPurchaseResult", "");
    }

    void initSdk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSdkOnMainThread();
            }
        });
    }

    /**
     * The checks run in this order: consent, then activity, then whether init already ran. A
     * repeat call only refreshes the server URL and login ways and reports "already_initialized".
     */
    private void initSdkOnMainThread() {
        if (!isPrivacyAccepted()) {
            notifyInit(false, "privacy_not_accepted");
            return;
        }
        // A local copy keeps a detach during this method from changing the activity mid-use.
        Activity currentActivity = activity;
        if (currentActivity == null) {
            notifyInit(false, "activity_null");
            return;
        }
        Log.i(
                TAG,
                "official SDK init enter, appId=20606, clientId=Android_5.0_yidunloginV2.alipay,yinlian.0-hall20606.official.zaohxf, serverUrl=" + currentServerUrl()
        );
        if (initialized) {
            SDKAPI.getIns().updateServer(currentServerUrl());
            SDKAPI.getIns().getExtendAPI().configLoginWay("sms_code,weixin,douyin");
            notifyInit(true, "already_initialized");
            return;
        }
        try {
            // When the application refuses post-consent initialization, this is reported as
            // privacy_not_accepted and the SDK is not touched.
            if (!((OfficialApplication) currentActivity.getApplication()).initializeSdkAfterConsent()) {
                notifyInit(false, "privacy_not_accepted");
                return;
            }
            InitParam param = new InitParam.Builder()
                    .withActivity(currentActivity)
                    .withAppId(20606)
                    .withClientId("Android_5.0_yidunloginV2.alipay,yinlian.0-hall20606.official.zaohxf")
                    .withServerUrl(currentServerUrl())
                    .build();
            SDKAPI.getIns().init(param);
            SDKAPI.getIns().getExtendAPI().configLoginWay("sms_code,weixin,douyin");
            // initialized must be set before syncLifecycle, which returns early otherwise; start
            // and resume events received before init reach the SDK here.
            initialized = true;
            syncLifecycle();
            Log.i(TAG, "official SDK init success");
            notifyInit(true, "");
        } catch (Throwable e) {
            Log.e(TAG, "official SDK init failed", e);
            notifyInit(false, safeMessage(e));
        }
    }

    void login(String loginType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    notifyLogin(ERROR_ACTIVITY_NULL, "activity_null");
                    return;
                }
                if (!isPrivacyAccepted()) {
                    notifyLogin(ERROR_PRIVACY_NOT_ACCEPTED, "privacy_not_accepted");
                    return;
                }
                if (!initialized) {
                    notifyLogin(ERROR_SDK_NOT_INITIALIZED, "sdk_not_initialized");
                    return;
                }
                // A busy binding is checked before login in flight, so both can be true and the
                // caller still sees "binding_busy".
                if (accountBindingSdk.isBusy() || AndroidAccountBindingBackend.hasPendingAccountOperation()) {
                    notifyLogin(ERROR_DUPLICATE_REQUEST, "binding_busy");
                    return;
                }
                if (loginInFlight) {
                    notifyLogin(ERROR_DUPLICATE_REQUEST, "login_in_flight");
                    return;
                }
                // The flag and timeout are set before loginByType, so a callback that arrives
                // synchronously finds them and clears them.
                loginInFlight = true;
                scheduleLoginTimeout();
                // Captured so the callback can tell whether its own request is still the current
                // one.
                final Runnable requestTimeout = loginTimeout;
                try {
                    // A null or empty type falls back to "yidunlogin".
                    String actualType = loginType == null || loginType.isEmpty()
                            ? "yidunlogin"
                            : loginType;
                    SDKAPI.getIns().loginByType(actualType, new SDKCallBack.Login() {
                        @Override
                        public void callback(int code, String message) {
                            // A callback is dropped only when a different timeout is current,
                            // which means a newer request has started; when no timeout is pending
                            // (null), the result still passes through.
                            if (loginTimeout != null && loginTimeout != requestTimeout) {
                                return;
                            }
                            clearLoginRequest();
                            Log.i(TAG, "official login result code=" + code);
                            notifyLogin(code, message == null ? "" : message);
                        }
                    });
                } catch (Throwable e) {
                    // Synchronous failures from the SDK are reported with code 1 after clearing
                    // the in-flight state.
                    clearLoginRequest();
                    Log.e(TAG, "official login failed", e);
                    notifyLogin(1, safeMessage(e));
                }
            }
        });
    }

    /**
     * Logout needs no activity. Unlike login, it checks binding busy before initialization.
     * Success reports 3, which makes notifyLogout signal a session change; an exception reports 4.
     */
    void logout(boolean clearSdkCache) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isPrivacyAccepted()) {
                    notifyLogout(ERROR_PRIVACY_NOT_ACCEPTED, "privacy_not_accepted");
                    return;
                }
                if (accountBindingSdk.isBusy() || AndroidAccountBindingBackend.hasPendingAccountOperation()) {
                    notifyLogout(ERROR_DUPLICATE_REQUEST, "binding_busy");
                    return;
                }
                if (!initialized) {
                    notifyLogout(ERROR_SDK_NOT_INITIALIZED, "sdk_not_initialized");
                    return;
                }
                try {
                    SDKAPI.getIns().logout(clearSdkCache);
                    notifyLogout(3, "");
                } catch (Throwable e) {
                    Log.e(TAG, "official logout failed", e);
                    notifyLogout(4, safeMessage(e));
                }
            }
        });
    }

    void pay(String requestJson) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    notifyPay(ERROR_ACTIVITY_NULL, "activity_null");
                    return;
                }
                if (!isPrivacyAccepted()) {
                    notifyPay(ERROR_PRIVACY_NOT_ACCEPTED, "privacy_not_accepted");
                    return;
                }
                if (!initialized) {
                    notifyPay(ERROR_SDK_NOT_INITIALIZED, "sdk_not_initialized");
                    return;
                }
                if (accountBindingSdk.isBusy() || AndroidAccountBindingBackend.hasPendingAccountOperation()) {
                    notifyPay(ERROR_DUPLICATE_REQUEST, "binding_busy");
                    return;
                }
                if (payInFlight) {
                    notifyPay(ERROR_DUPLICATE_REQUEST, "pay_in_flight");
                    return;
                }
                try {
                    // A null body is treated as {}. Malformed JSON throws before payInFlight is
                    // set and is reported as code 4 by the catch below.
                    JSONObject request = new JSONObject(requestJson == null ? "{}" : requestJson);
                    String productId = request.optString("productId", "");
                    String productName = request.optString("productName", "");
                    // The count is read as a string with default "1" and parsed with
                    // Integer.parseInt when pay is called. A non-numeric value such as "two"
                    // throws after payInFlight is set, and the catch clears it.
                    String productCount = request.optString("productCount", "1");
                    String extraParam = request.optString("extraParam", "");
                    // Values are stringified; for example, {"level":5} becomes level → "5". A
                    // missing or non-object "properties" yields an empty map.
                    HashMap<String, String> properties =
                            jsonToStringMap(request.optJSONObject("properties"));
                    payInFlight = true;
                    schedulePayTimeout();
                    final Runnable requestTimeout = payTimeout;
                    Log.i(
                            TAG,
                            "official pay enter productId=" + productId
                                    + ", productCount=" + productCount
                    );
                    // The third argument is always passed as an empty string.
                    SDKAPI.getIns().pay(
                            productId,
                            productName,
                            "",
                            Integer.parseInt(productCount),
                            new SDKCallBack.Pay() {
                                @Override
                                public void callback(int code, String message) {
                                    // Same stale-callback rule as login: the result is dropped
                                    // only when a newer pay request's timeout is current.
                                    if (payTimeout != null && payTimeout != requestTimeout) {
                                        return;
                                    }
                                    clearPayRequest();
                                    Log.i(TAG, "official pay result code=" + code
                                            + ", productId=" + productId);
                                    notifyPay(code, message == null ? "" : message);
                                }
                            },
                            extraParam,
                            properties
                    );
                } catch (Throwable e) {
                    clearPayRequest();
                    Log.e(TAG, "official pay failed", e);
                    notifyPay(4, safeMessage(e));
                }
            }
        });
    }

    /**
     * Does nothing and sends no listener callback when the SDK is not initialized or consent is
     * missing.
     */
    void showCollectedUserInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (initialized && isPrivacyAccepted()) {
                    SDKAPI.getIns().showCollectedUserInfo();
                }
            }
        });
    }

    void accountBinding(final String requestJson) {
        runOnUiThread(() -> accountBindingSdk.request(requestJson));
    }

    /**
     * The app id is passed twice, as strings, alongside the current server URL and the client id
     * used at init.
     */
    void showCollectedThirdInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (initialized && activity != null && isPrivacyAccepted()) {
                    SDKAPI.getIns().showCollectedThirdInfo(
                            activity,
                            currentServerUrl(),
                            String.valueOf(20606),
                            String.valueOf(20606),
                            "Android_5.0_yidunloginV2.alipay,yinlian.0-hall20606.official.zaohxf"
                    );
                }
            }
        });
    }

    /**
     * The survey, analytics and mini-program methods below delegate straight to the feature
     * helper, with no thread switch or gating here.
     */
    void initSurvey(boolean isProduction, boolean showLog) {
        featureSdk.initSurvey(isProduction, showLog);
    }

    void startSurveyListener() {
        featureSdk.startSurveyListener();
    }

    void surveyOnUserLogin(int channel, String channelUid) {
        featureSdk.onSurveyUserLogin(channel, channelUid);
    }

    void setSurveyInfo(String key, String value) {
        featureSdk.setSurveyInfo(key, value);
    }

    void getSurveyInfo() {
        featureSdk.getSurveyInfo();
    }

    void initGa() {
        featureSdk.initGa();
    }

    void gaSetUserId(String userId) {
        featureSdk.setGaUserId(userId);
    }

    void gaTrack(String eventName, String paramsJson) {
        featureSdk.track(eventName, paramsJson);
    }

    void shareMiniProgram(String paramsJson) {
        featureSdk.shareMiniProgram(paramsJson);
    }

    void launchMiniProgram(String paramsJson) {
        featureSdk.launchMiniProgram(paramsJson);
    }

    /**
     * A null activity, null url or empty url is only logged; the caller gets no callback.
     */
    void showWebView(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || url == null || url.isEmpty()) {
                    Log.w(TAG, "showWebView skipped: activity or url is null/empty");
                    return;
                }
                OfficialWebViewActivity.start(
                        activity,
                        url,
                        EventType.GAME.toString()
                );
            }
        });
    }

    /**
     * Records the state first, so the SDK learns of it later through syncLifecycle if it is not
     * yet initialized.
     */
    void onStart() {
        activityStarted = true;
        syncLifecycle();
    }

    /**
     * Stop and pause are forwarded directly without the consent check that syncLifecycle applies
     * to start and resume.
     */
    void onStop() {
        activityStarted = false;
        if (initialized && activity != null) {
            SDKAPI.getIns().onActivityStop(activity);
        }
    }

    void onResume() {
        activityResumed = true;
        syncLifecycle();
    }

    void onPause() {
        activityResumed = false;
        if (initialized && activity != null) {
            SDKAPI.getIns().onActivityPause(activity);
        }
    }

    /**
     * Timeouts are cancelled while the activity is still set, because cancelTimeout needs its
     * decor view. Callbacks that arrive after this point find no listener.
     */
    void onDestroy() {
        accountBindingSdk.dispose();
        cancelTimeout(loginTimeout);
        cancelTimeout(payTimeout);
        loginTimeout = null;
        payTimeout = null;
        loginInFlight = false;
        payInFlight = false;
        Activity currentActivity = activity;
        if (initialized && currentActivity != null) {
            SDKAPI.getIns().onActivityDestroy(currentActivity);
        }
        activity = null;
        listener = null;
    }

    /**
     * Activity results and new intents are forwarded only after init, so results that arrive
     * earlier are lost.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (initialized) {
            SDKAPI.getIns().onActivityResult(requestCode, resultCode, data);
        }
    }

    void onNewIntent(Intent intent) {
        if (initialized) {
            SDKAPI.getIns().onNewIntent(intent);
        }
    }

    /**
     * Forwards start and resume only when the SDK is initialized, an activity is attached and
     * consent is given; stop and pause are handled by their own callbacks.
     */
    private void syncLifecycle() {
        if (!initialized || activity == null || !isPrivacyAccepted()) {
            return;
        }
        if (activityStarted) {
            SDKAPI.getIns().onActivityStart(activity);
        }
        if (activityResumed) {
            SDKAPI.getIns().onActivityResume(activity);
        }
    }

    /**
     * Read on every call from a system property with a fixed fallback, so a re-init picks up a
     * changed value through updateServer.
     */
    private String currentServerUrl() {
        return System.getProperty("zhxf.url.sdk", "https://sdk-server.example");
    }

    /**
     * Converts a JSON object into a map of strings; a null object yields an empty map.
     */
    private HashMap<String, String> jsonToStringMap(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.optString(key, ""));
        }
        return map;
    }

    /**
     * Requires a non-null activity, which login checks first. Any previous timeout is cancelled so
     * that only one login timer is pending.
     */
    private void scheduleLoginTimeout() {
        cancelTimeout(loginTimeout);
        loginTimeout = new Runnable() {
            @Override
            public void run() {
                // Guarded by the flag, so a timer that fires after the callback already cleared
                // the request does nothing.
                if (loginInFlight) {
                    clearLoginRequest();
                    notifyLogin(-2, "login_timeout");
                }
            }
        };
        activity.getWindow().getDecorView().postDelayed(loginTimeout, LOGIN_TIMEOUT_MS);
    }

    private void schedulePayTimeout() {
        cancelTimeout(payTimeout);
        payTimeout = new Runnable() {
            @Override
            public void run() {
                if (payInFlight) {
                    clearPayRequest();
                    notifyPay(-2, "pay_timeout");
                }
            }
        };
        activity.getWindow().getDecorView().postDelayed(payTimeout, PAY_TIMEOUT_MS);
    }

    /**
     * The timer is cancelled before the reference is nulled, since after that it could no longer
     * be removed.
     */
    private void clearLoginRequest() {
        cancelTimeout(loginTimeout);
        loginTimeout = null;
        loginInFlight = false;
    }

    private void clearPayRequest() {
        cancelTimeout(payTimeout);
        payTimeout = null;
        payInFlight = false;
    }

    /**
     * Does nothing when no activity is attached, because the decor view the timer was posted on
     * cannot be reached.
     */
    private void cancelTimeout(Runnable runnable) {
        if (runnable != null && activity != null) {
            activity.getWindow().getDecorView().removeCallbacks(runnable);
        }
    }

    /**
     * Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
     * otherwise; without an activity the task runs inline on the calling thread.
     */
    private void runOnUiThread(Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    private void notifyInit(boolean success, String message) {
        if (listener != null) {
            listener.onSdkInit(success, message == null ? "" : message);
        }
    }

    private void notifyLogin(int code, String message) {
        runOnUiThread(() -> {
            // Codes 0, 2 and 3 tell the binding helper that the session changed, and this happens
            // before the listener is told.
            if (code == 0 || code == 2 || code == 3) {
                accountBindingSdk.onSessionChanged();
            }
            if (listener != null) {
                listener.onLogin(code, message == null ? "" : message);
            }
        });
    }

    private void notifyLogout(int code, String message) {
        runOnUiThread(() -> {
            if (code == 3) {
                accountBindingSdk.onSessionChanged();
            }
            if (listener != null) {
                listener.onLogout(code, message == null ? "" : message);
            }
        });
    }

    private void notifyPay(int code, String message) {
        if (listener != null) {
            listener.onPay(code, message == null ? "" : message);
        }
    }

    /**
     * Falls back to the class name; for example, a NullPointerException with no message yields
     * "NullPointerException".
     */
    private String safeMessage(Throwable e) {
        String message = e.getMessage();
        return message == null || message.isEmpty() ? e.getClass().getSimpleName() : message;
    }
}
