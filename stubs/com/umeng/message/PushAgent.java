/*
 * Stand-in for U-Push's PushAgent (com.umeng.umsdk:push): the served 6.0.1 lacks the API the app
 * calls, and the push service can't be had. Registration gives a token made on this device (kept in
 * the app's preferences); no message arrives until a test hands one to deliver(), and click() plays
 * the user's tap on its notification.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static final String CHANNEL_ID = "upush_default";
    private static PushAgent sInstance;

    private final Context mContext;
    private String appkey;
    private String secret;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PushAgent(app);
        }
        return sInstance;
    }

    public static void setup(Context context, String appkey, String secret) {
        PushAgent agent = getInstance(context);
        agent.appkey = appkey;
        agent.secret = secret;
    }

    public void setPackageListenerEnable(boolean enable) {
    }

    /** The stand-in's notifications use no resources of their own, so there is nothing to look up there. */
    public void setResourcePackageName(String packageName) {
    }

    public void onAppStart() {
        Log.i("PushAgent", "app start " + mContext.getPackageName());
    }

    public void setPushCheck(boolean check) {
        if (check && TextUtils.isEmpty(secret)) {
            Log.e("PushAgent", "push check: no message secret");
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * Answers on a worker thread, as the service does: the device's token, or a failure when setup
     * or UMConfigure.init has not been given the app key and secret.
     */
    public void register(final UPushRegisterCallback callback) {
        new Thread(() -> {
            if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(secret) || !UMConfigure.isInit() || !appkey.equals(UMConfigure.getAppkey())) {
                callback.onFailure("-1", "appkey or secret missing, or UMConfigure.init not called with the appkey");
                return;
            }
            callback.onSuccess(deviceToken());
        }, "upush-register").start();
    }

    private synchronized String deviceToken() {
        SharedPreferences sp = mContext.getSharedPreferences("upush_standin", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + Integer.toHexString(appkey.hashCode());
            sp.edit().putString("device_token", token).apply();
        }
        return token;
    }

    /** Test entry: the message arrives; its notification is built by the message handler and shown. */
    public void deliver(UMessage msg) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "upush", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = messageHandler.getNotification(mContext, msg);
        if (notification != null) {
            manager.notify(msg.msg_id, 0, notification);
        }
    }

    /** Test entry: the user taps the message's notification. */
    public void click(UMessage msg) {
        String afterOpen = msg.after_open == null ? "go_app" : msg.after_open;
        switch (afterOpen) {
            case "go_url" -> clickHandler.openUrl(mContext, msg);
            case "go_activity" -> clickHandler.openActivity(mContext, msg);
            case "go_custom" -> clickHandler.dealWithCustomAction(mContext, msg);
            default -> clickHandler.launchApp(mContext, msg);
        }
    }

    static String channelId() {
        return CHANNEL_ID;
    }
}
