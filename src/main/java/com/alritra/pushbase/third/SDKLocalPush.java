/*
 * Local notifications a module offers: schedule, list all, and cancel one by request id or all.
 */
package com.alritra.pushbase.third;

public interface SDKLocalPush extends SDK {
    public String getAllScheduledNotifications();

    public String scheduleNotification(String params);

    public void cancelNotificationById(int requestId);

    public void cancelAllNotifications();
}
