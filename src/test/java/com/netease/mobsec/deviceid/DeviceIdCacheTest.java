/*
 * Checks three caches of the device-id code: TimedCache, which holds one value with a lifetime;
 * the id record on SupportChecker's singleton, read back through DeviceIdentifier.readCachedId;
 * and IdentityCache's bounded wait for its loaders. The caches are static and shared by the whole
 * run, so each test sets the fields it relies on, and the last one clears initPending in a finally
 * block.
 */
package com.netease.mobsec.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdCacheTest {
    @Test
    public void timedCacheForgetsItsValueWhenItExpires() {
        TimedCache.put("token", 60_000L);
        assertEquals("token", TimedCache.get());
        // A negative lifetime makes the entry expired as soon as it is put, so get answers null at
        // once.
        TimedCache.put("token", -1L);
        assertNull(TimedCache.get());
    }

    @Test
    public void cachedVendorIdIsUsedOnlyUntilItExpires() {
        Context context = RuntimeEnvironment.getApplication();
        IdRecord record = SupportChecker.getInstance().actionInfo;
        record.value = "cached-oaid";
        // A timestamp a minute ahead counts as unexpired, so the cached value is answered without
        // asking any provider.
        record.timestamp = System.currentTimeMillis() + 60_000L;
        assertEquals("cached-oaid", DeviceIdentifier.readCachedId(context));
        // Expired: the vendor provider is asked again, and there is none here.
        record.timestamp = System.currentTimeMillis() - 1;
        assertNull(DeviceIdentifier.readCachedId(context));
    }

    @Test
    public void identityCacheWaitsForTheLoadersOnlyForItsBound() {
        IdentityCache.initPending = true;
        try {
            long start = System.nanoTime();
            IdentityCache.awaitInit();
            long waitedMillis = (System.nanoTime() - start) / 1_000_000L;
            // With initPending set and no loader to clear it, awaitInit has to sit out its whole
            // bound: the window of 2.9 s to under 10 s allows for a bound of about 3 s plus clock
            // slack.
            assertTrue(waitedMillis >= 2_900L && waitedMillis < 10_000L);
        } finally {
            // The flag is static, so leaving it set would make every later awaitInit wait too.
            IdentityCache.initPending = false;
        }
    }
}
