/*
 * Each scheduled notification takes the next value of a counter kept under next_id and is stored
 * as JSON under "entry_" plus that id, in one preferences file. The same id serves as the alarm's
 * request code and as the shown notification's id, which lets cancelNotificationById rebuild the
 * alarm to cancel. onReceive reads and removes the stored entry rather than keeping state in the
 * receiver object. Every method reaches storage through the push SDK's application context, so
 * SDKManager must already hold a context.
 */
package com.alritra.growsdk.third;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alritra.pushbase.manager.SDKManager;
import com.alritra.pushbase.third.SDKLocalPush;
import com.alritra.pushbase.util.LogUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications, as the push plug-in SDKLocalPush and as the receiver of their alarms.
 * scheduleNotification takes {"title", "content", "triggerAt" (ms since 1970)} and answers the
 * notification's id, or null for params it can't read. A notification is kept in preferences, and
 * listed, until its alarm shows it or it is cancelled.
 */
public class LocalPush extends BroadcastReceiver implements SDKLocalPush {
    private static final String CHANNEL_ID = "growsdk-android-pushsdk-id";
    private static final String SP_NAME = "growsdk-local-push";
    private static final String KEY_NEXT_ID = "next_id";
    private static final String ENTRY = "entry_";

    @Override
    public void onApplicationCreate(Application application) {
        application.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "growsdk-android-pushsdk-name", NotificationManager.IMPORTANCE_HIGH));
    }

    @Override
    public String scheduleNotification(String params) {
        Context context = context();
        try {
            JSONObject entry = new JSONObject(params);
            // getLong and getString throw JSONException when triggerAt or title is missing, so
            // such params are rejected before an id is taken. content is optional.
            long triggerAt = entry.getLong("triggerAt");
            entry.getString("title");
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // Ids start at 1 and are never reused: with next_id at 5, this entry gets 5 and
            // next_id becomes 6.
            int id = sp.getInt(KEY_NEXT_ID, 1);
            entry.put("id", id);
            sp.edit().putInt(KEY_NEXT_ID, id + 1).putString(ENTRY + id, entry.toString()).apply();
            // RTC_WAKEUP takes wall-clock milliseconds. A time already past makes the alarm fire
            // at once.
            context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, triggerAt, alarm(context, id));
            return String.valueOf(id);
        } catch (JSONException e) {
            LogUtils.e("scheduleNotification: " + e.getMessage());
            return null;
        }
    }

    @Override
    public String getAllScheduledNotifications() {
        JSONArray all = new JSONArray();
        for (String entry : entries().values()) {
            try {
                all.put(new JSONObject(entry));
            } catch (JSONException e) {
                LogUtils.e("getAllScheduledNotifications: " + e.getMessage());
            }
        }
        return all.toString();
    }

    @Override
    public void cancelNotificationById(int requestId) {
        Context context = context();
        context.getSystemService(AlarmManager.class).cancel(alarm(context, requestId));
        // An unknown id changes nothing: no alarm matches and there is no entry to remove.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(ENTRY + requestId).apply();
    }

    @Override
    public void cancelAllNotifications() {
        // entries() returns a new map, so removing preference entries inside the loop does not
        // disturb the iteration.
        for (int id : entries().keySet()) {
            cancelNotificationById(id);
        }
    }

    /** The alarm: shows the notification, which opens the app, and forgets it. */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 is never an issued id, so an intent without the extra finds no entry and shows
        // nothing.
        int id = intent.getIntExtra("id", 0);
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String entry = sp.getString(ENTRY + id, null);
        if (entry == null) {
            return;
        }
        // The entry is removed before it is parsed, so an unreadable entry is dropped rather than
        // listed forever.
        sp.edit().remove(ENTRY + id).apply();
        JSONObject json;
        try {
            json = new JSONObject(entry);
        } catch (JSONException e) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setContentTitle(json.optString("title"))
                .setContentText(json.optString("content"))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(launch == null ? null : PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Posting under the entry's id means a later notify with the same id replaces this
        // notification.
        context.getSystemService(NotificationManager.class).notify(id, notification);
    }

    /** The push SDK's context. */
    private static Context context() {
        return SDKManager.getInstance().getmContext().getApplicationContext();
    }

    private Map<Integer, String> entries() {
        Map<Integer, String> entries = new TreeMap<>();
        for (Map.Entry<String, ?> e : context().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (e.getKey().startsWith(ENTRY)) {
                // The TreeMap orders entries by numeric id, so entry_10 follows entry_2. next_id
                // is skipped because it lacks the prefix.
                entries.put(Integer.parseInt(e.getKey().substring(ENTRY.length())), (String) e.getValue());
            }
        }
        return entries;
    }

    private static PendingIntent alarm(Context context, int id) {
        Intent intent = new Intent(context, LocalPush.class).putExtra("id", id);
        // Intents that differ only in extras count as the same PendingIntent, so the request code
        // keeps each alarm apart. It also lets cancel rebuild exactly the PendingIntent that was
        // scheduled.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
