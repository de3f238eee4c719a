package com.calrivik.log.ebarton;

/**
 * The collector that receives the events. The address ends with "/"; the Java system properties
 * zhxf.url.ga and zhxf.url.gaGlobal, where set, replace the INTERNAL and INTERNATIONAL ones.
 */
public enum BaseUrl {
    INTERNAL("zhxf.url.ga", "https://ga.vendor.example/"),
    INTERNATIONAL("zhxf.url.gaGlobal", "https://ga-global.vendor.example/");

    private final String property;
    private final String baseUrl;

    BaseUrl(String property, String baseUrl) {
        this.property = property;
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return System.getProperty(property, baseUrl);
    }
}
