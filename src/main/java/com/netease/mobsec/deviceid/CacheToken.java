/*
 * Holds a token with its result code and a deadline set one day (86,400,000 ms) after
 * construction.
 */
package com.netease.mobsec.deviceid;

public class CacheToken {
    public String token = null;
    public int code;
    public long expireTime = 0;

    public CacheToken(String token, int code) {
        this.token = token;
        this.expireTime = System.currentTimeMillis() + 86400000L;
        this.code = code;
    }
}
