package com.alritra.survey.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alritra.survey.message.MessagingManager;

/**
 * Keeps the survey's push channel up while the game is in use: each time the app comes back to
 * the foreground it has the channel connect again if it is down, which also covers a first
 * connection that failed (the MQTT client retries by itself only a connection it once had).
 */
public class MqttWatchDog implements Application.ActivityLifecycleCallbacks {
    private static final MqttWatchDog ins = new MqttWatchDog();
    private Application application;
    private boolean enable;
    private int started;
    private volatile MessagingManager watched;

    public static MqttWatchDog getIns() {
        return ins;
    }

    public void init(Activity activity, boolean enable) {
        this.enable = enable;
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void watch(MessagingManager messagingManager) {
        watched = messagingManager;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        MessagingManager messagingManager = watched;
        if (started++ == 0 && enable && messagingManager != null) {
            messagingManager.reconnect();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started = Math.max(0, started - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
