/*
 * Runnable that fills IdentityCache.cachedToken from DeviceIdProvider.getDeviceId and counts down
 * the shared latch whether or not the lookup succeeds.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;

public class IdentityLoader implements Runnable {
    public final Context context;
    
    public IdentityLoader(Context context) {
        this.context = context;
    }
    
    @Override
    public void run() {
        try {
            IdentityCache.cachedToken = DeviceIdProvider.getDeviceId(this.context);
        } catch (Exception e) {
            // Ignore
        } finally {
            // In finally, so a failed lookup still releases threads waiting in awaitInit.
            if (IdentityCache.readyLatch != null) {
                IdentityCache.readyLatch.countDown();
            }
        }
    }
}
