package com.calrivik.log.manager;

import android.content.Context;

import com.calrivik.log.GASDKAPI;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the trackers of every project, keyed by project id, for both factories.
 */
public class GASDKManager {

    private static final GASDKManager sInstance = new GASDKManager();

    private final Map<String, GASDKAPI> gasdkContainer = Collections.synchronizedMap(new HashMap<>());
    private volatile Context context;

    private GASDKManager() {
    }

    public static GASDKManager getInstance() {
        return sInstance;
    }

    public Map<String, GASDKAPI> getGasdkContainer() {
        return gasdkContainer;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The size the stored events may take: the largest limit of the trackers, since they share one
     * database; 0 (no limit) before any tracker exists.
     */
    public long getMaxCacheSize() {
        long max = 0;
        synchronized (gasdkContainer) {
            for (GASDKAPI gasdk : gasdkContainer.values()) {
                max = Math.max(max, gasdk.getMaxCacheSize());
            }
        }
        return max;
    }
}
