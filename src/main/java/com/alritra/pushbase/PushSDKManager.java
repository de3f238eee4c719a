/*
 * Exposes the push SDK as a lazily created singleton whose methods check their input and then
 * delegate to SDKManager. init and setMessageHanlder log and return on null input, while setUserId
 * and applicationCreate log empty or null input but still forward it. The four notification
 * methods look up the SDKLocalPush loaded during applicationCreate and do nothing, or return null,
 * when none was loaded, so they depend on applicationCreate having run first.
 */
package com.alritra.pushbase;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alritra.pushbase.callback.IPushMessageCallback;
import com.alritra.pushbase.manager.SDKManager;
import com.alritra.pushbase.params.PushParams;
import com.alritra.pushbase.third.SDKLocalPush;
import com.alritra.pushbase.util.LogUtils;

public class PushSDKManager extends PushImp {

    /**
     * Returns the interface type rather than the concrete class; the Holder class builds the
     * instance on first access, and JVM class initialization makes that thread-safe.
     */
    public static PushInterface getInstance() {
        return Holder.ins;
    }

    /**
     * Private, so Holder is the only place an instance is created.
     */
    private PushSDKManager() {
    }


    @Override
    public void init(Context context, PushParams paramsBuilder) {
        if (context == null) {
            LogUtils.e("The context you set is null. Please check context ");
            return;
        }
        if (paramsBuilder == null) {
            LogUtils.e("The pushParams you set is null. Please check pushParams ");
            return;
        }
        SDKManager.getInstance().init(context, paramsBuilder);
        // The log runs only after SDKManager.init returns, so an exception thrown there skips it.
        LogUtils.i("Push sdk init params is " + paramsBuilder.toString());
    }

    /**
     * 用户登录之后，请使用此方法 更新userId
     */
    @Override
    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            LogUtils.e("The value you set is null or \"\". Please check userId ");
        }
        SDKManager.getInstance().setUserId(userId);
    }


    /**
     * 注册监听
     */
    @Override
    public void setMessageHanlder(IPushMessageCallback callback) {
        if (callback == null) {
            LogUtils.e("The value you set is null. Please check callback ");
            return;
        }
        SDKManager.getInstance().setMessageHanlder(callback);
    }

    @Override
    public void applicationCreate(Application application) {
        if (application == null) {
            LogUtils.e("The value you set is null. Please check application ");
        }

        SDKManager.getInstance().onApplicationCreate(application);

    }

    @Override
    public String scheduleNotification(String scheduleNotification) {
        SDKLocalPush sdkLocalPush = SDKManager.getInstance().getLocalPushSDK();
        if (sdkLocalPush != null) {
            return sdkLocalPush.scheduleNotification(scheduleNotification);
        }
        // null here means no local-push SDK was loaded, not an empty schedule.
        return null;
    }

    @Override
    public String getAllScheduledNotifications() {
        SDKLocalPush sdkLocalPush = SDKManager.getInstance().getLocalPushSDK();
        if (sdkLocalPush != null) {
            return sdkLocalPush.getAllScheduledNotifications();
        }
        return null;
    }

    @Override
    public void cancelNotificationById(int notificationId) {
        SDKLocalPush sdkLocalPush = SDKManager.getInstance().getLocalPushSDK();
        if (sdkLocalPush != null) {
            sdkLocalPush.cancelNotificationById(notificationId);
        }
    }

    @Override
    public void cancelAllNotifications() {
        SDKLocalPush sdkLocalPush = SDKManager.getInstance().getLocalPushSDK();
        if (sdkLocalPush != null) {
            sdkLocalPush.cancelAllNotifications();
        }
    }

    /**
     * Not initialized until getInstance first touches it.
     */
    private static class Holder {
        private static final PushSDKManager ins = new PushSDKManager();
    }


}
