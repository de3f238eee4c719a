/*
 * Hooks the application-create step of the lifecycle. It registers itself with LifeSDKs and then
 * forwards the Application to a TaptapAction instance; every other lifecycle callback is empty.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.TaptapAction;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamesdk.event.data.GameEventData;

/**
 * taptap 调用初始化
 */
public class TaptapActionSDK implements SDKLife {
    /**
     * Created along with this object, so the application-create call always goes to the same
     * TaptapAction instance.
     */
    private final TaptapAction mTaptapAction = new TaptapAction();

    @Override
    public void onApplicationCreate(Application application) {
        // Registration comes before forwarding, so this object is already in LifeSDKs when
        // TaptapAction starts its work.
        LifeSDKs.get().regist(this);
        mTaptapAction.onApplicationCreate(application);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onAttachBaseContext(Context base, Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onActivityResult(GameEventData.ActivityResult result) {

    }
}
