/*
 * Stand-in for the TapTap SDK (tap-core; not served here): the answer to TapTapSdk.init.
 */
package com.taptap.sdk.initializer.api;

public interface TapInitCallback {
    void onInitSuccess();

    void onInitFail(int code, String msg);
}
