/*
 * Stand-in for the TapTap SDK (tap-core; not served here): the user id and purchase events, kept
 * in order in a queue for upload, as the SDK keeps them with no network (queued() shows them).
 * Before TapTapSdk.init nothing is taken.
 */
package com.taptap.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TapTapEvent {
    public static final TapTapEvent INSTANCE = new TapTapEvent();
    private static final List<JSONObject> queue = new ArrayList<>();
    private static String userId;

    public String getDeviceId() {
        synchronized (TapTapSdk.class) {
            return TapTapSdk.deviceId;
        }
    }

    public static void setUserId(String id, JSONObject properties) {
        synchronized (TapTapSdk.class) {
            if (TapTapSdk.options != null) {
                userId = id;
                queue(new JSONObject(), "user_login", properties);
            }
        }
    }

    public static void logPurchasedEvent(TapTapPurchasedEvent event) {
        synchronized (TapTapSdk.class) {
            if (TapTapSdk.options != null) {
                try {
                    queue(new JSONObject().put("order_id", event.orderId).put("product", event.productName)
                            .put("amount", event.amount).put("currency", event.currencyType)
                            .put("payment", event.paymentMethod), "purchase", event.properties);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }

    /** The events waiting for upload, oldest first. */
    public static List<JSONObject> queued() {
        synchronized (TapTapSdk.class) {
            return new ArrayList<>(queue);
        }
    }

    private static void queue(JSONObject event, String name, JSONObject properties) {
        try {
            queue.add(event.put("event", name).put("user_id", userId).put("device_id", TapTapSdk.deviceId)
                    .put("client_id", TapTapSdk.options.clientId).put("properties", properties));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
