package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.DouyinOpen;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LogoutSDKs;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;

/**
 * Login and logout are both registered under "douyinOpen". Each call is handed to one DouyinOpen
 * created with this object.
 */
public class DouyinOpenSDK implements SDKLogin, SDKLife, SDKLogout {
    private final DouyinOpen mDouyinOpen;

    public DouyinOpenSDK(){
        mDouyinOpen=new DouyinOpen();
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Douyin's China sign-in: the SDK's analytics stay with the domestic collector.
        GASDKMnanger.setIsINTERNATIONAL(false);
        LoginSDKs.get().regist("douyinOpen",this);
        LogoutSDKs.get().regist("douyinOpen",this);
        LifeSDKs.get().regist(this);
        mDouyinOpen.onAppCreate(application);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        mDouyinOpen.onActivityCreate(activity);
    }

    @Override
    public void login(LoginEventData.Login loginBean) {
        mDouyinOpen.login(loginBean);
    }

    @Override
    public void logout() {
        mDouyinOpen.logout();
    }

    /**
     * switchLogin does nothing for this channel, and neither do the lifecycle hooks below.
     */
    @Override
    public void switchLogin(LoginEventData.Login loginBean) {

    }

    @Override
    public void onActivityResult(GameEventData.ActivityResult bean) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onAttachBaseContext(Context context, Application application) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
