/*
 * Stand-in for the Alipay SDK's AuthTask (see PayTask): with no Alipay app or account here,
 * authV2 answers as Alipay does when the user leaves without authorizing (6001), or fails (4000)
 * for an empty auth string.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return TextUtils.isEmpty(authInfo) ? PayTask.answer("4000", "授权失败") : PayTask.answer("6001", "用户中途取消");
    }
}
