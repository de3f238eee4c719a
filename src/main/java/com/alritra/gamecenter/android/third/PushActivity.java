/*
 * Records the pushed message body with UPush, then starts this app's launcher intent. Exceptions
 * are caught both in onMessage and in startApp, and startApp finishes the activity on success and
 * on failure alike.
 */
package com.alritra.gamecenter.android.third;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alritra.growsdk.third.UPush;
import com.alritra.pushbase.util.LogUtils;
import com.umeng.message.UmengNotifyClickActivity;

/**
 * 点击友盟推送通知后，记录消息内容并拉起应用的启动页
 */
public class PushActivity extends UmengNotifyClickActivity {

    /**
     * Logs under UPush's class name rather than this class's name.
     */
    private static String TAG = UPush.class.getName();

    @Override
    public void onMessage(Intent intent) {
        // super runs first, so the base notification-click handling still happens before the app
        // is launched.
        super.onMessage(intent);
        try {
            startApp(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, " onMessage catch ");
        }
    }

    public void startApp(Intent intent) {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // startActivity then throws, and the catch below still finishes the activity.
            Intent resultIntent = packageManager.getLaunchIntentForPackage(info.applicationInfo.packageName);
            // The body is stored before startActivity so the launched app can read it; it is null
            // if the extra is absent.
            String reMsg = intent.getStringExtra("body");
            UPush.getIns().setActivtyStartMsg(reMsg);
            startActivity(resultIntent);
            finishActivity();
        } catch (Exception e) {
            finishActivity();
            e.printStackTrace();
        }

    }

    private void finishActivity(){
        finish();
    }

}
