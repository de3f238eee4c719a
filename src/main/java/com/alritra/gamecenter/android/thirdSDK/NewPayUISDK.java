/*
 * Lifecycle plugin that installs the NewPayUI logic into PayUIManager. It registers in the
 * lifecycle list on application create and hands its NewPayUI to PayUIManager on each activity
 * create. The identifier methods return fixed values.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.NewPayUI;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.pay.ui.PayUIManager;

public class NewPayUISDK extends SDKBase implements SDKLife, SDKIdentifier {

    /**
     * One NewPayUI per SDK object. The same instance is passed to PayUIManager on every activity
     * create.
     */
    private final NewPayUI mUI;

    public NewPayUISDK() {
        mUI = new NewPayUI();
    }

    @Override
    public void onApplicationCreate(Application application) {
        // The base setup runs before this object joins the lifecycle list.
        super.onApplicationCreate(application);

        LifeSDKs.get().regist(this);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        super.onActivityCreate(activity);

        // It is installed on activity create, not application create, so PayUIManager gets this
        // logic only after the first activity exists.
        PayUIManager.getInstance().setNewPayUILogic(mUI);
    }

    @Override
    public String getSdkID() {
        return "new_pay_ui";
    }

    @Override
    public String getSdkRealVersion() {
        return "1";
    }

    @Override
    public int getSdkBusinessVersion() {
        return 2;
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
