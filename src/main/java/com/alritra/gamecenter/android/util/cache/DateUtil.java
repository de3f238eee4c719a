package com.alritra.gamecenter.android.util.cache;

/**
 * Time checks for TDKCache.
 */
public class DateUtil {

    /**
     * An item is alive until its expiry time.
     */
    public static boolean isCacheItemAlive(CacheItem<?, ?> item) {
        return System.currentTimeMillis() < item.getExpireTime();
    }
}
