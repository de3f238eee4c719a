package com.alritra.gamesdk.util;

import android.os.Build;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The common request parameters and the sign of a POST body.
 */
public class Http {

    /**
     * The parameters every request carries that don't change while the game runs.
     */
    public static HashMap<String, String> addStaticCommonParams() {
        SDKWrapper sdk = SDKWrapper.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", sdk.getAppId());
        params.put("clientId", sdk.getClientId());
        params.put("gameId", sdk.getGameId());
        params.put("packageName", sdk.getContext() == null ? "" : sdk.getContext().getPackageName());
        params.put("sdkVersion", SDKParamsBuilder.getSdkClientVersion());
        params.put("osName", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("deviceName", Build.MODEL);
        params.put("uuid_v4", CMacAddr2.getins().getUuid());
        return params;
    }

    /**
     * Adds the common parameters (static ones and the user id) to the map, keeping values it has.
     */
    public static HashMap<String, String> addCommonParames(HashMap<String, String> params) {
        HashMap<String, String> common = addStaticCommonParams();
        common.put("userId", SDKWrapper.getInstance().getUid());
        for (Map.Entry<String, String> entry : common.entrySet()) {
            if (!params.containsKey(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return params;
    }

    /**
     * The sign of the parameters: "k=v" pairs sorted by key, joined with "&amp;", DES-encoded
     * (AlriTraUtil), then MD5.
     */
    public static String createUrlEncryptCode(Bundle params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String key : params.keySet()) {
            sorted.put(key, params.getString(key));
        }
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (base.length() > 0) base.append("&");
            base.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return MD5Util.MD5(AlriTraUtil.desEncodeString(base.toString()));
    }
}
