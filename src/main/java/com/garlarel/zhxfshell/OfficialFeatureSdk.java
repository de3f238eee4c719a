/*
 * Exposes a survey SDK, an analytics SDK and WeChat mini-program sharing and launching to one
 * Activity, and reports every outcome through Callback. Most entry points go through
 * runAfterPrivacyAccepted, which runs the SDK work on the UI thread only once consent is recorded
 * and the application's post-consent setup succeeds. Sharing first downloads a thumbnail on a
 * worker thread, then returns to the UI thread to call WeChat. Sharing and launching use one
 * WeChat result listener, and weixinPendingOp decides which callback gets each result. initGa must
 * run before setGaUserId or track have any effect.
 */
package com.garlarel.zhxfshell;

import android.app.Activity;
import android.util.Log;

import com.calrivik.log.GASDKFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.logapi.IGASDK;
import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.survey.SdkCallback;
import com.alritra.survey.SurveyAPI;
import com.alritra.survey.bean.SurveyBean;
import com.alritra.survey.bean.SurveyConfig;
import com.alritra.survey.bean.UserInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

final class OfficialFeatureSdk {
    private static final String TAG = "ZhxfWebShell";
    /**
     * Code sent to onShare and onLaunchMiniProgram for every failure found here; other outcomes
     * carry whatever value the WeChat listener reports.
     */
    private static final int SHARE_FAIL = 1;

    /**
     * Tags the request that the next WeChat result belongs to; the listener routes any value other
     * than the launch code to onShare.
     */
    private static final int WEIXIN_PENDING_OP_NONE = 0;
    private static final int WEIXIN_PENDING_OP_SHARE = 1;
    private static final int WEIXIN_PENDING_OP_LAUNCH_MINI_PROGRAM = 2;

    /**
     * Null strings from the SDKs become "" before they reach onSurveyInfo or onSurveyResult.
     * onShare can be called on the share worker thread as well as on the UI thread.
     */
    interface Callback {
        void onSurveyInfo(String json);

        void onSurveyResult(boolean success, String message);

        void onShare(int result);

        void onLaunchMiniProgram(int result);
    }

    private final Activity activity;
    private final Callback callback;
    /**
     * Null until initGa's action runs; it is read and written only inside UI-thread actions.
     */
    private IGASDK gaSdk;
    private boolean surveyInitialized;
    /**
     * Lets registerShareCallbackOnce install the WeChat listener only once per instance.
     */
    private boolean shareCallbackRegistered;
    /**
     * Set to the launch code just before a launch, and reset when a result arrives or the launch
     * throws; shares leave it at none.
     */
    private int weixinPendingOp = WEIXIN_PENDING_OP_NONE;

