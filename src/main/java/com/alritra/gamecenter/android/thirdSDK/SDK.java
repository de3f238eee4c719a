package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A plug-in that ThirdSDKManager loads by class name and drives through the app's life cycle.
 */
public interface SDK {
    void onAttachBaseContext(Context base, Application application);

    void onApplicationCreate(Application application);

    void onActivityCreate(Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}
