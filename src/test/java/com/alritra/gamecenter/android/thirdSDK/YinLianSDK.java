package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.event.data.LoginEventData;

import java.util.ArrayList;
import java.util.List;

/**
 * A plug-in for the tests under a name the shell's client id gives ("yinlian") and the build
 * lacks: it records its life cycle and logs in as a login way does, with an sns id.
 */
public class YinLianSDK extends SDKBase implements SDKLogin {
    public static final List<String> steps = new ArrayList<>();
    public static String snsId = "yinlian:1";

    @Override
    public void onAttachBaseContext(Context base, Application application) {
        steps.add("attach");
    }

    @Override
    public void onApplicationCreate(Application application) {
        steps.add("create");
        LoginSDKs.get().regist("yinlian", this);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        steps.add("activity");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void login(LoginEventData.Login login) {
        SDKSnsLogin.getIns().snsLogin(snsId, null, new Bundle(), null, login);
    }

    @Override
    public void switchLogin(LoginEventData.Login login) {
        login(login);
    }
}