    OfficialFeatureSdk(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The fallback does nothing, so survey and analytics calls made without consent are dropped
     * and the callback is not told.
     */
    private void runAfterPrivacyAccepted(Runnable action) {
        runAfterPrivacyAccepted(action, () -> {
        });
    }

    /**
     * The condition is evaluated when the posted task runs, not when this is called. Because of
     * short-circuiting, initializeSdkAfterConsent runs only after consent passes, and a false
     * result from it also selects the fallback. The application must be an OfficialApplication, or
     * the cast throws.
     */
    private void runAfterPrivacyAccepted(Runnable action, Runnable fallback) {
        activity.runOnUiThread(() -> {
            if (OfficialApplication.isPrivacyAccepted(activity)
                    && ((OfficialApplication) activity.getApplication()).initializeSdkAfterConsent()) {
                action.run();
            } else {
                fallback.run();
            }
        });
    }

    void initSurvey(boolean enableSurvey, boolean debug) {
        runAfterPrivacyAccepted(new Runnable() {
            @Override
            public void run() {
                // The flag is set only after init returns, so repeat calls are ignored, but an
                // init that throws leaves it false and a later call tries again.
                if (surveyInitialized) {
                    return;
                }
                SurveyConfig.Builder builder = new SurveyConfig.Builder();
                // The HTTP and TCP server addresses can be overridden with the zhxf.url.survey and
                // zhxf.url.surveyTcp system properties; otherwise the defaults written here are
                // used.
                builder.withCloudId(172)
                        .withNamespace("172")
                        .withClientId("YOUR_CLIENT_ID")
                        .withProjectId("20606")
                        .withHttpServer(System.getProperty("zhxf.url.survey", "https://fcmapi.example/"))
                        .withTcpServer(System.getProperty("zhxf.url.surveyTcp", "tcp://fcmtcp.example:3563"))
                        .withGameId(20606)
                        .withAppId(String.valueOf(20606))
                        .withEnableSurvey(enableSurvey)
                        .withDebug(debug);
                SurveyAPI.getInstance().init(activity, builder.build());
                surveyInitialized = true;
                Log.i(TAG, "survey sdk init success");
            }
        });
    }

    void startSurveyListener() {
        runAfterPrivacyAccepted(new Runnable() {
            @Override
            public void run() {
                // Every change the SDK pushes goes to onSurveyInfo, the same callback that
                // getSurveyInfo uses for a one-off read.
                SurveyAPI.getInstance().setSurveyInfoChangedListener(
                        new SdkCallback.SurveyInfoChanged() {
                            @Override
                            public void onSuccess(String surveyInfo) {
                                callback.onSurveyInfo(surveyInfo != null ? surveyInfo : "");
                            }
                        });
            }
        });
    }

    void onSurveyUserLogin(int userId, String jwtToken) {
        runAfterPrivacyAccepted(new Runnable() {
            @Override
            public void run() {
                UserInfoBean userInfo = new UserInfoBean();
                userInfo.setUserId(userId);
                // A null token is sent as an empty string.
                userInfo.setJwtToken(jwtToken != null ? jwtToken : "");
                SurveyAPI.getInstance().setNewUserInfo(userInfo);
            }
        });
    }

    void setSurveyInfo(String citizenId, String citizenName) {
        runAfterPrivacyAccepted(new Runnable() {
            @Override
            public void run() {
                SurveyBean surveyBean = new SurveyBean.Builder()
                        .withCitizenId(citizenId)
                        .withCitizenName(citizenName)
                        .build();
                // The submission result arrives asynchronously; failure and success both go to
                // onSurveyResult and differ only in the boolean.
                SurveyAPI.getInstance().survey(surveyBean, new SdkCallback.Survey() {
                    @Override
                    public void onFail(String error) {
                        callback.onSurveyResult(false, error != null ? error : "");
                    }

                    @Override
                    public void onSuccess(String surveyInfo) {
                        callback.onSurveyResult(true, surveyInfo != null ? surveyInfo : "");
                    }
                });
            }
        });
    }

    void getSurveyInfo() {
        runAfterPrivacyAccepted(new Runnable() {
            @Override
            public void run() {
                String surveyInfo = SurveyAPI.getInstance().getSurveyInfo();
                callback.onSurveyInfo(surveyInfo != null ? surveyInfo : "");
            }
        });
    }

    void initGa() {
        runAfterPrivacyAccepted(new Runnable() {
            @Override
            public void run() {
                // Same guard as initSurvey: the first successful creation is kept and later calls
                // do nothing.
                if (gaSdk != null) {
                    return;
                }
                GAConfiguration configuration = new GAConfiguration.Builder()
                        .withContext(activity)
                        .withBaseUrl(BaseUrl.INTERNAL)
                        .withProjectId("20606")
                        .withClientId("YOUR_CLIENT_ID")
                        .withGameId(String.valueOf(20606))
                        .build();
                gaSdk = GASDKFactory.createGASDK(configuration);
                Log.i(TAG, "ga sdk init success");
            }
        });
    }

    void setGaUserId(String userId) {
        runAfterPrivacyAccepted(new Runnable() {
            @Override
            public void run() {
                // A null userId is ignored, and so is any call made before initGa has created the
                // SDK.
                if (gaSdk != null && userId != null) {
                    gaSdk.setUserId(userId);
                }
            }
        });
    }

    void track(String logTag, String propertiesJson) {
        runAfterPrivacyAccepted(new Runnable() {
            @Override
            public void run() {
                // Null or empty tags are dropped, as are calls made before initGa.
                if (gaSdk == null || logTag == null || logTag.isEmpty()) {
                    return;
                }
                // Properties are turned into strings first; malformed JSON gives an empty map, and
                // the event is still tracked without properties.
                gaSdk.track(logTag, ParamsBuilder.newInstance().append(jsonToStringMap(propertiesJson)));
            }
        });
    }

    void shareMiniProgram(String requestJson) {
        // Fails at once on the caller's thread when consent is missing, without starting a worker.
        if (!OfficialApplication.isPrivacyAccepted(activity)) {
            callback.onShare(SHARE_FAIL);
            return;
        }
        // 下载分享缩略图使用 OkHttp，不能在主线程执行
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null or empty request counts as {}, so missing fields fall back to
                            // "" or 0. Invalid JSON throws into the outer catch and reports
                            // SHARE_FAIL.
                            JSONObject options =
                                    requestJson == null || requestJson.isEmpty()
                                            ? new JSONObject() : new JSONObject(requestJson);
                            // Consent is read again at each stage rather than cached: here on the
                            // worker, and once more by runAfterPrivacyAccepted after the download.
                            if (!OfficialApplication.isPrivacyAccepted(activity)) {
                                callback.onShare(SHARE_FAIL);
                                return;
                            }
                            // A share needs a thumbnail: a missing imageUrl or a failed download
                            // yields "", and the share fails before WeChat is called.
                            String thumbPath = prepareShareThumbPath(options.optString("imageUrl", ""));
                            if (thumbPath.isEmpty()) {
                                callback.onShare(SHARE_FAIL);
                                return;
                            }
                            // Returns to the UI thread for the WeChat call; the fallback reports
                            // failure if consent or SDK setup fails at that moment.
                            runAfterPrivacyAccepted(
                                    () -> {
                                        try {
                                            // The listener is installed before sharing so the
                                            // result is caught; weixinPendingOp is left unchanged,
                                            // so the result goes to onShare.
                                            registerShareCallbackOnce();
                                            CWeiXin.getInstance()
                                                    .ShareWXMiniProgram(
                                                            options.optString("url", ""),
                                                            options.optInt("miniProgramType", 0),
                                                            options.optString("appId", ""),
                                                            options.optString("miniPath", ""),
                                                            options.optString("title", ""),
                                                            options.optString("des", ""),
                                                            thumbPath);
                                        } catch (Throwable error) {
                                            Log.e(TAG, "share mini program failed", error);
                                            callback.onShare(SHARE_FAIL);
                                        }
                                    },
                                    () -> callback.onShare(SHARE_FAIL));
                        } catch (Throwable error) {
                            Log.e(TAG, "share mini program parse failed", error);
                            callback.onShare(SHARE_FAIL);
                        }
                    }
                });
        // A daemon thread, so a download still in progress does not keep the runtime alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void registerShareCallbackOnce() {
        if (shareCallbackRegistered) {
            return;
        }
        shareCallbackRegistered = true;
        // The listener reads the pending tag and then clears it, so each tag routes one result.
        // For example, after launchMiniProgram sets 2, the first result goes to
        // onLaunchMiniProgram and a later share result goes to onShare.
        SDKCallBacks.getIns()
                .setWeixin(
                        result -> {
                            int pendingOp = weixinPendingOp;
                            weixinPendingOp = WEIXIN_PENDING_OP_NONE;
                            if (pendingOp == WEIXIN_PENDING_OP_LAUNCH_MINI_PROGRAM) {
                                callback.onLaunchMiniProgram(result);
                            } else {
                                callback.onShare(result);
                            }
                        });
    }

    void launchMiniProgram(String requestJson) {
        runAfterPrivacyAccepted(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject options =
                                    requestJson == null || requestJson.isEmpty()
                                            ? new JSONObject() : new JSONObject(requestJson);
                            String userName = options.optString("userName", "");
                            // userName is required; without it the launch fails without calling
                            // WeChat.
                            if (userName.isEmpty()) {
                                Log.e(TAG, "launchMiniProgram skipped: userName empty (gh_ required)");
                                callback.onLaunchMiniProgram(SHARE_FAIL);
                                return;
                            }
                            registerShareCallbackOnce();
                            // Set after the listener is registered and before the call, so the
                            // result is routed to onLaunchMiniProgram.
                            weixinPendingOp = WEIXIN_PENDING_OP_LAUNCH_MINI_PROGRAM;
                            try {
                                CWeiXin.getInstance()
                                        .LaunchMiniProgram(
                                                userName,
                                                options.optString("path", ""),
                                                options.optInt("miniProgramType", 0));
                            } catch (Throwable error) {
                                // Cleared so that a later share result is not sent to
                                // onLaunchMiniProgram.
                                weixinPendingOp = WEIXIN_PENDING_OP_NONE;
                                Log.e(TAG, "launch mini program failed", error);
                                callback.onLaunchMiniProgram(SHARE_FAIL);
                            }
                        } catch (Throwable error) {
                            Log.e(TAG, "launch mini program parse failed", error);
                            callback.onLaunchMiniProgram(SHARE_FAIL);
                        }
                    }
                },
                () -> callback.onLaunchMiniProgram(SHARE_FAIL));
    }

    // http(s) 图片会阻塞下载到缓存目录并返回本地文件绝对路径；其他路径原样返回。
    // 下载失败返回空串。
    private String prepareShareThumbPath(String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return "";
        }
        // Non-http strings, such as local paths, come back unchanged; whether the file exists is
        // not checked.
        if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
            return imageUrl;
        }
        try {
            // A new client is built for each call; with 10-second connect and read timeouts, the
            // worker can block for several seconds on a slow host.
            OkHttpClient client =
                    new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .build();
            Request request = new Request.Builder().url(imageUrl).build();
            try (Response response = client.newCall(request).execute()) {
                // A non-2xx status or a missing body yields "".
                if (!response.isSuccessful() || response.body() == null) {
                    return "";
                }
                File thumbDir = new File(activity.getCacheDir(), "share_thumb");
                if (!thumbDir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    thumbDir.mkdirs();
                }
                // The name comes from the URL's String.hashCode in hex, so the same URL always
                // maps to the same file, which is overwritten on each share instead of piling up.
                File thumbFile = new File(thumbDir, "wx_share_" + Integer.toHexString(imageUrl.hashCode()) + ".jpg");
                try (InputStream inputStream = response.body().byteStream();
                     FileOutputStream outputStream = new FileOutputStream(thumbFile)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    // read returns -1 at end of stream; a 20,000-byte image is copied in chunks of
                    // 8192, 8192 and 3616 bytes.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                }
                return thumbFile.getAbsolutePath();
            }
        } catch (Exception error) {
            Log.e(TAG, "share thumb download failed", error);
            return "";
        }
    }

    /**
     * Flattens top-level values to strings: {"level":5,"vip":true} becomes level -> "5" and vip ->
     * "true", and nested objects become their JSON text.
     */
    private Map<String, String> jsonToStringMap(String propertiesJson) {
        Map<String, String> result = new HashMap<>();
        if (propertiesJson == null || propertiesJson.isEmpty()) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(propertiesJson);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                result.put(key, value == null ? "" : String.valueOf(value));
            }
        } catch (Exception error) {
            Log.e(TAG, "ga properties parse failed", error);
        }
        return result;
    }
}
