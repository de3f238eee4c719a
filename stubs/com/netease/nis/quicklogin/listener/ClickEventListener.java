/*
 * Stand-in for the YiDun QuickLogin SDK (not served): clicks on the auth page (4 login button,
 * 2 privacy check box; state 1 = checked). See QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

public interface ClickEventListener {
    void onClick(int clickEvent, int state);
}
