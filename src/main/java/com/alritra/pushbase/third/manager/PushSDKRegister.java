package com.alritra.pushbase.third.manager;

import com.alritra.pushbase.third.PushSDK;

/**
 * The push channels, each registered under its name by the channel itself.
 */
public class PushSDKRegister extends SDKRegister<PushSDK> {

    private static final PushSDKRegister ins = new PushSDKRegister();

    public static PushSDKRegister getInstance() {
        return ins;
    }
}
