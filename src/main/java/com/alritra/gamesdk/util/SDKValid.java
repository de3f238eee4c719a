package com.alritra.gamesdk.util;

import android.text.TextUtils;

/**
 * Input rules of the login screens.
 */
public class SDKValid {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean validatePho(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("1\\d{10}");
    }

    /**
     * A new password: 6 to 16 letters and digits, with at least one of each.
     */
    public static boolean validatePwd(String pwd) {
        return !TextUtils.isEmpty(pwd) && pwd.matches("[A-Za-z0-9]{6,16}")
                && pwd.matches(".*[A-Za-z].*") && pwd.matches(".*\\d.*");
    }

    /**
     * A password typed to log in: 6 to 16 characters without spaces.
     */
    public static boolean validatePwdSimple(String pwd) {
        return !TextUtils.isEmpty(pwd) && pwd.matches("\\S{6,16}");
    }
}
