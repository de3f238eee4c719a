/*
 * Plug-ins extend this and override only the steps they use; onActivityDestroy is not part of SDK,
 * so ThirdSDKManager reaches it only for SDKBase subclasses.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.thirdSDK.manager.SDKIdentifierSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;

/**
 * Base of the plug-ins: empty life-cycle steps, the configuration strings, and the registration of
 * an SDKIdentifier plug-in.
 */
public abstract class SDKBase implements SDK {

    @Override
    public void onAttachBaseContext(Context base, Application application) {
    }

    @Override
    public void onApplicationCreate(Application application) {
        // A subclass that overrides onApplicationCreate must call super, or an SDKIdentifier
        // plug-in never reaches injectCommonParams.
        if (this instanceof SDKIdentifier) {
            SDKIdentifierSDKs.get().regist((SDKIdentifier) this);
        }
    }

    @Override
    public void onActivityCreate(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityDestroy(Activity activity) {
    }

    protected String getString(String key) {
        // Reads through the manager's stored context, so it answers "" until the manager has one.
        return ThirdSDKManager.getString(key);
    }
}
