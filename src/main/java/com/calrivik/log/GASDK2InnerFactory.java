/*
 * Keeps one GASDKAPI per project id in the container map obtained from GASDKManager. Creation and
 * lookup both lock the class. New instances are switched to SDK mode so that they write their own
 * project and client ids into every event. A lookup for an unknown id falls back to an empty
 * implementation.
 */
package com.calrivik.log;

import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.logapi.IGASDK;
import com.calrivik.log.manager.GASDKManager;

import java.util.Map;

public class GASDK2InnerFactory {

    /**
     * Filled once by the static initialiser from GASDKManager's container, and keyed by project
     * id.
     */
    public static final Map<String, GASDKAPI> sdkInstanceMap;

    static {
        sdkInstanceMap = GASDKManager.getInstance().getGasdkContainer();
    }

    private GASDK2InnerFactory() {
        throw new RuntimeException(getClass().getSimpleName() + " should not be instantiated");
    }

    /**
     * Returns the GASDKAPI registered for the configuration's project id, creating it in SDK mode if absent.
     */
    public static IGASDK createGASDK(GAConfiguration config) {
        // Locking on the class makes the get-then-put atomic, so two threads creating the same
        // project id end up sharing one instance.
        synchronized (GASDK2InnerFactory.class) {
            GASDKAPI rs;
            GASDKManager.getInstance().setContext(config.getContext());
            String tag = config.getProjectId();
            Map<String, GASDKAPI> instanceMap = GASDK2InnerFactory.sdkInstanceMap;
            rs = instanceMap.get(config.getProjectId());
            if (rs == null) {
                rs = new GASDKAPI(config.getContext().getApplicationContext(), config);
                // Must follow construction: SDK mode writes this configuration's project and
                // client ids into the instance's base template, and later events copy them from
                // there.
                rs.isSDK(true);
                instanceMap.put(tag, rs);
            }
            return rs;
        }
    }

    /**
     * get used GASDKAPI object
     */
    public static IGASDK getGASDK(String projectId) {
        synchronized (GASDK2InnerFactory.class) {
            GASDKAPI rs = sdkInstanceMap.get(projectId);
            if (rs == null) {
                // The empty implementation is built anew on each call and never stored, so a later
                // createGASDK for this id still registers a real instance.
                rs = new GASDKAPIEmptyImplementation();
            }
            return rs;
        }
    }

}
