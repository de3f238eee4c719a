/*
 * Declares integer request codes and the "reportEvent" action name as public static constants that
 * other code can share.
 */
package com.alritra.gamesdk.api;

public class SDKAPIConstant {
    public static final int REQUEST_FOR_LOGIN = 1;
    public static final int REQUEST_FOR_BIND = 2;
    public static final int REQUEST_FOR_CHANGE_PWD = 3;
    public static final int REQUEST_FOR_UNBIND = 4;
    public static final int REQUEST_FOR_VN_AUTH = 11;

    public static final String ACTION_REPORT_EVENT = "reportEvent";
}
