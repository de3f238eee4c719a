/*
 * Holds a device id and a token as volatile statics shared across threads and returns each only
 * when it passes a shape check. awaitInit lets a caller block briefly on a latch until loaders
 * report in.
 */
package com.netease.mobsec.deviceid;

import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IdentityCache {
    /**
     * Starts at 2, so await returns early only after two countDown calls; otherwise it waits out
     * the timeout.
     */
    public static final CountDownLatch readyLatch = new CountDownLatch(2);
    
    public static volatile String cachedToken = null;
    public static volatile String cachedDeviceId = null;
    
    public static final boolean waitForInit = true;
    public static volatile boolean initPending = false;
    
    public static String getDeviceId() {
        String value = cachedDeviceId;
        // Requires exactly 36 characters before the pattern check; anything else yields "".
        if (!TextUtils.isEmpty(value) && value.length() == 36) {
            String pattern = DeviceIdentifier.decodeChars(new char[]{}, "");
            if (value.matches(pattern)) {
                return value;
            }
        }
        return "";
    }
    
    public static String getToken() {
        String value = cachedToken;
        String checked = cachedToken;
        // Tokens shorter than 16 characters, or starting with the prefix, come back as "".
        if (!TextUtils.isEmpty(checked) && checked.length() >= 16) {
            String prefix = DeviceIdentifier.decodeChars(new char[]{}, "");
            if (!checked.startsWith(prefix)) {
                return value;
            }
        }
        return "";
    }
    
    public static void awaitInit() {
        if (waitForInit && initPending) {
            try {
                if (readyLatch != null) {
                    // Bounded to three seconds; an interrupt also ends the wait and is swallowed.
                    readyLatch.await(3L, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }
}
