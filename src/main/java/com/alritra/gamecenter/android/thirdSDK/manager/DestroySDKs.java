package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;
import com.alritra.pushbase.third.manager.SDKRegister;

/**
 * Registry of the plug-ins told when the game exits, by name; the plug-ins register themselves in onApplicationCreate.
 */
public class DestroySDKs extends SDKRegister<SDKDestroy> {
    private static final DestroySDKs INS = new DestroySDKs();

    public static DestroySDKs get() {
        return INS;
    }
}
