/*
 * Singleton entry point that initialises a native library and SDK once, then answers device-info
 * and token requests for a 32-character business id. init must succeed first; every request checks
 * the shared initialized flag and uses the requester it built. Asynchronous calls run on one
 * shared single-thread executor and post results to the main looper. The blocking getToken refuses
 * to run on the main thread.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mobsec.xs.network.Result;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NEDevice {
    /**
     * Volatile because init writes it under the lock while request methods read it from other
     * threads without locking.
     */
    public volatile boolean initialized = false;
    public RequestClient requester;
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker means queued requests run one at a time, in submission order.
     */
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The holder class creates the instance on the first get() call, and JVM class initialisation
     * makes that creation happen once.
     */
    public static class SingletonHolder {
        public final static NEDevice instance = new NEDevice();
    }

    public static NEDevice get() {
        return SingletonHolder.instance;
    }

    public int init(Context context) {
        synchronized (this) {
            if (context == null) {
                return 1007;
            }
            // This check comes before the initialized test, so a wrong process or uid gets 1008
            // even after a successful init.
            if (!DeviceIdentifier.isCurrentProcessMatch(context) || DeviceIdentifier.isSpecialUid()) {
                return 1008;
            }
            if (initialized) {
                return 200;
            }

            try {
                new NativeLibLoader(new DefaultLibNameMapper(), new LibInstaller()).load(context, decryptString(new char[] {}, ""), null, null);
            } catch (Exception e) {
                return 1010;
            }
            try {
                // Exceptions are swallowed here. A throw from SdkLoader.load leaves the flag
                // false, because an already-true flag returned 200 above, so the check below
                // reports 1011.
                initialized = SdkLoader.load(context);
                requester = new RequestClient(
                        context.getApplicationContext(),
                        decryptString(new char[] {}, ""),
                        5000);
            } catch (Exception e) {
            }
            if (!initialized) {
                return 1011;
            }
            return 200;
        }
    }

    public void getDeviceInfo(final String bizId, final NECallback callback) {
        getDeviceInfo(bizId, "", callback);
    }

    public void getDeviceInfo(final String bizId, final String extra, final NECallback callback) {
        if (callback == null) {
            throw new NEDeviceErrorException(decryptString(new char[] {}, ""));
        }
        int ce;
        // Not-initialised (1003) takes priority over a bad id. An id must be exactly 32
        // characters, so a 31-character id gets 1007.
        if (!initialized) {
            ce = 1003;
        } else if (TextUtils.isEmpty(bizId) || bizId.length() != 32) {
            ce = 1007;
        } else {
            // Preset so that if execute throws, control falls through and the callback receives
            // 1008.
            ce = 1008;
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        // Blocks the worker until the identity cache is ready, before reading its
                        // device id and token.
                        IdentityCache.awaitInit();
                        final Result result = requester.submit(
                                IdentityCache.getDeviceId(),
                                IdentityCache.getToken(),
                                bizId, TextUtils.isEmpty(extra) ? "" : extra);
                        // On the executor path the callback always runs on the main thread.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    }
                });
                return;
            } catch (Exception e) { }
        }
        // Error results are delivered synchronously on the caller's thread, not posted like the
        // success path.
        callback.onResult(Result.fromCode(ce));
    }

    public void getToken(final String bizId, final NECallback callback) {
        getToken(bizId, "", callback);
    }

    public void getToken(final String bizId, final String zone, final NECallback callback) {
        if (callback == null) {
            throw new NEDeviceErrorException(decryptString(new char[] {}, ""));
        }
        int ce;
        if (!initialized) {
            ce = 1003;
        } else if (TextUtils.isEmpty(bizId) || bizId.length() != 32) {
            ce = 1007;
        } else {
            ce = 1008;
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        final Result result = fetchToken(bizId, zone);
                        mainHandler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    }
                });
                return;
            } catch (Exception e) { }
        }
        callback.onResult(Result.fromCode(ce));
    }

    public final Result getToken(String bizId) {
        return getToken(bizId, "");
    }

    public final Result getToken(String bizId, String zone) {
        if (!initialized) {
            return Result.fromCode(1003);
        }
        // Checked after 1003 and before the id check. This path blocks on IdentityCache and the
        // request, so the main thread is rejected with 1006.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return Result.fromCode(1006);
        }
        if (TextUtils.isEmpty(bizId) || bizId.length() != 32) {
            return Result.fromCode(1007);
        }
        return fetchToken(bizId, zone);
    }

    /**
     * Performs no initialised check of its own, so callers must guard it; all three trailing flags
     * are passed as false.
     */
    public final Result fetchToken(String bizId, String zone) {
        IdentityCache.awaitInit();
        return requester.submitFull(
                IdentityCache.getDeviceId(),
                IdentityCache.getToken(),
                bizId, TextUtils.isEmpty(zone) ? "" : zone,
                false, false, false);
    }

    public String getSDKVersion() {
        return decryptString(new char[] {}, "");
    }

    /**
     * Rewrites the array in place and returns a String over it. Characters above 255 are XORed
     * with the low byte of the cycling key character. Others pass through byte rotations, an index
     * mix and fixed offsets, then an XOR with the key, and are masked to 8 bits.
     */
    public static String decryptString(char[] cArr, String key) {
        int length = key.length();
        for (int i = 0; i < cArr.length; i++) {
            if (cArr[i] > 255) {
                char c = cArr[i];
                cArr[i] = (char) (((key.charAt(i % length) & 255) ^ c) & 65535);
            } else {
                char c2 = cArr[i];
                // Rotates the low byte right by one; for c2 = 3 this gives (1 | 384) & 255 = 129.
                int rotated = ((c2 >> 1) | (c2 << 7)) & 255;
                int step1 = (((((rotated + i) & 255) ^ i) & 255) + 149) & 255;
                // The two shifted parts share no bits, so the XOR acts as another one-bit right
                // rotation, followed by subtracting 107 modulo 256.
                int step2 = (((((step1 >> 1) & 255) ^ ((step1 << 7) & 255)) & 255) - 107) & 255;
                // The shifts by 3 and 5 rotate the byte right by three before the key XOR.
                cArr[i] = (char) ((((((step2 >> 3) & 255) | ((step2 << 5) & 255)) & 255) ^ key.charAt(i % length)) & 255);
            }
        }
        return new String(cArr);
    }
}
