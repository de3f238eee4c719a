/*
 * Translates server error codes into the SDK's own result codes, with one static lookup per
 * operation and UNKNOWN_CODE (-1) for any code not listed. The tables are independent, so one
 * server code can map differently per operation. For example, 118773 gives 100301 from
 * convertEmailCodeLoginResultCode, 100402 from convertEmailChangePwdResultCode and 300105 from
 * convertEmailBindResultCode. Callers must therefore pick the method that matches the request that
 * failed.
 */
package com.alritra.gamesdk.login;

/**
 * Holds only static methods and a constant, with no instance state.
 */
public class ErrorCodeHandler {
    /*
    * ‘未知’错误码，用“-1”辨别
    * */
    public final static int UNKNOWN_CODE = -1;

    /**
     * 邮箱验证码登录错误码转换
     *
     * */
    public static int convertEmailCodeLoginResultCode(int errorType) {
        // Two server codes share one result: 11880 and 11882 both give 1101.
        switch (errorType) {
            case 11880:
            case 11882:
                return 1101;
            case 118773:
                return 100301;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 邮箱密码登录错误码转换
     *
     * */
    public static int convertEmailPwdLoginResultCode(int errorType) {
        // Only 11884 to 11887 and 11889 are mapped, so 11888 gives -1.
        switch (errorType) {
            case 11884:
                return 100304;
            case 11885:
                return 100305;
            case 11886:
                return 100308;
            case 11887:
                return 100306;
            case 11889:
                return 100307;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 修改邮箱密码错误码转换
     *
     * */
    public static int convertEmailChangePwdResultCode(int errorType) {
        // 11889 gives 100405 here but 100307 from convertEmailPwdLoginResultCode.
        switch (errorType) {
            case 11870:
                return 100401;
            case 11878:
                return 100403;
            case 11889:
                return 100405;
            case 118772:
                return 100404;
            case 118773:
                return 100402;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 请求邮箱登录验证码错误码转换
     *
     * */
    public static int convertRequestEmailCodeResultCode(int errorCode) {
        // Results rise from 400101 to 400106 in the listed order, which does not follow the order
        // of the source codes: 11894 gives 400104 and 11891 gives 400106.
        switch (errorCode) {
            case 11870:
                return 400101;
            case 11871:
                return 400102;
            case 11874:
                return 400103;
            case 11894:
                return 400104;
            case 11893:
                return 400105;
            case 11891:
                return 400106;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 邮箱绑定错误码转换
     *
     * */
    public static int convertEmailBindResultCode(int errorCode) {
        // 118772 and 11878 both give 1202.
        switch (errorCode) {
            case 118772:
                return 1202;
            case 11876:
                return 1201;
            case 11878:
                return 1202;
            case 118773:
                return 300105;
            case 118774:
                return 300104;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 邮箱解绑错误码转换
     *
     * */
    public static int convertEmailUnBindResultCode(int code) {
        // 11878 gives 300203 here, while convertEmailChangePwdResultCode maps it to 100403.
        switch (code) {
            case 118775:
                return 300201;
            case 118776:
                return 300205;
            case 11878:
                return 300203;
            case 118777:
                return 300202;
            case 118778:
                return 300204;
            case 118779:
                return 300206;
            case 118780:
                return 300207;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 请求手机验证码错误码转换
     *
     * */
    public static int convertRequestSmsCodeResultCode(int errorCode) {
        // Three codes, 10991, 25854 and 25855, all give 400203.
        switch (errorCode) {
            case 10991:
            case 25854:
            case 25855:
                return 400203;
            case 10992:
                return 400201;
            case 25856:
                return 400204;
            case 11466:
                return 400202;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 解绑错误码转换
     *
     * */
    public static int convertUnBindCode(int errorCode) {
        // A straight run: 12451 to 12454 give 300301 to 300304.
        switch (errorCode) {
            case 12451:
                return 300301;
            case 12452:
                return 300302;
            case 12453:
                return 300303;
            case 12454:
                return 300304;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 一机多号setAuth
     *
     * */
    public static int convertVnSetAuth(int errorCode) {
        // 25704 and 25708 are not listed, so they give -1.
        switch (errorCode) {
            case 25702:
                return 500301;
            case 25703:
                return 500302;
            case 25705:
                return 500304;
            case 25706:
                return 500305;
            case 25707:
                return 500306;
            case 25709:
                return 500308;
            case 25710:
                return 500309;
            case 25711:
                return 500310;
            case 25712:
                return 500311;
            case 25713:
                return 500312;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 一机多号getAuth
     *
     * */
    public static int convertVnGetAuth(int errorCode) {
        // The argument is ignored, and every code gives -1.
        return UNKNOWN_CODE;
    }

    /**
     * 一机多号verify
     *
     * */
    public static int convertVnVerifyCode(int errorCode) {
        // 11878, 25857 and 25860 all give 500601.
        switch (errorCode) {
            case 11878:
            case 25857:
            case 25860:
                return 500601;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * login server 的错误码转换
     *
     * */
    public static int convertLoginServerResultCode (int code) {
        // 10 is the only code outside the 120xx range and gives 100502. Example: 12014 gives
        // 100204.
        switch (code) {
            case 12010:
                return 100201;
            case 12011:
                return 100202;
            case 12012:
                return 100203;
            case 12014:
                return 100204;
            case 12015:
                return 100205;
            case 12017:
                return 100206;
            case 12018:
                return 100207;
            case 10:
                return 100502;
            default:
                return UNKNOWN_CODE;
        }
    }


    /**
     * 聚合，获取用户信息
     *
     * */
    public static int convertJPGetInfo (int errorCode) {
        // Only 25808 is mapped, to the same 500401 that convertJPSetInfo returns for 25803.
        switch (errorCode) {
            case 25808:
                return 500401;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 聚合，设置用户信息
     *
     * */
    public static int convertJPSetInfo(int errorCode) {
        switch (errorCode) {
            case 25803:
                return 500401;
            case 25805:
                return 500501;
            default:
                return UNKNOWN_CODE;
        }
    }

    /**
     * 服务端判联码错误码转换
     *
     * */
    public static int convertServerWXAuthInfoCode(int errorCode) {
        // Only 12060 is mapped, and every other code gives -1.
        switch (errorCode) {
            case 12060: //联码无效
                return 500101;
            default:
                return UNKNOWN_CODE;
        }
    }

}
