package com.alritra.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public class Util {

    /**
     * A phone number with its middle four digits hidden: "13812345678" gives "138****5678". Other
     * lengths come back as given, null as "".
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * True when the activity is the one in the foreground.
     */
    public static boolean isActivityTop(Activity activity) {
        return activity != null && !activity.isFinishing()
                && activity == ActivityTaskStackUtil.getForegroundActivity();
    }

    public static boolean isTablet(Context context) {
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
