/*
 * Stand-in for the Douyin open SDK (sign-in; not served here): the host app's details that the
 * SDK's own statistics read; the stand-in keeps no statistics.
 */
package com.bytedance.sdk.open.aweme.core;

import android.util.SparseArray;

public interface OpenHostInfoService {
    SparseArray<String> extraInfo();

    String getDeviceId();

    String getChannel();

    String getAppId();

    String getAppName();

    String getUpdateVersionCode();

    String getVersionCode();

    String getVersionName();

    String getInstallId();
}
