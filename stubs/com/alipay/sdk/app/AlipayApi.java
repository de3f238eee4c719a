/*
 * Stand-in for the Alipay SDK's AlipayApi (see PayTask): with no Alipay app here there is nothing
 * to register the app id with.
 */
package com.alipay.sdk.app;

import android.content.Context;

public class AlipayApi {
    public static void registerApp(Context context, String appId) {
    }
}
