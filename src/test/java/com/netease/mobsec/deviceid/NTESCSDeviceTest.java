/*
 * Drives the NTESCSDevice singleton: initV2's refusals of bad arguments and of a process it does
 * not recognise, and getToken's answer codes before and after initialisation, both as a return
 * value and through a callback. The @After method clears the initialized flag and the token cache,
 * since both outlive a single test.
 */
package com.netease.mobsec.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.netease.mobsec.xs.network.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NTESCSDeviceTest {
    /**
     * A 32-character id; dropping one character is enough for initV2 to answer 1007.
     */
    private static final String APP_ID = "0123456789abcdef0123456789abcdef";
    private final Context context = RuntimeEnvironment.getApplication();
    private final NTESCSDevice device = NTESCSDevice.get();

    @After
    public void reset() {
        device.initialized = false;
        // A null value with a negative lifetime leaves nothing valid cached, so a token put by one
        // test is not seen by the next.
        TimedCache.put(null, -1);
    }

    @Test
    public void initV2RefusesBadArgumentsAndAForeignProcess() {
        assertEquals(1007, device.initV2(null, APP_ID));
        assertEquals(1007, device.initV2(context, APP_ID.substring(1)));
        // The process name is read from a hidden source that this build leaves blank: it never matches.
        assertEquals(1008, device.initV2(context, APP_ID, "channel_info", new NTESCSConfig()));
        assertEquals(false, device.initialized);
    }

    @Test
    public void getTokenAnswerCodes() {
        List<Result> results = new ArrayList<>();
        // A null callback is an error that is thrown, not a code handed to a callback.
        assertThrows(NEDeviceErrorException.class, () -> device.getToken(null));
        device.getToken(results::add);
        // Before initialisation the callback form and the synchronous form both answer 1003.
        assertEquals(1003, results.get(0).getCode());
        assertEquals(1003, device.getToken().getCode());

        // Initialised (which initV2 cannot reach here) with a cached token.
        device.initialized = true;
        // Initialised but with nothing cached, the synchronous form answers 1006.
        assertEquals(1006, device.getToken().getCode());
        TimedCache.put("cached-token", 60_000L);
        device.getToken(results::add);
        // Index 1, because the first callback call already added its 1003 answer at index 0.
        assertEquals(200, results.get(1).getCode());
        assertEquals("cached-token", results.get(1).getToken());
    }
}
