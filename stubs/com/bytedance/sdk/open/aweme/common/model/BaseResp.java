/*
 * Stand-in for the Douyin open SDK (sign-in; not served here): the Douyin app's answer to a
 * request, carried as the extras of the intent that starts the caller's entry activity.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public static final int OK = 0;
    public static final int CANCEL = -2;

    public int errorCode;
    public String errorMsg;

    public BaseResp() {
    }

    public BaseResp(Bundle bundle) {
        errorCode = bundle.getInt("douyin_open_error_code");
        errorMsg = bundle.getString("douyin_open_error_msg");
    }

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == OK;
    }

    public boolean isCancel() {
        return errorCode == CANCEL;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_TYPE, getType());
        bundle.putInt("douyin_open_error_code", errorCode);
        bundle.putString("douyin_open_error_msg", errorMsg);
    }
}
