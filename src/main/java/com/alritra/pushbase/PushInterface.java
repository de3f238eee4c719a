/*
 * Declares the push API that callers reach through PushSDKManager.getInstance(). It covers setup,
 * user and callback registration, an Application.onCreate hook, and local notifications that pass
 * and return plain strings.
 */
package com.alritra.pushbase;

import android.app.Application;
import android.content.Context;

import com.alritra.pushbase.callback.IPushMessageCallback;
import com.alritra.pushbase.params.PushParams;

public interface PushInterface {

    /**
     * 推送SDK初始化
     */
    void init(Context context, PushParams paramsBuilder);


    /**
     * 用户登录之后，请使用此方法 更新userId
     */
    void setUserId(String userId);

    /**
     * 注册监听
     */
    void setMessageHanlder(IPushMessageCallback pushMessageCallback);

    /**
     * application.onCreate()中调用此方法
     */
    void applicationCreate(Application application);

    /**
     * 定时推送
     */
    String scheduleNotification(String notification);

    /**
     * 获取全部已经调度的通知,不包含已经发送的
     */
    String getAllScheduledNotifications();

    /**
     * 取消指定id的通知
     */
    void cancelNotificationById(int notificationId);

    /**
     * 取消所有已调度的通知
     */
    void cancelAllNotifications();

}
