/*
 * Singleton that initialises a device-fingerprint SDK for one 32-character app id, then serves
 * tokens and device info. initV2 resolves the server address from the config (host, then URL, then
 * a default picked by the overseas flag). It loads the native library and SDK, stores the app id,
 * channel and collection flags in static fields, and builds the requester. Token requests first
 * consult TimedCache and cache successful fetches for cacheMinutes. Async work runs on one
 * single-thread executor, and deliverResult hands results to the main thread.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mobsec.xs.network.Result;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NTESCSDevice {
    public volatile boolean initialized = false;
    public RequestClient requester;
    /**
     * Clamped to 0..59 by initV2; 0 turns token caching off.
     */
    public static volatile int cacheMinutes = 0;
    /**
     * These static settings are written by initV2 under the instance lock and read by fetchToken
     * and getDeviceInfo, often on the executor thread.
     */
    public static String appId = "";
    public static String channel = "";
    public static boolean collectWifiInfo = false;
    public static boolean collectLocationInfo = false;
    public static boolean collectCallState = false;
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class SingletonHolder {
        public final static NTESCSDevice instance = new NTESCSDevice();
    }

    public static NTESCSDevice get() {
        return SingletonHolder.instance;
    }

    public int initV2(Context context, String appId) {
        return initV2(context, appId, "", null);
    }

    public int initV2(Context context, String appId, String channel) {
        return initV2(context, appId, channel, null);
    }

    /**
     * 初始化。可以接受渠道 ID 参数，用于区分客户端的不同渠道。
     *
     * @param context Context object.
     * @param appId   App ID，长度为 32 个字符。
     * @param channel App 渠道标识，可为 null。<br>
     *                若不传入，则渠道信息为空字符串。
     * @param config  全局配置对象，可为 null。可通过此对象设置服务器地址、网络访问超时、Token 本地缓存时长等。
     * @return Returns 返回码. 200 表示初始化成功，其他表示失败。<br>
     * 1007 表示初始化参数为空或非法，1008 表示当前环境不满足初始化条件，1009 表示全局配置服务地址填写不正确，<br>
     * 1012 表示全局配置 Host 填写不正确，1010 表示加载引擎库失败，1011 表示初始化失败。
     */
    public int initV2(Context context, String appId, String channel, NTESCSConfig config) {
        synchronized (this) {
            // Null context, empty app id or a length other than 32 all return 1007.
            if (context == null || TextUtils.isEmpty(appId) || appId.length() != 32) {
                return 1007;
            }
            if (!DeviceIdentifier.isCurrentProcessMatch(context) || DeviceIdentifier.isSpecialUid()) {
                return 1008;
            }

            if (initialized) {
                return 200;
            }
            // A null config is replaced by a default one so the getters below can be called.
            if (config == null) {
                config = new NTESCSConfig();
            }
            String host = "";
            boolean customHost = false;
            final String serverHost = config.getHost();
            // A non-empty host wins: the suffix is appended and the result must be an http URL,
            // otherwise 1012; the URL field is then ignored.
            if (!TextUtils.isEmpty(serverHost)) {
                host = serverHost + decryptString(new char[] {}, "");
                if (DeviceIdentifier.isHttpUrl(host)) {
                    customHost = true;
                } else {
                    return 1012;
                }
            }
            // The URL is used only when no host was given, and an invalid one returns 1009. With
            // neither set, isOverseas selects one of two built-in addresses.
            if (!customHost) {
                final String newUrl = config.getUrl();
                if (!TextUtils.isEmpty(newUrl)) {
                    if (DeviceIdentifier.isHttpUrl(newUrl)) {
                        host = newUrl;
                    } else {
                        return 1009;
                    }
                } else {
                    host = config.isOverseas() ? decryptString(new char[] {}, "") : decryptString(new char[] {}, "");
                }
            }

            // Runs after address validation, so a bad host or URL returns before any library is
            // loaded.
            try {
                new NativeLibLoader(new DefaultLibNameMapper(), new LibInstaller()).load(context, decryptString(new char[] {}, ""), null, null);
            } catch (Exception e) {
                return 1010;
            }
            try {
                boolean collectWifiInfo = config.getCollectWifiInfo();
                boolean collectLocationInfo = config.getCollectLocationInfo();
                boolean collectCallState = config.getCollectCallState();
                // Assigned before SdkLoader.load, so a 1011 failure still leaves these new values
                // in place while initialized stays false.
                NTESCSDevice.appId = appId;
                NTESCSDevice.channel = channel == null ? "" : channel;
                NTESCSDevice.collectWifiInfo = collectWifiInfo;
                NTESCSDevice.collectLocationInfo = collectLocationInfo;
                NTESCSDevice.collectCallState = collectCallState;

                Context ctx = context.getApplicationContext();
                if (!SdkLoader.load(ctx)) {
                    return 1011;
                }

                requester = new RequestClient(
                        ctx,
                        host,
                        config.getTimeout());
                // This volatile write follows the requester assignment, so any thread that reads
                // initialized as true also sees the requester.
                initialized = true;

                // For example, 120 becomes 59, 30 stays 30, and -5 becomes 0.
                int cacheTime = config.getCacheTime();
                if (cacheTime > 0) {
                    if (cacheTime >= 59) {
                        cacheTime = 59;
                    }
                } else {
                    cacheTime = 0;
                }
                cacheMinutes = cacheTime;
            } catch (Exception e) {
                return 1011;
            }
            return 200;
        }
    }

    /**
     * 获取当前设备的 Token。
     * <p>必须在<b>初始化成功</b>后调用此方法。
     *
     * @param callback 回调监听
     */
    public void getToken(final NECallback callback) {
        if (callback == null) {
            throw new NEDeviceErrorException(decryptString(new char[] {}, ""));
        }
        if (!initialized) {
            deliverResult(Result.fromCode(1003), callback);
            return;
        }
        // A non-empty cached token is returned with code 200 without using the executor.
        String token = TimedCache.get();
        if (!TextUtils.isEmpty(token)) {
            deliverResult(new Result(200, token), callback);
            return;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Result result = fetchToken();
                    // Only successful results are cached, and only when caching is on. For 5
                    // minutes the lifetime is 5 * 60 * 1000 = 300000 ms; the int part peaks at 59
                    // * 60, so it cannot overflow.
                    if (result.getCode() == 200 && cacheMinutes > 0) {
                        TimedCache.put(result.getToken(), cacheMinutes * 60 * 1000L);
                    }
                    deliverResult(result, callback);
                }
            });
        } catch (Exception e) {
            // If execute throws, 1008 is delivered; from the main thread it runs before this
            // method returns.
            deliverResult(Result.fromCode(1008), callback);
        }
    }

    public final Result getToken() {
        if (!initialized) {
            return Result.fromCode(1003);
        }
        // Checks run in this order: 1003, 1006 on the main thread, then the cache.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return Result.fromCode(1006);
        }
        String token = TimedCache.get();
        if (!TextUtils.isEmpty(token)) {
            return new Result(200, token);
        }
        Result result = fetchToken();
        if (result.getCode() == 200 && cacheMinutes > 0) {
            TimedCache.put(result.getToken(), cacheMinutes * 60 * 1000L);
        }
        return result;
    }

    /**
     * Waits for the identity cache, then sends the app id, channel and collection flags stored by
     * initV2; it does not check initialized itself.
     */
    public final Result fetchToken() {
        IdentityCache.awaitInit();
        return requester.submitFull(
                IdentityCache.getDeviceId(),
                IdentityCache.getToken(),
                appId, channel,
                collectWifiInfo, collectLocationInfo, collectCallState);
    }

    /**
     * 获取当前设备的设备指纹信息。只有初始化完成，即
     * {@link #initV2(Context, String, String, NTESCSConfig)} 返回 200 之后才可调用此方法，否则 returnCode 为 1003。
     *
     * @param callback 回调监听
     */
    public void getDeviceInfo(final NECallback callback) {
        if (callback == null) {
            throw new NEDeviceErrorException(decryptString(new char[] {}, ""));
        }
        int ce;
        if (!initialized) {
            ce = 1003;
        } else {
            // Preset so a failed execute falls through to deliver 1008.
            ce = 1008;
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        IdentityCache.awaitInit();
                        Result result = requester.submit(
                                IdentityCache.getDeviceId(),
                                IdentityCache.getToken(),
                                appId, channel);
                        deliverResult(result, callback);
                    }
                });
                return;
            } catch (Exception e) { }
        }
        // Reached either when init has not completed (1003) or when the executor rejected the task
        // (1008).
        deliverResult(Result.fromCode(ce), callback);
    }

    /**
     * Calls the callback directly when already on the main thread, otherwise posts it there, so
     * the callback always runs on the main thread.
     */
    public final void deliverResult(final Result result, final NECallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(result);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }

    public String getSDKVersion() {
        return decryptString(new char[] {}, "");
    }

    /**
     * The deprecated wrappers pass bizId as the app id and reduce every return code to success or
     * failure, so the failure reason is lost.
     */
    @Deprecated
    public boolean init(Context context, String bizId) {
        return initV2(context, bizId, "", null) == 200;
    }

    @Deprecated
    public boolean init(Context context, String bizId, String channel) {
        return initV2(context, bizId, channel, null) == 200;
    }

    @Deprecated
    public boolean init(Context context, String bizId, String channel, NTESCSConfig config) {
        return initV2(context, bizId, channel, config) == 200;
    }

    /**
     * Same scheme as NEDevice.decryptString but with different offsets (130 and 126), so the two
     * are not interchangeable.
     */
    public static String decryptString(char[] cArr, String key) {
        int length = key.length();
        for (int i = 0; i < cArr.length; i++) {
            if (cArr[i] > 255) {
                char c = cArr[i];
                cArr[i] = (char) (((key.charAt(i % length) & 255) ^ c) & 65535);
            } else {
                char c2 = cArr[i];
                int rotated = ((c2 >> 1) | (c2 << 7)) & 255;
                // The index is added and then XORed back in, so each position transforms
                // differently; 130 is added modulo 256.
                int step1 = (((((rotated + i) & 255) ^ i) & 255) + 130) & 255;
                // Another one-bit right rotation, then 126 is subtracted modulo 256.
                int step2 = (((((step1 >> 1) & 255) ^ ((step1 << 7) & 255)) & 255) - 126) & 255;
                cArr[i] = (char) ((((((step2 >> 3) & 255) | ((step2 << 5) & 255)) & 255) ^ key.charAt(i % length)) & 255);
            }
        }
        return new String(cArr);
    }
}
