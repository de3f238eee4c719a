/*
 * Stand-in for the YiDun QuickLogin SDK (not served): asked when the login button is tapped
 * without consent to the agreements; true means the app handles it. See QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

import android.widget.Button;
import android.widget.TextView;

public interface LoginListener {
    boolean onDisagreePrivacy(TextView privacyTextView, Button loginButton);
}
