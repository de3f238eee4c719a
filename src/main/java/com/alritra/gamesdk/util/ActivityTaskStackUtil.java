/*
 * Tracks the most recently resumed activity through lifecycle callbacks registered on the
 * Application. The activity is held only weakly, so this class never keeps it alive. resumed also
 * lets callers report a resume directly.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities (registered at application start) to know the one in the
 * foreground.
 */
public class ActivityTaskStackUtil {
    private static WeakReference<Activity> sForeground = new WeakReference<>(null);
    private static Application sApplication;

    public static synchronized void init(Application application) {
        // Calling init again with the same Application does nothing, so callbacks are not
        // registered twice. A different Application replaces sApplication and registers a further
        // set of callbacks.
        if (application == null || application == sApplication) {
            return;
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed(activity);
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

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the reference only when the destroyed activity is the tracked one;
                // another activity's destruction leaves the foreground unchanged.
                if (sForeground.get() == activity) {
                    sForeground = new WeakReference<>(null);
                }
            }
        });
    }

    /** Also told by SDKAPI.onActivityResume: an activity resumed before the SDK started. */
    public static void resumed(Activity activity) {
        // Each call replaces the reference, so the latest resume wins, whether it came from the
        // callbacks or from a direct call.
        sForeground = new WeakReference<>(activity);
    }

    /**
     * The last resumed activity that is still alive, or null.
     */
    public static Activity getForegroundActivity() {
        Activity activity = sForeground.get();
        // A finishing activity also counts as gone, since it is about to be destroyed even though
        // the reference is still set.
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
