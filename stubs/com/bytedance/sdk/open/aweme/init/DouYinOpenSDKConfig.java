/*
 * Stand-in for the Douyin open SDK (sign-in; not served here): the SDK's settings; the client key
 * is the one the requests carry.
 */
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;

/**
 * Holds the settings a Builder collects, copied field by field when build runs; nothing is
 * checked, so an unset client key stays null.
 */
public class DouYinOpenSDKConfig {
    public final Context context;
    public final String clientKey;
    public final OpenHostInfoService hostInfoService;
    public final boolean autoStartTracker;

    private DouYinOpenSDKConfig(Builder builder) {
        context = builder.context;
        clientKey = builder.clientKey;
        hostInfoService = builder.hostInfoService;
        autoStartTracker = builder.autoStartTracker;
    }

    public static class Builder {
        private Context context;
        private String clientKey;
        private OpenHostInfoService hostInfoService;
        private boolean autoStartTracker;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder hostInfoService(OpenHostInfoService hostInfoService) {
            this.hostInfoService = hostInfoService;
            return this;
        }

        public Builder autoStartTracker(boolean autoStartTracker) {
            this.autoStartTracker = autoStartTracker;
            return this;
        }

        public DouYinOpenSDKConfig build() {
            return new DouYinOpenSDKConfig(this);
        }
    }
}
