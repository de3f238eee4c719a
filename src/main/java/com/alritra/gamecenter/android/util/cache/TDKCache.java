/*
 * Keeps up to a fixed number of entries in an Android LruCache. Each value is wrapped in a
 * CacheItem whose expiry is the put moment plus a duration. get asks DateUtil whether an item is
 * still alive and drops it if not, so stale entries are removed only when read, not on a timer.
 */
package com.alritra.gamecenter.android.util.cache;

import android.util.LruCache;

import com.alritra.gamesdk.util.SDKLog;

import java.util.Date;

public class TDKCache<K, V> {

    private final LruCache<K, CacheItem<K, V>> lruCache;
    private Long defaultDuring = Long.valueOf(110000);

    public TDKCache(int fixedSize) {
        lruCache = new LruCache<>(fixedSize);
    }

    public TDKCache(int fixedSize, long defaultDuring) {
        this(fixedSize);
        this.defaultDuring = defaultDuring;
    }

    public V get(K key) {
        CacheItem<K, V> cacheItem = lruCache.get(key);
        if (null == cacheItem) {
            return null;
        } else if (DateUtil.isCacheItemAlive(cacheItem)) {
            return cacheItem.getValue();
        } else {
            lruCache.remove(key);
            return null;
        }
    }

    /**
     * A non-positive duration is only logged, and the entry is still stored. When a key is
     * replaced, the new item keeps the old item's create time and the old value is returned.
     */
    public V put(K key, V value, long during) {
        if (during <= 0)
            SDKLog.e("during should > 0");
        long milliseconds = new Date().getTime();
        CacheItem<K, V> cacheItem = new CacheItem<>(key, value, milliseconds, milliseconds, milliseconds + during);
        CacheItem<K, V> old = lruCache.put(key, cacheItem);
        if (null != old) {
            cacheItem.setCreateTime(old.getCreateTime());
            return old.getValue();
        }
        return null;
    }

    public V put(K key, V value) {
        return put(key, value, defaultDuring);
    }

    /**
     * remove cache item
     *
     * @param key cache key
     * @return remove value
     */
    public V remove(K key) {
        CacheItem<K, V> item = lruCache.remove(key);
        if (null == item)
            return null;
        return item.getValue();
    }

}
