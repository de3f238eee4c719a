/*
 * Reports whether a load finished, with the error when it did not.
 */
package com.netease.mobsec.deviceid;

public interface LoadCallback {
    void onSuccess();

    void onFailure(Throwable error);
}
