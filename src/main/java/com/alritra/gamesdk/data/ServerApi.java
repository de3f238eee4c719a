package com.alritra.gamesdk.data;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;

import org.json.JSONObject;

import java.util.Map;

import rx.Observable;

/**
 * Requests to the SDK server at the address SDKWrapper names: refreshApi takes the address anew
 * (after init or updateServer).
 */
public abstract class ServerApi {
    private String server;

    public synchronized void refreshApi() {
        server = SDKWrapper.getInstance().getServer();
    }

    /**
     * A signed GET of the path on the io scheduler, answered on the main thread; the extra
     * parameters don't replace the ones given.
     */
    protected Observable<JSONObject> get(String path, Bundle params, Map<String, String> extra) {
        String base;
        synchronized (this) {
            if (server == null) refreshApi();
            base = server;
        }
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                if (!params.containsKey(entry.getKey())) params.putString(entry.getKey(), entry.getValue());
            }
        }
        return ApiHelper.getInstance().signedGet(base + path, params);
    }
}
