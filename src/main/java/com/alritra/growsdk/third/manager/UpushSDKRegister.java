package com.alritra.growsdk.third.manager;

import com.alritra.growsdk.third.UpushSDK;
import com.alritra.pushbase.third.manager.SDKRegister;

/**
 * The phone makers' channels that U-Push registers after its own registration.
 */
public class UpushSDKRegister extends SDKRegister<UpushSDK> {

    private static final UpushSDKRegister ins = new UpushSDKRegister();

    public static UpushSDKRegister getInstance() {
        return ins;
    }
}
