/*
 * Stand-in for the TapTap SDK (tap-core; not served here). init works as the SDK does with no
 * network: it takes the options, makes the device id and tells the init callbacks (also those
 * added later) that it is ready; events then wait in TapTapEvent's queue for an upload that never
 * comes here.
 */
package com.taptap.sdk.core;

import android.content.Context;

import com.taptap.sdk.initializer.api.TapInitCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TapTapSdk {
    private static final List<TapInitCallback> callbacks = new ArrayList<>();
    static TapTapSdkOptions options;
    static String deviceId;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        List<TapInitCallback> waiting;
        synchronized (TapTapSdk.class) {
            options = sdkOptions;
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
            waiting = new ArrayList<>(callbacks);
        }
        for (TapInitCallback callback : waiting) {
            callback.onInitSuccess();
        }
    }

    public static void addInitCallback(TapInitCallback callback) {
        boolean ready;
        synchronized (TapTapSdk.class) {
            callbacks.add(callback);
            ready = options != null;
        }
        if (ready) {
            callback.onInitSuccess();
        }
    }

    public static synchronized void removeInitCallback(TapInitCallback callback) {
        callbacks.remove(callback);
    }
}
