package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.pushbase.third.manager.SDKRegister;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the login ways, by login type; the plug-ins register themselves in
 * onApplicationCreate.
 */
public class LoginSDKs extends SDKRegister<SDKLogin> {
    private static final LoginSDKs INS = new LoginSDKs();
    private final List<String> names = new ArrayList<>();

    public static LoginSDKs get() {
        return INS;
    }

    @Override
    public synchronized void regist(String name, SDKLogin sdk) {
        super.regist(name, sdk);
        if (!names.contains(name)) {
            names.add(name);
        }
    }

    /**
     * The login types registered, in registration order.
     */
    public synchronized List<String> getNames() {
        return new ArrayList<>(names);
    }
}
