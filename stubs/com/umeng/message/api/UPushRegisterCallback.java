/*
 * Stand-in for U-Push's registration callback (the served com.umeng.umsdk:push 6.0.1 lacks it).
 */
package com.umeng.message.api;

public interface UPushRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
