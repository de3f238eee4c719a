/*
 * Stand-in for the Douyin open SDK (sign-in; not served here): a request the app sends to the
 * Douyin app, carried as the extras of an intent.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseReq {
    /** The extra that tells a request (1) or an answer (2) from other intents. */
    public static final String KEY_TYPE = "douyin_open_type";

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
    }
}
