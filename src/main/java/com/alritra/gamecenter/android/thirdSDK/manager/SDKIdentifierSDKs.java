/*
 * Collects SDKIdentifier plug-ins in registration order, without duplicates, and turns each one
 * into a single parameter set in both the request and the analytics common parameters.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKIdentifier;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-ins that name themselves (SDKBase registers them); injectCommonParams puts their ids and
 * versions into the request and analytics common parameters.
 */
public class SDKIdentifierSDKs {
    private static final SDKIdentifierSDKs INS = new SDKIdentifierSDKs();
    private final List<SDKIdentifier> sdks = new ArrayList<>();

    public static SDKIdentifierSDKs get() {
        return INS;
    }

    public synchronized void regist(SDKIdentifier sdk) {
        if (!sdks.contains(sdk)) {
            sdks.add(sdk);
        }
    }

    /**
     * Only plug-ins registered before this call are included, so it belongs after
     * onApplicationCreate has reached the plug-ins.
     */
    public synchronized void injectCommonParams() {
        for (SDKIdentifier sdk : sdks) {
            String prefix = "sdk_" + sdk.getSdkID();
            // For id "x", real version "2.1" and business version 3, both sets get sdk_x_version =
            // "2.1_3".
            String version = sdk.getSdkRealVersion() + "_" + sdk.getSdkBusinessVersion();
            SDKWrapper.getInstance().addCommonParams(prefix + "_version", version);
            SDKParamsBuilder.addGACommonParams(prefix + "_version", version);
        }
    }
}
