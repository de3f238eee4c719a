/*
 * Translates between the server's last-login type strings and the SDK's login-way constants in
 * both directions, pairing the six values one to one. DevLastLoginTypeManager uses isKnown to
 * decide whether a server value is worth keeping.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

/**
 * 服务端 type_desc V值与SDK登录方式常量的双向映射。
 * <p>
 * 服务端V（device / wx / phone_sms_code / phone_password / yidunlogin.cn.app / douyin.cn.app.open）
 * 不等于SDK常量（guest / weixin / sms_code / phone_pwd / yidunlogin / douyin）。
 * 各处展示/登录需要统一走本类转换。
 */
public final class DevLastLoginTypeMapper {

    // 服务端 type_desc V值
    public static final String SERVER_GUEST = "device";
    public static final String SERVER_WEIXIN = "wx";
    public static final String SERVER_PHONE_SMS = "phone_sms_code";
    public static final String SERVER_PHONE_PASSWORD = "phone_password";
    public static final String SERVER_YIDUN_LOGIN = "yidunlogin.cn.app";
    public static final String SERVER_DOUYIN = "douyin.cn.app.open";

    private DevLastLoginTypeMapper() {
    }

    /**
     * 服务端V 是否属于当前SDK已识别的登录方式
     */
    public static boolean isKnown(String serverTypeDesc) {
        // A value is known exactly when toLoginWay maps it to a non-empty constant, so null, ""
        // and unmapped strings all give false.
        return !TextUtils.isEmpty(toLoginWay(serverTypeDesc));
    }

    /**
     * 将服务端V 映射为SDK登录方式常量
     */
    public static String toLoginWay(String serverTypeDesc) {
        // This check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(serverTypeDesc)) {
            return "";
        }
        // Matching is exact and case-sensitive: "wx" gives "weixin", but "WX" or " wx" falls
        // through to the default.
        switch (serverTypeDesc) {
            case SERVER_GUEST:
                return "guest";
            case SERVER_WEIXIN:
                return "weixin";
            case SERVER_PHONE_SMS:
                return "sms_code";
            case SERVER_PHONE_PASSWORD:
                return "phone_pwd";
            case SERVER_YIDUN_LOGIN:
                return "yidunlogin";
            case SERVER_DOUYIN:
                return "douyin";
            default:
                // "" is the "not recognized" signal that isKnown relies on.
                return "";
        }
    }

    /**
     * 将SDK登录方式常量反向映射为服务端 type_desc V值
     */
    public static String toServerType(String loginWay) {
        if (TextUtils.isEmpty(loginWay)) {
            return "";
        }

        // This is the reverse of the switch above: "weixin" gives "wx", and "douyin" gives
        // "douyin.cn.app.open".
        if ("yidunlogin".equals(loginWay)) {
            return SERVER_YIDUN_LOGIN;
        } else if ("sms_code".equals(loginWay)) {
            return SERVER_PHONE_SMS;
        } else if ("phone_pwd".equals(loginWay)) {
            return SERVER_PHONE_PASSWORD;
        } else if ("weixin".equals(loginWay)) {
            return SERVER_WEIXIN;
        } else if ("guest".equals(loginWay)) {
            return SERVER_GUEST;
        } else if ("douyin".equals(loginWay)) {
            return SERVER_DOUYIN;
        }
        // Unlike toLoginWay, an unmapped input is passed through unchanged, so "qq" returns "qq"
        // and the result is not always a known server value.
        return loginWay;
    }
}
