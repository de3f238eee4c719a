/*
 * Holds a cache entry's key and value with its millisecond timestamps; everything except the
 * creation time is fixed at construction.
 */
package com.alritra.gamecenter.android.util.cache;

/**
 * One TDKCache entry: the value and its create, update and expiry times (milliseconds).
 */
public class CacheItem<K, V> {

    private final K key;
    private final V value;
    /**
     * Not final, unlike the other times, so setCreateTime can reset it after the item is built.
     */
    private long createTime;
    private final long updateTime;
    private final long expireTime;

    public CacheItem(K key, V value, long createTime, long updateTime, long expireTime) {
        this.key = key;
        this.value = value;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.expireTime = expireTime;
    }

    public V getValue() {
        return value;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * DateUtil.isCacheItemAlive treats the item as alive only while the current time is strictly
     * before this value, so an expiry equal to now already counts as dead.
     */
    public long getExpireTime() {
        return expireTime;
    }
}
