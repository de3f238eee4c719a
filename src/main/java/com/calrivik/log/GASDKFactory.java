/*
 * Creates or looks up the GASDKAPI for a project id in the container map from GASDKManager, under
 * a class lock, and falls back to an empty implementation for unknown ids. Every createGASDK call
 * also replaces the static config, which GASDKAPI reads to fill empty project and client ids and
 * to add the proj_ ids to events.
 */
package com.calrivik.log;

import android.app.Application;

import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.logapi.IGASDK;
import com.calrivik.log.manager.GASDKManager;

import java.util.Map;

public class GASDKFactory {

    /**
     * Overwritten on every createGASDK call, even when an existing instance is returned, so it
     * holds the last configuration passed.
     */
    public static GAConfiguration config;
    public static final Map<String, GASDKAPI> instanceMap;

    static {
        instanceMap = GASDKManager.getInstance().getGasdkContainer();
    }

    private GASDKFactory() {
        throw new RuntimeException(getClass().getSimpleName() + " should not be instantiated");
    }

    /**
     * Does nothing; instances are made only through createGASDK.
     */
    public static void onApplicationCreate(Application application) {

    }

    /**
     * Returns the GASDKAPI registered for the configuration's project id, creating it if absent.
     */
    public static IGASDK createGASDK(GAConfiguration config) {
        synchronized (GASDKFactory.class) {
            GASDKAPI rs;
            GASDKManager.getInstance().setContext(config.getContext());
            GASDKFactory.config = config;
            String tag = config.getProjectId();
            Map<String, GASDKAPI> instanceMap = GASDKFactory.instanceMap;
            rs = instanceMap.get(config.getProjectId());
            if (rs == null) {
                rs = new GASDKAPI(config.getContext().getApplicationContext(), config);
                // Not switched to SDK mode, so the instance stores empty ids in its base template
                // and fills them from config when building each event.
                instanceMap.put(tag, rs);
            }
            return rs;
        }
    }


    /**
     * get used GASDKAPI object
     */
    public static IGASDK getGASDK(String tag) {
        synchronized (GASDKFactory.class) {
            GASDKAPI rs = instanceMap.get(tag);
            if (rs == null) {
                rs = new GASDKAPIEmptyImplementation();
            }
            return rs;
        }
    }
}
