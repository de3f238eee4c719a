package com.netease.mobsec.deviceid;

/**
 * Global settings of NTESCSDevice.initV2: server host or URL, network timeout, token cache time in
 * minutes and what is collected. Every value may stay at its default.
 */
public class NTESCSConfig {
    public String host = "";
    public String url = "";
    public boolean overseas = false;
    public int timeout = 5000;
    public int cacheTime = 0;
    public boolean collectWifiInfo = false;
    public boolean collectLocationInfo = false;
    public boolean collectCallState = false;

    public String getHost() {
        return host;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOverseas() {
        return overseas;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public boolean getCollectWifiInfo() {
        return collectWifiInfo;
    }

    public boolean getCollectLocationInfo() {
        return collectLocationInfo;
    }

    public boolean getCollectCallState() {
        return collectCallState;
    }
}
