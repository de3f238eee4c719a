package com.alritra.growsdk.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alritra.pushbase.callback.IPushMessageCallback;
import com.alritra.pushbase.params.PushEnum;
import com.alritra.pushbase.params.PushParams;
import com.alritra.pushbase.third.PushSDK;
import com.alritra.pushbase.third.manager.PushSDKRegister;

/**
 * The U-Push channel as a push plug-in: SDKManager loads it by the name the manifest declares, and
 * it drives the UPush singleton. UPush starts (onCreate) with the app's start activity once the
 * game has given its PushParams, whichever of the two comes last.
 */
public class UmengPushSDK implements PushSDK, Application.ActivityLifecycleCallbacks {
    private Activity startActivity;
    private boolean registered;

    @Override
    public void onApplicationCreate(Application application) {
        UPush.getIns().onApplicationCreate(application);
        PushSDKRegister.getInstance().regist(PushEnum.UPUSH.getType(), this);
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void regist(Context context, PushParams params) {
        UPush.getIns().regist(context, params);
        registered = true;
        if (startActivity != null) {
            UPush.getIns().onCreate(startActivity);
        }
    }

    @Override
    public void setUserId(String userId) {
        UPush.getIns().setUserId(userId);
    }

    @Override
    public void setMessageHanlder(IPushMessageCallback callback) {
        UPush.getIns().setMessageHandler(callback);
    }

    /**
     * The start activity is the one opened with the launcher's intent, as PushActivity opens it.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            startActivity = activity;
            if (registered) {
                UPush.getIns().onCreate(activity);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == startActivity) {
            startActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
