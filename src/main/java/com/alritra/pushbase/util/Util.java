/*
 * Static helpers that read the device's notification permission, language and time zone.
 */
package com.alritra.pushbase.util;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Locale;
import java.util.TimeZone;

public class Util {

    /**
     * Whether the user lets this app post notifications; false without a context.
     */
    public static boolean getPushPermissionStatus(Context context) {
        // A missing context or service gives false instead of an exception.
        NotificationManager manager = context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }

    public static String getLanguage() {
        // The default locale's language code, such as "en". It follows the locale at the time of
        // the call.
        return Locale.getDefault().getLanguage();
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
