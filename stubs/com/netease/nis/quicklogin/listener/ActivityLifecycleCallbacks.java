/*
 * Stand-in for the YiDun QuickLogin SDK (not served): the auth page's life cycle callbacks. The
 * stand-in's page is no activity, so it calls none of them.
 */
package com.netease.nis.quicklogin.listener;

import android.app.Activity;

public interface ActivityLifecycleCallbacks {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
