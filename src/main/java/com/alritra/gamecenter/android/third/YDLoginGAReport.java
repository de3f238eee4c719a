/*
 * Turns each step of the YD login flow into an analytics event. Every method starts from a fresh
 * parameter builder from YiDunSDKLogParams, appends the fields for that step, and hands it with a
 * fixed event name to the tracker from GASDKMnanger.getGASDK(). The class keeps no state beyond
 * its one shared instance, and each method makes exactly one track call. Steps come in start, succ
 * and fail groups. Several flows share one event name, such as sdk_c_login_by_sdkserver_start for
 * SMS, password and reset logins, and are told apart only by their sdk_login_channel_type and
 * sdk_flow_page values.
 */
package com.alritra.gamecenter.android.third;

import com.calrivik.log.ebarton.EventType;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.util.GAUtil;

import java.util.HashMap;

public class YDLoginGAReport {

    /**
     * Error code sent in sdk_channel_error_code by the failure reports that receive only a message
     * and no code of their own: the channel login failure and the number prefetch failure.
     */
    private static final String DEFAULT_ERROR_CODE = "-1800";
    /**
     * Created eagerly when the class loads; the reporter has no fields of its own, so this one
     * instance can be shared freely.
     */
    private static final YDLoginGAReport sIns = new YDLoginGAReport();

    public static YDLoginGAReport getInstance() {
        return sIns;
    }

    /**
     * Init start and init succ carry only the base parameters that newParamsBuilder supplies, with
     * no step-specific fields.
     */
    public void reportInitStartEvent() {
        String event = "sdk_c_channel_init_start";
        GASDKMnanger.getGASDK().track(event,
                YiDunSDKLogParams.getInstance().newParamsBuilder());
    }

    public void reportInitSuccEvent() {
        String event = "sdk_c_channel_init_succ";
        GASDKMnanger.getGASDK().track(event,
                YiDunSDKLogParams.getInstance().newParamsBuilder());
    }

    /**
     * The one-key flag is read from YDRBStatus at the moment of the call and sent as the text
     * "true" or "false". loginType goes into sdk_flow_page, the same key the SMS reports use for
     * their page.
     */
    public void reportYDLoginActShow(String loginType) {
        String event = "sdk_c_yidun_login_act_show";
        GASDKMnanger.getGASDK().track(event,
                YiDunSDKLogParams.getInstance().newParamsBuilder()
                        .append("sdk_flag_support_one_key", String.valueOf(YDRBStatus.getInstance().isSupportOneKey()))
                        .append("sdk_c_game_login_type_hide", YiDunSDKLogParams.getInstance().getHideLoginType())
                        .append("sdk_flow_page", loginType));
    }

    /**
     * Channel login events first pass the builder through GAUtil.appendInternalChannelName with
     * "yidunlogin". They keep chaining on the builder it returns, so the channel name and the
     * one-key flag end up in the same parameter set.
     */
    public void reportLoginByYDSucc(LoginEventData.Login loginData) {
        String event = "sdk_c_login_by_channel_succ";
        GASDKMnanger.getGASDK().track(event, GAUtil.appendInternalChannelName("yidunlogin",
                YiDunSDKLogParams.getInstance().newParamsBuilder())
                .append("sdk_flag_support_one_key", String.valueOf(YDRBStatus.getInstance().isSupportOneKey())));
    }

    /**
     * The failure carries DEFAULT_ERROR_CODE together with the caller's message. For a failMsg of
     * "timeout", the event gets sdk_channel_error_code -1800 and sdk_channel_error_msg timeout.
     */
    public void reportLoginByYDFail(LoginEventData.Login loginData, String failMsg) {
        String event = "sdk_c_login_by_channel_fail";
        GASDKMnanger.getGASDK().track(event, GAUtil.appendInternalChannelName("yidunlogin",
                YiDunSDKLogParams.getInstance().newParamsBuilder())
                .append("sdk_flag_support_one_key", String.valueOf(YDRBStatus.getInstance().isSupportOneKey()))
                .append("sdk_channel_error_code", DEFAULT_ERROR_CODE).append("sdk_channel_error_msg", failMsg));
    }

    /**
     * Start sends the same fields as the success report, so a start and succ pair differs only in
     * event name.
     */
    public void reportLoginByYDStart(LoginEventData.Login loginData) {
        String event = "sdk_c_login_by_channel_start";
        GASDKMnanger.getGASDK().track(event, GAUtil.appendInternalChannelName("yidunlogin",
                YiDunSDKLogParams.getInstance().newParamsBuilder())
                .append("sdk_flag_support_one_key", String.valueOf(YDRBStatus.getInstance().isSupportOneKey())));
    }

