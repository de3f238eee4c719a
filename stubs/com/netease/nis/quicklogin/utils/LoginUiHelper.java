/*
 * Stand-in for the YiDun QuickLogin SDK (not served): the listener of a custom view on the auth
 * page. See QuickLogin.
 */
package com.netease.nis.quicklogin.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class LoginUiHelper {

    public interface CustomViewListener {
        void onClick(Context context, Activity activity, View view);
    }
}
