/*
 * Holds the constants for the device fingerprint channel. These are channel labels for logging,
 * command and event names, log parameter keys, and the result codes returned by the fingerprint
 * SDK and by the SDK server. FPSDKLogParams reads its channel values and keys from here.
 */
package com.alritra.gamecenter.android.third;

public interface FPConstant {
    public static final String CHANNEL_TYPE = "yidunzhiwen";
    public static final String YIDUNFP_CHANNEL_VERSION = "v3.0.4";
    public static final String YIDUNFP_ID = "yidun_fingerprint_id";
    public static final int MINI_INTERVALS = 60 * 1;
    public static final String YIDUNFP_UPDATE_TIME = "2026-06-08";


    public static interface commandAction {
        //获取指纹ID
        String GET_FINGERPOINT_ID = "GET_FINGERPOINT_ID";
    }


    /**
     * Event names come in start, success and fail triples: one set for token fetching and one for
     * the device ID.
     */
    public static interface event {
        //获取易盾 token 通知
        String SDK_C_GET_FINGERPRINT_TOKEN_START = "sdk_c_get_yidun_token_start";
        String SDK_C_GET_FINGERPRINT_TOKEN_SUCCESS = "sdk_c_get_yidun_token_succ";
        String SDK_C_GET_FINGERPRINT_TOKEN_FAIL = "sdk_c_get_yidun_token_fail";
        String SDK_C_GET_YIDUN_DEVICE_START = "sdk_c_get_yidun_device_start";
        String SDK_C_GET_YIDUN_DEVICE_SUCC = "sdk_c_get_yidun_device_succ";
        String SDK_C_GET_YIDUN_DEVICE_FAIL = "sdk_c_get_yidun_device_fail";
    }

    //业务事件key
    public static interface eventKey {
        String SDK_GET_TOKEN_TYPE = "sdk_get_token_type";

        String SDK_EAGLE_INFO = "sdk_yidun_e_info";
        /**
         * DevLastLoginTypeService uses this same string as its common param key and query
         * parameter, so the two must stay equal.
         */
        String SDK_YIDUN_DEVICE_ID = "sdk_yidun_device_id";
        String SDK_YIDUN_BUSINESS_ID = "sdk_yidun_business_id";
        String SDK_YIDUN_TRACK_ID = "sdk_yidun_device_track_id";
        String SDK_YIDUN_ENCRYPT_DEVICE_ID = "sdk_f1";

    }

    //易盾SDK返回指纹ID 结果码
    public static interface initResultCode {
        /**
         * Only 200 means the fingerprint ID was obtained; each of 1007 to 1011 marks a different
         * failure kind.
         */
        int SUCC = 200;
        int PARAM_ABNORMAL = 1007;
        int PROCESS_ABNORMAL = 1008;
        int URL_ABNORMAL = 1009;
        int SO_ABNORMAL = 1010;
        int ABNORMAL = 1011;
    }

    //易盾SDK GET Token 结果码
    public static interface getTokenResultCode {
        /**
         * Both 200 and 201 mean a token was obtained, online or offline, so a success check has to
         * accept both.
         */
        int OFFLINE_SUCC = 201;//离线
        int SUCC = 200;//在线
        int LOCAL_ERROR = 1000;
        int SERVER_ANALYZE_ERROR = 1002;
        int INIT_ERROR_OR_NOT = 1003;
        int SIGNATURE_FAILURE = 410;
        int FORBIDDEN_BUSINESSID = 401;
        //请稍后重试
        int SERVER_ERROR = 1005;
    }

    public static interface sdkServerResultCode {
        /**
         * Server codes are Strings, so compare them with equals rather than ==.
         */
        String SUCC = "0";
        //很遗憾,强制关闭,禁止生成指纹ID
        String STOP = "101004";
    }

    public static final String F1 = "rtYg/JgnRpQThaXJCs9XWxntr+egOhZ02R9KNTBtsBhIWmAsIy2fMAWibM39tiwi";
    public static final String F2 = "rtYg/JgnRpToh3qKFYWRk8XBKQVzLWYUC1rAmIrbCNo=";
    public static final String FB = "GT/AhUoDMhNrqpXu5gj8y2LWSI7Nh2o7BUvgIjZbi/F9j21l0qlNNg==";
}