    /**
     * The checkbox state is sent as "true" or "false" via String.valueOf under
     * proj_privacy_cb_state. reportAuthClickVerifyCodeView uses a different key, privacy_cb_state,
     * and receives the state already as a string.
     */
    public void reportTogglePrivacyPolicy(String flow_page, boolean privacy_cb_state) {
        String event = "sdk_c_yidun_privacy_policy_check";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_flow_page", flow_page)
                .append("proj_privacy_cb_state", String.valueOf(privacy_cb_state))

        );
    }

    public void reportPrefetchMobileStart() {
        String event = "sdk_c_get_yidun_number_start";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder());
    }

    /**
     * The prefetch token goes under event_prefetch_ydtoken, the same key reportPrefetchMobileFail
     * uses, so both outcomes of a prefetch carry the token under one name.
     */
    public void reportPrefetchMobileSucc(String ydToken, String phoneNum) {
        String event = "sdk_c_get_yidun_number_succ";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("event_prefetch_ydtoken", ydToken)
                .append("event_prefetch_number", phoneNum));
    }

    /**
     * Unlike the success report, no number is attached; the fixed DEFAULT_ERROR_CODE stands in for
     * a code because only a message is passed in.
     */
    public void reportPrefetchMobileFail(String ydToken, String failMsg) {
        String event = "sdk_c_get_yidun_number_fail";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_channel_error_code", DEFAULT_ERROR_CODE)
                .append("sdk_channel_error_msg", failMsg)
                .append("event_prefetch_ydtoken", ydToken));
    }

    /**
     * 其它登录点击事件埋点
     */
    public void reportAuthClickOtherLoginView(String click_view_name) {
        // Records which view was tapped. The overload below shares this event name and adds the
        // phone number.
        String event = "sdk_c_auth_click_other_login_view";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("click_view_name", click_view_name)
        );
    }

    /**
     * 其它登录校验验证码点击事件埋点
     */
    public void reportAuthClickOtherLoginView(String click_view_name, String phone, String verify_code) {
        // Same event name as the one-argument overload; the two are told apart by the extra
        // string_phone_number field.
        String event = "sdk_c_auth_click_other_login_view";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("click_view_name", click_view_name)
                .append("string_phone_number", phone)
        );
    }

    /**
     * 验证码按钮点击事件埋点
     */
    public void reportAuthClickVerifyCodeView(String phone_num, String phone_regx, String privacy_cb_state) {
        // Logged under the shared other-login click event with the fixed view name
        // auth_code_verify_code, so it is grouped with those clicks and singled out by
        // click_view_name.
        String event = "sdk_c_auth_click_other_login_view";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("click_view_name", "auth_code_verify_code")
                .append("string_phone_number", phone_num)
                .append("string_phone_regx", phone_regx)
                .append("privacy_cb_state", privacy_cb_state));
    }


    /**
     * SMS code events in the code-login flow are marked with channel type phoneAndcode. The reset
     * flow sends the same event names with phoneAndpassword_reset, so that field is what separates
     * them. click_view_name is stored under sdk_flow_page.
     */
    public void reportSendSMSStart(String phoneNum, String click_view_name) {
        String event = "sdk_c_send_sms_code_start";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndcode")
                .append("string_phone_number", phoneNum)
                .append("sdk_flow_page", click_view_name)
        );
    }


    /**
     * The caller's code goes into sdk_channel_error_code as given, unlike the channel and prefetch
     * failures, which send DEFAULT_ERROR_CODE.
     */
    public void reportSendSMSFail(String phoneNum, String failMsg, String code, String click_view_name) {
        String event = "sdk_c_send_sms_code_fail";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("string_phone_number", phoneNum)
                .append("sdk_login_channel_type", "phoneAndcode")
                .append("sdk_flow_page", click_view_name)
                .append("sdk_channel_error_code", code)
                .append("sdk_channel_error_msg", failMsg));
    }

    public void reportSendSMSSucc(String phoneNum, String sendSmsResp, String click_view_name) {
        String event = "sdk_c_send_sms_code_succ";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndcode")
                .append("sdk_flow_page", click_view_name)
                .append("string_phone_number", phoneNum)
                .append("send_sms_resp", sendSmsResp));
    }

    /**
     * Checking the SMS code is logged as a server login start. Channel name yidunlogin is appended
     * directly here rather than through GAUtil, and the phone number is attached.
     */
    public void reportVerifySMSStart(String phone, String code) {
        String event = "sdk_c_login_by_sdkserver_start";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndcode")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("string_phone_number", phone));
    }

    public void reportVerifySMSSucc(String smsResp) {
        String event = "sdk_c_login_by_sdkserver_succ";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndcode")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("verify_sms_resp", smsResp));
    }

    /**
     * Server login failures use the keys sdk_error_code and sdk_error_msg, not the
     * sdk_channel_error keys of the SMS sending reports. The message comes first in the parameter
     * list and the code second.
     */
    public void reportVerifySMSFail(String failMsg, String failCode) {
        String event = "sdk_c_login_by_sdkserver_fail";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndcode")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("sdk_error_msg", failMsg)
                .append("sdk_error_code", failCode));
    }

    /**
     * Fired with base parameters only, marking creation of the auth screen.
     */
    public void reportAuthOnCreate() {
        String event = "sdk_c_auth_activity_oncreate";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder());
    }

    /**
     * The boolean check is sent as "true" or "false" under string_phone_regx, next to the number
     * it was computed for.
     */
    public void reportInputNumberEnd(String phone, boolean check) {
        String event = "sdk_c_enter_number_end";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("string_phone_number", phone).append("string_phone_regx", String.valueOf(check)));
    }

    /**
     * Succ, fail and cancel send the same four fields and differ only in event name. returnCode is
     * turned into text, so 0 is sent as "0".
     */
    public void reportYDLoginSucc(int returnCode, String resultMsg) {
        String event = "sdk_c_yidun_login_succ";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_flag_support_one_key", String.valueOf(YDRBStatus.getInstance().isSupportOneKey()))
                .append("sdk_login_callback_code", String.valueOf(returnCode)).append("sdk_login_callback_msg", resultMsg));
    }

    public void reportYDLoginFail(int returnCode, String resultMsg) {
        String event = "sdk_c_yidun_login_failed";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_flag_support_one_key", String.valueOf(YDRBStatus.getInstance().isSupportOneKey()))
                .append("sdk_login_callback_code", String.valueOf(returnCode)).append("sdk_login_callback_msg", resultMsg));
    }

    public void reportYDLoginCancel(int returnCode, String resultMsg) {
        String event = "sdk_c_yidun_login_cancel";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_flag_support_one_key", String.valueOf(YDRBStatus.getInstance().isSupportOneKey()))
                .append("sdk_login_callback_code", String.valueOf(returnCode)).append("sdk_login_callback_msg", resultMsg));
    }

    /**
     * The track id defaults to empty. With a null map, a map without sdk_login_track_id, or a null
     * value under that key, the event still carries sdk_login_track_id as "". This report and its
     * succ pair use the tracker overload that takes EventType.LOGIN.
     */
    public void reportLoginByTokenStart(HashMap<String, String> loginParams, String loginType) {
        String loginTrackId = "";
        if (loginParams != null && loginParams.containsKey("sdk_login_track_id")) {
            String tmp = loginParams.get("sdk_login_track_id");
            loginTrackId = tmp == null ? "" : tmp;
        }
        String event = "sdk_c_login_by_token_start";
        // sdk_interface_type is the method name of the frame at index 3 of the current thread's
        // stack trace. The recorded name therefore depends on call depth: adding or removing a
        // wrapper between the caller and this method changes which method is logged.
        GASDKMnanger.getGASDK().track(EventType.LOGIN, event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_interface_type", Thread.currentThread().getStackTrace()[3].getMethodName())
                .append("sdk_login_track_id", loginTrackId)
                .append("sdk_login_channel_type", loginType)
                .append("sdk_event_type", "normal")
        );
    }

    /**
     * Builds the same fields as reportLoginByTokenStart. It uses the same empty-string default for
     * the track id and has the same stack-depth dependence for sdk_interface_type.
     */
    public void reportLoginByTokenSucc(HashMap<String, String> loginParams, String loginType) {
        String loginTrackId = "";
        if (loginParams != null && loginParams.containsKey("sdk_login_track_id")) {
            String tmp = loginParams.get("sdk_login_track_id");
            loginTrackId = tmp == null ? "" : tmp;
        }
        String event = "sdk_c_login_by_token_succ";
        GASDKMnanger.getGASDK().track(EventType.LOGIN, event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_interface_type", Thread.currentThread().getStackTrace()[3].getMethodName())
                .append("sdk_login_channel_type", loginType)
                .append("sdk_login_track_id", loginTrackId)
                .append("sdk_event_type", "normal")
        );
    }

    /**
     * Password reset events are tagged with channel type phoneAndpassword_reset and page
     * phone_password_reset. The server login reports that follow a reset reuse both values, so a
     * whole reset can be filtered by either field.
     */
    public void reportResetAndLoginStart(String phone) {
        String event = "sdk_c_change_password_start";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword_reset")
                .append("sdk_flow_page", "phone_password_reset")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("string_phone_number", phone)
        );
    }

    public void reportResetAndLoginSucc(String verifySmsResp) {
        String event = "sdk_c_change_password_succ";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword_reset")
                .append("sdk_flow_page", "phone_password_reset")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("verify_sms_resp", verifySmsResp)
        );
    }

    public void reportResetAndLoginFail(String failMsg, String failCode) {
        String event = "sdk_c_change_password_fail";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword_reset")
                .append("sdk_flow_page", "phone_password_reset")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("sdk_error_msg", failMsg)
                .append("sdk_error_code", failCode));
    }

    /**
     * These share event names with reportVerifySMSStart and the password login reports. The reset
     * values of sdk_login_channel_type and sdk_flow_page are what mark this as the login after a
     * reset.
     */
    public void reportResetAndLoginByServerStart(String phone) {
        String event = "sdk_c_login_by_sdkserver_start";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword_reset")
                .append("sdk_flow_page", "phone_password_reset")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("string_phone_number", phone));
    }

    public void reportResetAndLoginByServerSucc(String verifySmsResp) {
        String event = "sdk_c_login_by_sdkserver_succ";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword_reset")
                .append("sdk_flow_page", "phone_password_reset")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("verify_sms_resp", verifySmsResp));
    }

    public void reportResetAndLoginByServerFail(String failMsg, String failCode) {
        String event = "sdk_c_login_by_sdkserver_fail";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword_reset")
                .append("sdk_flow_page", "phone_password_reset")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("sdk_error_msg", failMsg)
                .append("sdk_error_code", failCode));
    }

    /**
     * Plain password login uses phoneAndpassword and phone_password, which keeps it apart from the
     * reset flow that shares these event names.
     */
    public void reportPwdLoginByServerStart(String phone) {
        String event = "sdk_c_login_by_sdkserver_start";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword")
                .append("sdk_flow_page", "phone_password")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("string_phone_number", phone));

    }

    public void reportPwdLoginByServerSucc(String verifySmsResp) {
        String event = "sdk_c_login_by_sdkserver_succ";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword")
                .append("sdk_flow_page", "phone_password")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("verify_sms_resp", verifySmsResp));

    }

    public void reportPwdLoginByServerFail(String failMsg, String failCode) {
        String event = "sdk_c_login_by_sdkserver_fail";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword")
                .append("sdk_flow_page", "phone_password")
                .append("sdk_internal_channel_name", "yidunlogin")
                .append("sdk_error_msg", failMsg)
                .append("sdk_error_code", failCode));
    }

    /**
     * Reset SMS sending shares the send_sms_code event names with reportSendSMSStart. It carries
     * the reset channel type but no sdk_flow_page.
     */
    public void reportSendResetSMSStart(String phone) {
        String event = "sdk_c_send_sms_code_start";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword_reset")
                .append("string_phone_number", phone));
    }

    public void reportSendResetSMSFail(String phone, String failMsg, String failCode) {
        String event = "sdk_c_send_sms_code_fail";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("string_phone_number", phone)
                .append("sdk_login_channel_type", "phoneAndpassword_reset")
                .append("sdk_channel_error_code", failCode)
                .append("sdk_channel_error_msg", failMsg));
    }

    public void reportSendResetSMSSucc(String phone, String resp) {
        String event = "sdk_c_send_sms_code_succ";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", "phoneAndpassword_reset")
                .append("string_phone_number", phone)
                .append("send_sms_resp", resp));
    }

    public void reportLastLoginTypeQueryStart() {
        String event = "sdk_c_last_login_type_query_start";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder());
    }

    /**
     * A null type is sent as an empty string, so the event always carries sdk_login_channel_type.
     */
    public void reportLastLoginTypeQuerySucc(String lastLoginType) {
        String event = "sdk_c_last_login_type_query_succ";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_login_channel_type", lastLoginType == null ? "" : lastLoginType));
    }

    /**
     * returnCode becomes text and a null message becomes "", so both keys are always present. For
     * -1 and null, the event gets sdk_error_code "-1" and sdk_error_msg "".
     */
    public void reportLastLoginTypeQueryFail(int returnCode, String resultMsg) {
        String event = "sdk_c_last_login_type_query_fail";
        GASDKMnanger.getGASDK().track(event, YiDunSDKLogParams.getInstance().newParamsBuilder()
                .append("sdk_error_code", String.valueOf(returnCode))
                .append("sdk_error_msg", resultMsg == null ? "" : resultMsg));
    }
}
