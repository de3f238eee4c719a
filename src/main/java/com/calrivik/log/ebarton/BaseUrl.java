package com.calrivik.log.ebarton;

/**
 * The collector that receives the events. The address ends with "/"; the Java system property
 * zhxf.url.ga, where set, replaces the INTERNAL one.
 */
public enum BaseUrl {
    INTERNAL("zhxf.url.ga", "https://ga.vendor.example/"),
    INTERNATIONAL(null, "https://ga-global.vendor.example/");

    private final String property;
    private final String baseUrl;

    BaseUrl(String property, String baseUrl) {
        this.property = property;
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return property == null ? baseUrl : System.getProperty(property, baseUrl);
    }
}
