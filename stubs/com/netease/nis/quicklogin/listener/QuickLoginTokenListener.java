/*
 * Stand-in for the YiDun QuickLogin SDK (carrier one-pass sign-in, not served): the one-pass
 * callback. See QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);

    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onCancelGetToken();

    boolean onExtendMsg(JSONObject extendMsg);
}
