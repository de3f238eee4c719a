/*
 * Collects answers from two Binder callbacks with a CountDownLatch of 2. The id callback copies a
 * Bundle string into result when resultCode is 0. Each callback counts down exactly once in
 * finally, whether it succeeds or throws. releaseAll drives the latch to zero, so a waiting thread
 * never blocks past cleanup.
 */
package com.netease.mobsec.deviceid;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;

public class OaidWaiter {
    public final CountDownLatch doneLatch;
    public final LimitCallback limitCallback;
    public final OaidCallback oaidCallback;
    /**
     * Set by the fetching thread before the callbacks are registered; the callbacks write into it
     * only when it is non-null.
     */
    public OaidHelper.OaidResult result;
    
    public static void releaseLatch(OaidWaiter that) {
        try {
            that.doneLatch.countDown();
        } catch (Exception ignore) {
        }
    }
    
    public final void releaseAll() {
        try {
            // Two countdowns cover both callbacks. countDown at zero has no effect, so calling
            // this after the callbacks have fired changes nothing.
            doneLatch.countDown();
            doneLatch.countDown();
        } catch (Exception ignore) {
        }
    }
    
    public OaidWaiter() {
        oaidCallback = new OaidCallback();
        limitCallback = new LimitCallback();
        doneLatch = new CountDownLatch(2);
    }
    
    public class OaidCallback extends IOaidCallback.Stub {
        @Override
        public void onPrimitiveResult(int resultCode, long value0, boolean value1, float value2, double value3, String value4) throws RemoteException {
        }
        
        @Override
        public void onResult(int resultCode, Bundle value) throws RemoteException {
            try {
                OaidHelper.OaidResult current = result;
                if (resultCode == 0 && current != null) {
                    // A missing "oa_id_flag" entry leaves oaid null, and a null Bundle throws,
                    // which is swallowed below.
                    current.oaid = value.getString("oa_id_flag");
                }
            } catch (Exception ignore) {
            } finally {
                // Counts down in finally, so a failed read still releases the waiter instead of
                // leaving it to the 3000 ms timeout.
                OaidWaiter.releaseLatch(OaidWaiter.this);
            }
        }
    }
    
    public class LimitCallback extends IOaidCallback.Stub {
        @Override
        public void onPrimitiveResult(int resultCode, long value0, boolean value1, float value2, double value3, String value4) throws RemoteException {
        }
        
        @Override
        public void onResult(int resultCode, Bundle value) throws RemoteException {
            try {
                if (resultCode == 0) {
                    try {
                        OaidHelper.OaidResult current = result;
                        if (current != null) {
                            value.getBoolean("oa_id_limit_state");
                        }
                    } catch (Exception ignore) {
                    }
                }
            } finally {
                // Counts down on every result code, so a nonzero code still ends this callback's
                // share of the wait.
                OaidWaiter.releaseLatch(OaidWaiter.this);
            }
        }
    }
}
