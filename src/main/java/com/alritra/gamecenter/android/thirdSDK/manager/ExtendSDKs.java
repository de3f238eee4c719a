package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.pushbase.third.manager.SDKRegister;

/**
 * Registry of the plug-ins that take commands, by name; the plug-ins register themselves in onApplicationCreate.
 */
public class ExtendSDKs extends SDKRegister<SDKExtend> {
    private static final ExtendSDKs INS = new ExtendSDKs();

    public static ExtendSDKs get() {
        return INS;
    }
}
