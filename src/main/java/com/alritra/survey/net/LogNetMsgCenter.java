/*
 * Holds one tracker, created in init from the game's project id and the config's clientId and
 * gameId. It also holds a map of common parameters sent with every event; reportLog appends the
 * common map and then the event's own params. setMqttInfo and setDeviceId may be called before
 * init, and their values still go out with later events.
 */
package com.alritra.survey.net;

import android.app.Application;

import com.alritra.survey.SurveyManager;
import com.calrivik.log.GASDK2InnerFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.logapi.IGASDK;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The survey SDK's own logs (events "sdk_c_..."), sent as analytics events of the game's project
 * with the ids of the service's config and the device. Nothing is sent before init.
 */
public class LogNetMsgCenter {
    private static final LogNetMsgCenter ins = new LogNetMsgCenter();
    /**
     * Null values become "" before they go in, because a ConcurrentHashMap refuses null values; a
     * null "gameId" is stored as "sdk_gameId" with the value "".
     */
    private final Map<String, String> common = new ConcurrentHashMap<>();
    private volatile IGASDK gasdk;

    public static LogNetMsgCenter getIns() {
        return ins;
    }

    public void init(SurveyManager manager, Application application, BaseUrl logBaseUrl, String trackId) {
        Map<String, String> ids = manager.getSurveyConfig().getMqttConfig();
        gasdk = GASDK2InnerFactory.createGASDK(new GAConfiguration.Builder()
                .withContext(application)
                .withBaseUrl(logBaseUrl)
                .withProjectId(trackId)
                .withClientId(ids.get("clientId"))
                .withGameId(ids.get("gameId"))
                .build());
    }

    public void setMqttInfo(Map<String, String> mqttConfig) {
        for (Map.Entry<String, String> id : mqttConfig.entrySet()) {
            common.put("sdk_" + id.getKey(), id.getValue() == null ? "" : id.getValue());
        }
    }

    public void setUserId(String userId) {
        if (gasdk != null) {
            gasdk.setUserId(userId);
        }
    }

    public void setDeviceId(String deviceId) {
        common.put("sdk_device_id", deviceId == null ? "" : deviceId);
    }

    public void reportLog(String event, Map<String, String> params) {
        // Read once, so the null check and the call see the same tracker.
        IGASDK ga = gasdk;
        if (ga != null) {
            ga.track(event, ParamsBuilder.newInstance().append(common).append(params));
        }
    }
}
