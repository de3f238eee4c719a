/*
 * Key, value and timestamp triple; construction sets only the key.
 */
package com.netease.mobsec.deviceid;

public class IdRecord {
    public long timestamp;
    public String key;
    public String value;

    public IdRecord(String key) {
        this.key = key;
    }
}
