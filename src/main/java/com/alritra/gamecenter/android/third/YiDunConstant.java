/*
 * Shared string keys and values for the one-pass login flow: parameter keys, event names for
 * reporting, page names for the phone flow in FlowPage, and login way identifiers in LoginWays.
 * Because this is an interface, every field is implicitly public static final and each nested
 * interface is implicitly public static.
 */
package com.alritra.gamecenter.android.third;

public interface YiDunConstant {

    String SDK_FLAG_SUPPORT_ONE_KEY = "sdk_flag_support_one_key"; //标志走易盾

    /**
     * These two keys pair a login result code with its message text.
     */
    String SDK_LOGIN_CALLBACK_CODE = "sdk_login_callback_code";
    String SDK_LOGIN_CALLBACK_MSG = "sdk_login_callback_msg";

    /**
     * The keys below are prefixed sdk_ or proj_, unlike the plain click_view_name style parameter
     * keys further down.
     */
    String SDK_C_FLOW_PAGE = "sdk_flow_page";
    String SDK_C_PRIVACY_STATE = "proj_privacy_cb_state";
    String SDK_C_GAME_LOGIN_TYPE_HIDE = "sdk_c_game_login_type_hide";

    /**
     * 更新时间 2026-01-04 <br>
     */
    String YIDUN_UPDATE_TIME = "2026-01-04";

    /**
     * 渠道最低依赖版本号 <br>
     */
    String YIDUN_CHANNEL_VERSION = "io.github.yidun:quicklogin:3.5.3";

    /**
     * 校验sdkToken <br>
     * 校验通过不走易盾，校验不通过走易盾 <br>
     */
    String EVENT_PREFETCH_YDTOKEN = "event_prefetch_ydtoken";

    /**
     * 获取本机号成功 <br>
     */
    String EVENT_PREFETCH_MOBILE_SUCC = "sdk_c_get_yidun_number_succ";

    /**
     * 开始获取本机号 <br>
     */
    String EVENT_PREFETCH_MOBILE_START = "sdk_c_get_yidun_number_start";

    /**
     * 获取本机号失败 <br>
     */
    String EVENT_PREFETCH_MOBILE_FAILED = "sdk_c_get_yidun_number_fail";

    /**
     * 开始查询上次登录类型 <br>
     */
    String EVENT_LAST_LOGIN_TYPE_QUERY_START = "sdk_c_last_login_type_query_start";


    /**
     * 查询上次登录类型成功 <br>
     */
    String EVENT_LAST_LOGIN_TYPE_QUERY_SUCC = "sdk_c_last_login_type_query_succ";

    /**
     * 查询上次登录类型失败 <br>
     */
    String EVENT_LAST_LOGIN_TYPE_QUERY_FAIL = "sdk_c_last_login_type_query_fail";

    /**
     * 易盾获取本机号 <br>
     */
    String EVENT_PREFETCH_NUMBER = "event_prefetch_number";

    /**
     * 拉起认证页ActivityOnCreate <br>
     */
    String EVENT_AUTH_ONCREATE = "sdk_c_auth_activity_oncreate";

    /**
     * 点击认证页的本机号码登录/其他登录方式 <br>
     */
    String EVENT_AUTH_CLICK_OTHER_LOGIN_VIEW = "sdk_c_auth_click_other_login_view";


    /**
     * 拉起认证页 <br>
     */
    String EVENT_YIDUN_LOGIN_ACT_SHOW = "sdk_c_yidun_login_act_show";


    /**
     * 使用易盾获取本机号一键登录成功
     */
    String SDK_C_YIDUN_LOGIN_SUCC = "sdk_c_yidun_login_succ";

    /**
     * 点击认证页的登录按钮 <br>
     */
    String EVENT_CLICK_PRIVACY_CHECK = "sdk_c_yidun_privacy_policy_check";

    /**
     * 使用易盾获取本机号一键登录取消
     */
    String SDK_C_YIDUN_LOGIN_CANCEL = "sdk_c_yidun_login_cancel";

    /**
     * 使用易盾获取本机号一键登录失败
     */
    String SDK_C_YIDUN_LOGIN_FAILED = "sdk_c_yidun_login_failed";

    /**
     * 沉浸式登录页面点击的控件名称
     */
    String PARAMS_CLICK_VIEW_NAME = "click_view_name";

    /**
     * 短信验证码请求结果
     */
    String PARAMS_SEND_SMS_RESP = "send_sms_resp";

    /**
     * 短信验证码校验结果
     */
    String PARAMS_VERIFY_SMS_RESP = "verify_sms_resp";

    /**
     * 手机号错误码
     */
    String PARAMS_PHONE_CODE = "string_phone_code";


    /**
     * 本机号码
     */
    String PARAMS_PHONE_NUMBER = "string_phone_number";

    /**
     * 复选框勾选状态
     */
    String PARAMS_PRIVACY_CB_STATE = "privacy_cb_state";

    /**
     * 手机号正则表达式
     */
    String PARAMS_PHONE_REGX = "string_phone_regx";

    /**
     * 点击本机号码登录<br/>
     */
    String SDK_C_ENTER_NUMBER_END = "sdk_c_enter_number_end";


    /**
     * Page identifiers in the phone-number flow; each popup variant extends its page's value with
     * a _popup suffix.
     */
    interface FlowPage {
        //一键登录前缀
        String PHONE_NUMBER = "phone_number";
        //一键登录输入密码
        String PHONE_PWD = "phone_password";
        //一键登录流程输入密码弹窗
        String PHONE_PWD_PP = "phone_password_popup";
        //重设密码
        String RESET_PWD = "phone_password_reset";
        //重设密码弹窗
        String RESET_PWD_PP = "phone_password_reset_popup";
    }

    /**
     * YiDunLogin.parseSupportLoginWays splits these values from a comma-separated list, and
     * isLoginWaySupported matches them exactly, case included. GUEST, WEI_XIN and SMS_CODE are the
     * defaults when that list is empty.
     */
    interface LoginWays {
        String GUEST = "guest";
        String SMS_CODE = "sms_code";
        /**
         * Its value phone_pwd differs from FlowPage.PHONE_PWD, which is phone_password, so a login
         * way and a page name can't be used in place of each other.
         */
        String PHONE_PW = "phone_pwd";
        String WEI_XIN = "weixin";
        String DOU_YIN = "douyin";
    }
}
