/*
 * String keys: the form field names ReportPushToken posts when reporting a token, plus other keys
 * such as a preference name and an analytics key with its two values.
 */
package com.alritra.pushbase.params;

public interface ReportKey {

    String PUSH_TOKEN_PROJECT_ID = "projectId";
    String PUSH_TOKEN_PRODUCT_ID = "productId";
    String PUSH_TOKEN_APP_ID = "appId";
    String PUSH_TOKEN_CLIENT_ID = "clientId";
    String PUSH_TOKEN_CLOUD_ID = "cloudId";
    String PUSH_TOKEN_USER_ID = "userId";
    String PUSH_TOKEN_OS_NAME = "osName";
    String PUSH_TOKEN_LANGUAGE = "language";
    String PUSH_TOKEN_TIMEZONE = "timeZone";
    String PUSH_TOKEN_PACKAGE = "package";
    String PUSH_TOKEN_BUNDLEID = "bundleId";

    // 上报token接口相关的参数
    String PUSH_TOKEN_TYPE = "type";
    String PUSH_TOKEN_TOKEN = "token";
    /**
     * Set to "1" when the push permission check returns true and "2" otherwise.
     */
    String PUSH_TOKEN_PERMISSION = "pushPermission";
    // 上报token接口相关的参数
    String PUSH_DEVICE_ID = "deviceId";

    String PUSH_TOKEN_OPPOPUSH_APPKEY = "oppoPushAppKey";
    String PUSH_TOKEN_JPUSH_APPKEY = "jPushAppKey";

    String PUSH_SP_USERID = "push_sp_uid";

    String PUSH_INDET_STATUS = "sdkIndetStatus";

    String PUSH_GA_KEY_PUSH_TYPE = "sdk_push_message_type";
    String PUSH_GA_VALUE_PUSH_TYPE_MESSAGE = "message";
    String PUSH_GA_VALUE_PUSH_TYPE_INDET = "indet";



    String PUSH_SDK_SESSION_ID = "sdk_session_id";
    /**
     * ReportPushToken sends a fixed release string under this key.
     */
    String PUSH_BASE_VERSION = "sdk_c_version";

}
