package com.alritra.gamesdk.model;

/**
 * The language the server answers in (common parameter "lang").
 */
public enum ServerLangEnum {
    ZH_CN("zh_CN"), ZH_TW("zh_TW"), EN("en");

    private final String value;

    ServerLangEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
