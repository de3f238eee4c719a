package com.alritra.pushbase.params;

public enum PushEnum {
    /**
     * The first value is sent as the report "type". The second value becomes part of the report
     * host; the setting zhxf.url.push, where set, replaces that host for every channel.
     */
    FIREBASE("firebasepush", "overseas-push.vendor"),
    UPUSH("upush", "sdk-global.vendor"),
    HUAWEIPUSH("huaweipush", "sdk-global.vendor"),
    VIVOPUSH("vivopush", "sdk-global.vendor"),
    OPPOPUSH("oppopush", "sdk-global.vendor"),
    XIAOMIPUSH("xiaomipush", "sdk-global.vendor"),
    HONORPUSH("honorpush", "sdk-global.vendor"), // 荣耀推送
    DEFAULT("default", "");

    private final String type;
    private final String tokenUrl;

    PushEnum(String type, String tokenUrl) {
        this.type = type;
        this.tokenUrl = tokenUrl;
    }

    public String getType() {
        return type;
    }

    public String getTokenUrl() {
        return System.getProperty("zhxf.url.push", "https://"+tokenUrl+".example");
    }
}
