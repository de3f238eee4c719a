/*
 * Stand-in for the YiDun QuickLogin SDK (carrier one-pass sign-in, not served): the pre-fetch
 * callback. See QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, String msg);

    boolean onExtendMsg(JSONObject extendMsg);

    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, int errorCode, String errorMsg);
}
