package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogout;
import com.alritra.pushbase.third.manager.SDKRegister;

/**
 * Registry of the plug-ins told of a logout, by name; the plug-ins register themselves in onApplicationCreate.
 */
public class LogoutSDKs extends SDKRegister<SDKLogout> {
    private static final LogoutSDKs INS = new LogoutSDKs();

    public static LogoutSDKs get() {
        return INS;
    }
}
