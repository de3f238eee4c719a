/*
 * Reports a push channel's token to the server and tracks the outcome as analytics events. Each
 * report merges the common fields rebuilt by generateBaseParams with the token, channel type,
 * permission flag, an optional device id and caller extras. It posts them form-encoded through
 * GWHttp and tracks client_push_token_start, followed by a success or fail event. reportToken runs
 * this work on the calling thread without a device id; reportTokenWithDeviceId waits for the
 * device id callback and runs it on a new thread.
 */
package com.alritra.pushbase.network;

import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.alritra.component.device.DeviceInfo;
import com.alritra.component.listener.UniqueIdListener;
import com.alritra.pushbase.manager.SDKManager;
import com.alritra.pushbase.params.PushEnum;
import com.alritra.pushbase.params.PushParams;
import com.alritra.pushbase.params.ReportKey;
import com.alritra.pushbase.util.LogUtils;
import com.alritra.pushbase.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportPushToken {


    /**
     * Shared between reports and rewritten in full by every generateBaseParams call; each report
     * works on a copy taken under the same lock.
     */
    private Map<String, String> baseParams;
    private PushParams pushParams;
    private final SDKManager sdkManager;

    /**
     * Holder idiom: the single instance is created the first time getIns is called, and class
     * loading makes that creation happen only once.
     */
    private static class Holder {
        private static final ReportPushToken ins = new ReportPushToken();
    }

    private ReportPushToken() {
        baseParams = new HashMap<>();
        pushParams = SDKManager.getInstance().getPushParams();
        sdkManager = SDKManager.getInstance();
    }

    public static ReportPushToken getIns() {
        return Holder.ins;
    }

    /**
     * 上报token
     *
     * @param token
     */
    public void reportToken(String token, PushEnum push, Map<String, String> extra) {

        // The sdk_indet_status tracked for this report is "unavailable", and no deviceId field is
        // sent.
        doReportToken(push, token, null, extra, false);
    }


    /**
     * deviceid上报 token
     *
     * @param token
     */
    public void reportTokenWithDeviceId(final String token, final PushEnum push, final Map<String, String> extra) {
        // The report starts only when onDeviceId fires, because the GAID and OAID callbacks do
        // nothing. The request then runs on its own thread, so the network call leaves the
        // callback's thread free.
        DeviceInfo.getInstance().getDeviceId(new UniqueIdListener() {
            @Override
            public void onDeviceId(String deviceId) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doReportToken(push, token, deviceId, extra, true);
                    }
                }).start();

            }

            @Override
            public void onGAID(boolean isLimitAdTrackingEnabled, String id) {

            }

            @Override
            public void onOAIDAvalid(boolean oaidAvalid, String oaid, String vaid, String aaid) {
            }
        });

    }

    private void doReportToken(final PushEnum push, String token, String deviceId, Map<String, String> extra, boolean isAvailable) {
        final Map<String, String> reportParams;
        // Rebuilding and copying under one lock keeps a concurrent report from changing the map
        // while it is copied; later puts go to the copy only.
        synchronized (this) {
            generateBaseParams();
            reportParams = new HashMap<>(baseParams);
        }
        reportParams.put(ReportKey.PUSH_TOKEN_TYPE, push.getType());
        reportParams.put(ReportKey.PUSH_TOKEN_TOKEN, token);
        reportParams.put(ReportKey.PUSH_TOKEN_PERMISSION, Util.getPushPermissionStatus(SDKManager.getInstance().getmContext()) ? "1" : "2");
        if (deviceId != null) {
            reportParams.put(ReportKey.PUSH_DEVICE_ID, deviceId);
        }
        // Applied last, so an extra entry with the same key, such as "token", replaces the value
        // set above.
        reportParams.putAll(extra);
        final String indetStatus = isAvailable ? "available" : "unavailable";

        try {
            sendGAMasssage("client_push_token_start", push, token,
                    SDKManager.getInstance().getPushParamsBuilder()
                            .append("sdk_indet_status", indetStatus)
            );


            GWHttp gwrHttp = GWHttp.connect(push.getTokenUrl() + "/api/push/ga/report_data.json")
                    .setMethod("post")
                    .setData(reportParams)
                    .execute();
            String body = gwrHttp.getBody();
            LogUtils.d("Push,reportToken result:" + body);
            // optInt returns 0 when "code" is missing, so a body of "{}" counts as success. A body
            // that is not JSON throws and is tracked as a fail carrying the parse message. A null
            // body, which getBody returns on read errors, is tracked as "response error".
            if (!TextUtils.isEmpty(body)) {
                JSONObject json = new JSONObject(body);
                if (json.optInt("code") == 0) {
                    sendGAMasssage("client_push_token_success", push, token,
                            SDKManager.getInstance().getPushParamsBuilder().append("sdk_indet_status", indetStatus));
                } else {
                    sendGAMasssage("client_push_token_fail", push, token,
                            SDKManager.getInstance().getPushParamsBuilder()
                                    .append("push_token_errmsg", json.optString("error"))
                                    .append("sdk_indet_status", indetStatus));
                }

            } else {
                sendGAMasssage("client_push_token_fail", push, token,
                        SDKManager.getInstance().getPushParamsBuilder()
                                .append("push_token_errmsg", "response error")
                                .append("sdk_indet_status", indetStatus)
                );

            }
        } catch (Exception e) {
            sendGAMasssage("client_push_token_fail", push, token,
                    SDKManager.getInstance().getPushParamsBuilder()
                            .append("push_token_errmsg", e.getMessage())
                            .append("sdk_indet_status", indetStatus));
            LogUtils.d("Push,reportToken fail:" + e.getMessage());
        }

    }


    /**
     * Reads the user id and session id anew on each call, so every report carries their current
     * values; the other project fields come from the PushParams object fetched at construction.
     */
    public synchronized void generateBaseParams() {
        baseParams.put(ReportKey.PUSH_TOKEN_PROJECT_ID, pushParams.getProjectId());
        baseParams.put(ReportKey.PUSH_TOKEN_PRODUCT_ID, pushParams.getGameId());
        baseParams.put(ReportKey.PUSH_TOKEN_APP_ID, pushParams.getAppId());
        baseParams.put(ReportKey.PUSH_TOKEN_CLIENT_ID, pushParams.getClientId());
        baseParams.put(ReportKey.PUSH_TOKEN_CLOUD_ID, pushParams.getCloudId());
        baseParams.put(ReportKey.PUSH_TOKEN_USER_ID, sdkManager.getUserId());
        baseParams.put(ReportKey.PUSH_TOKEN_OS_NAME, "Android");
        baseParams.put(ReportKey.PUSH_TOKEN_LANGUAGE, Util.getLanguage());
        baseParams.put(ReportKey.PUSH_TOKEN_TIMEZONE, Util.getCurrentTimeZone());
        baseParams.put(ReportKey.PUSH_TOKEN_PACKAGE, sdkManager.getmContext().getPackageName()); //打包信息
        baseParams.put(ReportKey.PUSH_BASE_VERSION, "1.0.21_20251110-RELEASE");
        baseParams.put(ReportKey.PUSH_SDK_SESSION_ID, SDKManager.pushSessionId);
    }

    /**
     * Adds the channel type and token to the builder before tracking; a null builder is replaced
     * by a new one from SDKManager.
     */
    private void sendGAMasssage(String eventName, PushEnum push, String token, ParamsBuilder builder) {
        if (builder == null) {
            builder = SDKManager.getInstance().getPushParamsBuilder();
        }
        builder.append("push_type", push.getType());
        builder.append("push_channel_token", token);
        SDKManager.getInstance().getGasdk().track(eventName, builder);
    }

}
