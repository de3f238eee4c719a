package com.netease.mobsec.deviceid;

import com.netease.mobsec.xs.network.Result;

/**
 * Callback of getToken and getDeviceInfo; it is called on the main thread.
 */
public interface NECallback {
    void onResult(Result result);
}
