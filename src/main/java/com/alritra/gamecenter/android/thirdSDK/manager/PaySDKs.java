package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.pushbase.third.manager.SDKRegister;

/**
 * Registry of the pay ways, by pay type; the plug-ins register themselves in onApplicationCreate.
 */
public class PaySDKs extends SDKRegister<SDKPayImpl> {
    private static final PaySDKs INS = new PaySDKs();

    public static PaySDKs get() {
        return INS;
    }
}
