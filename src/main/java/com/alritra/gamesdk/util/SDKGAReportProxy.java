/*
 * Sends five fixed analytics events through the GASDK tracker, each built by the same params step:
 * the GAContext writes its fields into a fresh SDKParamsBuilder, then sdk_event_type is added.
 * Login events are tracked under EventType.LOGIN, while init events use the overload without a
 * type. Only the failure event is marked abnormal, and it carries the error code and message.
 */
package com.alritra.gamesdk.util;

import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;

/**
 * A plug-in's init and login events for the SDK's analytics, described by a GAContext.
 */
public class SDKGAReportProxy {

    public void reportInitStart(GAContext context) {
        GASDKMnanger.getGASDK().track("sdk_c_init_channel_start", params(context, "normal"));
    }

    public void reportInitSucc(GAContext context) {
        GASDKMnanger.getGASDK().track("sdk_c_init_channel_succ", params(context, "normal"));
    }

    public void reportLoginStart(GAContext context) {
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_start", params(context, "normal"));
    }

    public void reportLoginSucc(GAContext context) {
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_succ", params(context, "normal"));
    }

    public void reportLoginFail(GAContext context, String code, String msg) {
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail", params(context, "abnormal")
                .append("sdk_error_code", code).append("sdk_error_msg", msg));
    }

    private static ParamsBuilder params(GAContext context, String eventType) {
        return context.toParams(SDKParamsBuilder.newInstance()).append("sdk_event_type", eventType);
    }
}
