/*
 * Fetches the SDK settings from the server and serves them by key to any thread. load sends a
 * signed GET to the server SDKWrapper names at that moment, on the io scheduler, and merges each
 * key of result.config into a shared map. getValue reads that map, so until an answer arrives, or
 * if the fetch fails, every lookup gives the caller's default. Both sides lock this same instance.
 */
package com.alritra.gamesdk.config;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The SDK settings the server gives (open/v4/config/getSdkConfig: result {code, config {k: v}}),
 * fetched at init.
 */
public class ServerConfigManager {
    private static final ServerConfigManager INS = new ServerConfigManager();
    private final HashMap<String, String> values = new HashMap<>();

    public static ServerConfigManager getInstance() {
        return INS;
    }

    public synchronized String getValue(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    public void load() {
        ApiHelper.getInstance().get(SDKWrapper.getInstance().getServer() + "open/v4/config/getSdkConfig", new Bundle(), true, null)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch is only logged; the map keeps whatever it held, so
                        // callers keep getting their defaults.
                        SDKLog.w("ServerConfigManager", "no server config: " + e);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        JSONObject result = json.optJSONObject("result");
                        JSONObject config = result == null ? null : result.optJSONObject("config");
                        // An answer without result or without result.config leaves the map
                        // unchanged.
                        if (config == null) {
                            return;
                        }
                        // Locks the manager itself, the same monitor the synchronized getValue
                        // takes, so a reader never sees the map halfway through a merge.
                        synchronized (ServerConfigManager.this) {
                            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                // Keys are merged, not replaced, so a key missing from a later
                                // answer keeps its earlier value; a non-string value is stored in
                                // its string form, e.g. 3 becomes "3".
                                values.put(key, config.optString(key));
                            }
                        }
                    }
                });
    }
}
