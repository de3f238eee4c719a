/*
 * Builds the parameter set attached to each analytics event. Each ParamsBuilder from newInstance
 * starts with a session id that stays fixed while this class is loaded, then the current order and
 * login track ids, then a snapshot of the shared common parameters. Track ids and common
 * parameters are process-wide static state that callers may change at any time, and each new
 * builder sees only the values set before it was created.
 */
package com.alritra.gamesdk.log.gasdk;

import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SDKParamsBuilder {

    private final static String sdk_c_framework = "hall37";
    private final static String sdk_c_version = "v2.0.491.20261111_release";
    /*
     * 记录全局session id
     */
    private final static String current_sessionId = UUID.randomUUID().toString();
    private static String current_login_trackId;
    private static String current_order_trackId;

    /**
     * Every read and write here synchronizes on this map, because HashMap does not handle
     * concurrent access by itself.
     */
    private final static Map<String,String> gaCommonParams = new HashMap<>();

    private SDKParamsBuilder() {
    }

    /**
     * 初始化一个动态参数
     *
     * */
    public static ParamsBuilder newInstance() {
        ParamsBuilder paramsBuilder = ParamsBuilder.newInstance();
        // An unset track id is sent as an empty string rather than null, so both track keys are
        // always present.
        paramsBuilder.append("sdk_session_id", current_sessionId)
                .append("sdk_order_track_id", current_order_trackId == null? "":current_order_trackId)
                .append("sdk_login_track_id", current_login_trackId == null? "":current_login_trackId);
        Map<String,String> copy;
        synchronized (gaCommonParams) {
            // The map is copied under the lock and appended outside it, so the lock is held
            // briefly and iteration never meets a map another thread is changing.
            copy = new HashMap<>(gaCommonParams);
        }
        for (Map.Entry<String,String> entry :copy.entrySet()) {
            paramsBuilder.append(entry.getKey(),entry.getValue());
        }
        return paramsBuilder;
    }

    public static void addGACommonParams(String key,String value){
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            return;
        synchronized (gaCommonParams) {
            gaCommonParams.put(key,value);
        }
    }
    public static void addGACommonParams(HashMap<String,String> source){
        synchronized (gaCommonParams) {
            // Unlike the single-pair form, entries are copied as they are, with no check for empty
            // keys or values.
            gaCommonParams.putAll(source);
        }
    }
    /**
     * 更新全局的login track id
     *
     * @param trackId login track id
     */
    public static void setLoginTrackId(String trackId) {
        // Empty input is ignored, so once an id is set this method cannot clear it.
        if (TextUtils.isEmpty(trackId))
            return;

        current_login_trackId = trackId;
    }

    /**
     * 更新全局的order track id
     *
     * @param trackId order track id
     */
    public static void setOrderTrackId(String trackId) {
        if (TextUtils.isEmpty(trackId))
            return;

        current_order_trackId = trackId;
    }

    public static String getLoginTrackId() {
        return current_login_trackId;
    }

    public static String getOrderTrackId() {
        return current_order_trackId;
    }

    /**
     * Returns the session id, not a login or order track id.
     */
    public static String getTrackId() {
        return current_sessionId;
    }

    public static String getSdkFramework() {
        return sdk_c_framework;
    }

    public static String getSdkClientVersion() {
        return sdk_c_version;
    }
}
