/*
 * Runs a service lookup with a 2000 ms timeout and stores its value in
 * IdentityCache.cachedDeviceId, or null if the lookup throws. It then counts down
 * IdentityCache.readyLatch when that latch exists.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

public class OaidFetchTask implements Runnable {
    public final Context context;
    
    public OaidFetchTask(Context context) {
        this.context = context;
    }
    
    @Override
    public void run() {
        Context appContext = context;
        String tmpId = null;
        try {
            tmpId = DeviceIdentifier.fetchServiceInfo(appContext, 2000L).value;
        } catch (Exception ignore) {
        }
        // The value is written before countDown, so a thread that returns from await on the latch
        // sees it.
        IdentityCache.cachedDeviceId = tmpId;
        CountDownLatch readyLatch = IdentityCache.readyLatch;
        // A null latch means no waiter is registered; only the value is stored.
        if (readyLatch != null) {
            readyLatch.countDown();
        }
    }
}
