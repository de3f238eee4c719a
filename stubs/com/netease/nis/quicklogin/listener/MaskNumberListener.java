/*
 * Stand-in for the YiDun QuickLogin SDK (not served): told when the auth page shows the masked
 * number. See QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

import android.widget.TextView;

public interface MaskNumberListener {
    void onGetMaskNumber(TextView maskNumberView, String maskNumber);
}
