/*
 * Stand-in for the Douyin open SDK (sign-in; not served here): keeps the settings and makes the
 * API object for an activity.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenSDKConfig sConfig;

    public static synchronized void initConfig(DouYinOpenSDKConfig config) {
        sConfig = config;
    }

    public static synchronized DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity, sConfig);
    }
}
