/*
 * Sends analytics events that trace ad-strategy requests and ad-channel reports through app
 * launch, login, registration, purchase and custom channel events. Each public method picks an
 * event name, gets a fresh builder of common fields from getPB, appends its own fields, and hands
 * the result to the tracker returned by GASDKMnanger.getGASDK(). Start, success and fail events
 * share names across flows, and the sdk_ad_action value ("launchapp", "purchase", "login",
 * "register" or a caller's event name) tells them apart. The only shared state is the escaped
 * user-agent string, which getUserAgent builds on first use and reuses for every later event.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.alritra.gamesdk.adtrack.TYTracking;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

import java.util.HashMap;

public class TyTraceGaReport {
    /**
     * Cache for the escaped user agent; the empty string means it has not been built yet, so
     * getUserAgent rebuilds it on any call while it is still empty.
     */
    private static String userAgent = "";

    /**
     * Marks the start of a strategy request at app launch; reportDelayFail and reportDelaySucc use
     * the same "launchapp" action, so the three events can be matched.
     */
    public static void reportDelayStart(TyTraceReporter reporter) {
        GASDKMnanger.getGASDK().track("sdk_c_request_ad_strategy_start",
                getPB(true, reporter)
                        .append("sdk_ad_action", "launchapp"));
    }

    /**
     * Passes false to getPB, so this launch failure carries sdk_event_type "abnormal" along with
     * the caller's error code and message.
     */
    public static void reportDelayFail(TyTraceReporter reporter, String errorCode, String msg) {
        GASDKMnanger.getGASDK().track("sdk_c_request_ad_strategy_fail",
                getPB(false, reporter)
                        .append("sdk_error_code", errorCode)
                        .append("sdk_error_msg", msg)
                        .append("sdk_ad_action", "launchapp"));
    }

    /**
     * initResponse is read directly for st_id and c, so it must be non-null here, unlike
     * reportInit and its siblings, which substitute empty strings.
     */
    public static void reportDelaySucc(TyTraceReporter reporter, TyTraceReporterManager.TraceInitResponse initResponse) {
        GASDKMnanger.getGASDK().track("sdk_c_request_ad_strategy_succ",
                getPB(true, reporter)
                        .append("sdk_ad_strategy_id", initResponse.st_id)
                        .append("sdk_ad_strategy", initResponse.c)
                        .append("sdk_ad_action", "launchapp"));
    }


    /**
     * Uses the same event name as reportDelayStart; only the "purchase" action separates this
     * purchase-flow strategy request from the launch one.
     */
    public static void reportCallbackStart(TyTraceReporter reporter) {
        GASDKMnanger.getGASDK().track("sdk_c_request_ad_strategy_start",
                getPB(true, reporter).append("sdk_ad_action", "purchase"));
    }

    public static void reportCallbackFail(TyTraceReporter reporter, String errorCode, String msg) {
        GASDKMnanger.getGASDK().track("sdk_c_request_ad_strategy_fail",
                getPB(false, reporter)
                        .append("sdk_error_code", errorCode)
                        .append("sdk_error_msg", msg)
                        .append("sdk_ad_action", "purchase"));
    }

    /**
     * The strategy id comes from the wrapped result.result, and sdk_ad_strategy records that
     * object's toString form rather than a single field, so both result and result.result must be
     * non-null.
     */
    public static void reportCallbackSucc(TyTraceReporter reporter,
                                          TyTraceReporterManager.TraceResult<TyTraceReporterManager.TraceCallResponse> result) {
        GASDKMnanger.getGASDK().track("sdk_c_request_ad_strategy_succ",
                getPB(true, reporter)
                        .append("sdk_ad_strategy_id", result.result.st_id)
                        .append("sdk_ad_strategy", result.result.toString())
                        .append("sdk_ad_action", "purchase"));
    }

    /**
     * 渠道初始化上报开始
     */
    public static void reportInit(TyTraceReporter reporter, TyTraceReporterManager.TraceInitResponse response) {
        // A null response is tolerated: both strategy fields fall back to "", so the start event
        // is still sent when no strategy was received.
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_start",
                getPB(true, reporter)
                        .append("sdk_ad_strategy_id", response == null ? "" : response.st_id)
                        .append("sdk_ad_strategy", response != null ? response.c : "")
                        .append("sdk_ad_action", "launchapp"));
    }

    /**
     * 渠道上报初始化成功
     */
    public static void reportInitSucc(TyTraceReporter reporter, TyTraceReporterManager.TraceInitResponse response) {
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_succ",
                getPB(true, reporter)
                        .append("sdk_ad_strategy_id", response == null ? "" : response.st_id)
                        .append("sdk_ad_strategy", response != null ? response.c : "")
                        .append("sdk_ad_action", "launchapp"));
    }

    /**
     * 渠道上报初始化失败
     */
    public static void reportInitFail(TyTraceReporter reporter, TyTraceReporterManager.TraceInitResponse initResponse,
                                      String errorMsg) {
        // getPB receives true here, so sdk_event_type is "normal"; the failure shows only in the
        // event name and in sdk_error_msg.
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_fail",
                getPB(true, reporter)
                        .append("sdk_ad_strategy_id", initResponse == null ? "" : initResponse.st_id)
                        .append("sdk_ad_strategy", initResponse != null ? initResponse.c : "")
                        .append("sdk_error_msg", errorMsg)
                        .append("sdk_ad_action", "launchapp"));
    }

    //登陆时渠道上报开始
    public static void reportLoginStart(TyTraceReporter reporter) {
        // Login reports carry no strategy fields; the channel is identified only by the common
        // fields that getPB takes from the reporter.
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_start",
                getPB(true, reporter).append("sdk_ad_action", "login"));
    }

    //登陆时渠道上报成功
    public static void reportLoginSucc(TyTraceReporter reporter) {
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_succ",
                getPB(true, reporter).append("sdk_ad_action", "login"));
    }


    //登陆时渠道上报失败
    public static void reportLoginFail(TyTraceReporter reporter, String eMsg) {
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_fail",
                getPB(true, reporter).append("sdk_error_msg", eMsg).append("sdk_ad_action", "login"));
    }

    //注册上报开始
    public static void reportRegisterStart(TyTraceReporter reporter) {
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_start",
                getPB(true, reporter).append("sdk_ad_action", "register"));
    }

    //注册上报成功
    public static void reportRegisterSucc(TyTraceReporter reporter) {
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_succ",
                getPB(true, reporter).append("sdk_ad_action", "register"));
    }

    //注册上报失败
    public static void reportRegisterFail(TyTraceReporter reporter, String eMsg) {
        // The error text goes under sdk_error_msg; as with the login variant, no error code is
        // recorded.
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_fail",
                getPB(true, reporter).append("sdk_ad_action", "register")
                        .append("sdk_error_msg", eMsg));
    }

    //充值渠道上报开始
    public static void reportPurchaseStart(TyTraceReporter reporter, TyTraceReporterManager.TraceCallResponse response,
                                           String chargeMoney, String iapOrderID) {
        // Order id and price are sent as the strings passed in; the strategy is recorded as the
        // response's toString form, or "" when response is null.
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_start",
                getPB(true, reporter).append("sdk_ad_action", "purchase")
                        .append("sdk_order_id", iapOrderID)
                        .append("sdk_pay_price", chargeMoney)
                        .append("sdk_ad_strategy_id", response == null ? "" : response.st_id)
                        .append("sdk_ad_strategy", response != null ? response.toString() : ""));

    }

    //充值渠道上报成功
    public static void reportPurchaseSucc(TyTraceReporter reporter, TyTraceReporterManager.TraceCallResponse response,
                                          String chargeMoney, String iapOrderID) {
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_succ",
                getPB(true, reporter).append("sdk_ad_action", "purchase")
                        .append("sdk_pay_price", chargeMoney)
                        .append("sdk_order_id", iapOrderID)
                        .append("sdk_ad_strategy_id", response == null ? "" : response.st_id)
                        .append("sdk_ad_strategy", response != null ? response.toString() : ""));
    }


    //充值渠道上报失败
    public static void reportPurchaseFail(TyTraceReporter reporter, TyTraceReporterManager.TraceCallResponse response,
                                          String chargeMoney, String iapOrderID, String errorMsg) {
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_fail",
                getPB(true, reporter).append("sdk_ad_action", "purchase")
                        .append("sdk_pay_price", chargeMoney)
                        .append("sdk_order_id", iapOrderID)
                        .append("sdk_error_msg", errorMsg)
                        .append("sdk_ad_strategy_id", response == null ? "" : response.st_id)
                        .append("sdk_ad_strategy", response != null ? response.toString() : ""));
    }

    //各渠道自定义事件开始
    public static void reportEventStart(TyTraceReporter reporter, String eventName, HashMap<String, String> params) {
        // The caller's eventName becomes sdk_ad_action, and params are appended after the common
        // and action fields, so the result of a key clash with those fields depends on
        // ParamsBuilder.append.
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_start",
                getPB(true, reporter).append("sdk_ad_action", eventName).append(params));
    }

    //各渠道自定义事件成功
    public static void reportEventSucc(TyTraceReporter reporter, String eventName, HashMap<String, String> params) {
        GASDKMnanger.getGASDK().track("sdk_c_ad_channel_report_succ",
                getPB(true, reporter).append("sdk_ad_action", eventName).append(params));
    }


    /**
     * @description GA归因开始
     */
    public static void reportGAStart(TyTraceReporter reporter, TyTraceReporterManager.TraceCallResponse response,
                                     String chargeMoney, boolean isNotice, String reason) {
        // isNotice is sent as the text "true" or "false" under sdk_is_success, together with the
        // caller's reason text.
        GASDKMnanger.getGASDK().track("sdk_c_ad_report_notice_adtrace_start",
                getPB(true, reporter).append("sdk_ad_action", "purchase")
                        .append("sdk_pay_price", chargeMoney)
                        .append("sdk_is_success", String.valueOf(isNotice))
                        .append("sdk_reason", reason)
                        .append("sdk_ad_strategy_id", response == null ? "" : response.st_id)
                        .append("sdk_ad_strategy", response != null ? response.toString() : ""));
    }

    /**
     * @description GA报告失败
     */
    public static void reportGAFail(TyTraceReporter reporter, TyTraceReporterManager.TraceCallResponse response,
                                    String chargeMoney, String errorCode, String eMsg, boolean isNotice,
                                    String reason) {
        // Passes false to getPB, so this failure carries sdk_event_type "abnormal" together with
        // both an error code and an error message.
        GASDKMnanger.getGASDK().track("sdk_c_ad_report_notice_adtrace_fail",
                getPB(false, reporter).append("sdk_ad_action", "purchase")
                        .append("sdk_pay_price", chargeMoney)
                        .append("sdk_ad_strategy_id", response == null ? "" : response.st_id)
                        .append("sdk_ad_strategy", response != null ? response.toString() : "")
                        .append("sdk_is_success", String.valueOf(isNotice))
                        .append("sdk_reason", reason)
                        .append("sdk_error_code", errorCode)
                        .append("sdk_error_msg", eMsg));
    }

    /**
     * @description GA报告成功
     */
    public static void reportGASucc(TyTraceReporter reporter, TyTraceReporterManager.TraceCallResponse response,
                                    String chargeMoney, boolean isNotice, String reason) {
        // Sends the same fields as reportGAStart, under the success event name.
        GASDKMnanger.getGASDK().track("sdk_c_ad_report_notice_adtrace_succ",
                getPB(true, reporter).append("sdk_ad_action", "purchase")
                        .append("sdk_pay_price", chargeMoney)
                        .append("sdk_ad_strategy_id", response == null ? "" : response.st_id)
                        .append("sdk_is_success", String.valueOf(isNotice))
                        .append("sdk_reason", reason)
                        .append("sdk_ad_strategy", response != null ? response.toString() : ""));

    }

    /**
     * @description 公共参数
     */
    private static ParamsBuilder getPB(final boolean isSuccess, final TyTraceReporter reporter) {
        // A new builder is made on each call because every caller appends its own fields to the
        // returned object; a shared builder would carry one event's fields into the next.
        ParamsBuilder pb = SDKParamsBuilder.newInstance();
        // Splits the client id on literal dots; the regex escape matters, because a bare "." would
        // match every character. For example, "x.y.z" gives ["x","y","z"], so the main channel is
        // "y" and the sub channel is "z"; an id with no dot yields one element, and both fields
        // are left out.
        String[] temps = SDKWrapper.getInstance().getClientId().split("\\.");
        if (temps.length >= 2) {
            pb.append("sdk_main_channel", temps[temps.length - 2]);
            pb.append("sdk_sub_channel", temps[temps.length - 1]);
        }
        pb.append("ua", getUserAgent());
        pb.append("sdk_c_namespace", TYTracking.getInstance().getAds_namespace());
        pb.append("sdk_c_aid", TYTracking.getInstance().getAds_aid());
        // Only reportDelayFail, reportCallbackFail and reportGAFail pass false; every other method
        // passes true, including the other fail reports.
        pb.append("sdk_event_type", isSuccess ? "normal" : "abnormal");
        // Without a reporter, the three channel fields are omitted rather than sent empty.
        if (reporter != null) {
            pb.append("sdk_channel_type", reporter.getChannelType());
            pb.append("sdk_channel_version", reporter.getChannelVersion());
            pb.append("sdk_channel_update_time", reporter.getChannelUpdateTime());
        }
        return pb;
    }

    private static String getUserAgent() {
        // Returns the cached value once it has been built.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        // Reads the http.agent system property, which holds the platform's default HTTP user
        // agent.
        String userAgentStr = System.getProperty("http.agent");
        StringBuilder sb = new StringBuilder();
        int length = userAgentStr.length();
        for (int i = 0; i < length; i++) {
            char c = userAgentStr.charAt(i);
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        // The string is stored for later calls; because the property is read only once, a later
        // change to http.agent is not picked up.
        userAgent = sb.toString();
        return userAgent;
    }
}
