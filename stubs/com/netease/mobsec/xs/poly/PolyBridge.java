/*
 * Stand-in for the device SDK's native token engine (com.netease.mobsec.xs.poly.PolyBridge), which
 * can't be had here. It collects and encrypts nothing: the payload is the plain JSON of what it is
 * given, and a server answer is handed back as it came.
 */
package com.netease.mobsec.xs.poly;

import android.content.Context;
import android.content.res.AssetManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class PolyBridge {
    // Starts the engine.
    public static boolean e6615a3e4d79(Context context, AssetManager assets) {
        return context != null;
    }

    // Payload of a device-info request.
    public static byte[] aec4f0df9b92(Context context, String product, String salt, String content, String extra) {
        return payload(product, salt, content, extra).toString().getBytes(StandardCharsets.UTF_8);
    }

    // Payload of a token request.
    public static byte[] aec4f0df9b91(Context context, String product, String salt, String content, String extra,
                                      boolean collectWifiInfo, boolean collectLocationInfo, boolean collectCallState) {
        try {
            return payload(product, salt, content, extra).put("wifi", collectWifiInfo).put("location", collectLocationInfo)
                    .put("callState", collectCallState).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }

    // Token from the server's data.
    public static String wwy66f7bc987(Context context, String json) {
        return json;
    }

    static JSONObject payload(String product, String salt, String content, String extra) {
        JSONObject object = new JSONObject();
        try {
            object.put("deviceId", product).put("token", salt).put("appId", content).put("channel", extra);
        } catch (JSONException e) {
            // put only fails on non-finite numbers
        }
        return object;
    }
}
