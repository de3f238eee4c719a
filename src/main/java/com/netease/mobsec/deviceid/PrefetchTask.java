/*
 * Runnable that runs IdentityProvider.queryIdentity on an executor thread and discards both its
 * result and any exception.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;

public class PrefetchTask implements Runnable {
    public final Context context;
    
    public PrefetchTask(Context context) {
        this.context = context;
    }
    
    @Override
    public void run() {
        try {
            IdentityProvider.queryIdentity(this.context);
        } catch (Exception e) {
        }
    }
}
