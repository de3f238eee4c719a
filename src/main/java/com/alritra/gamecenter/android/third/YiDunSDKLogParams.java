/*
 * Keeps one shared set of channel ids and the latest login event, and turns them into tracking
 * parameter builders tagged with fixed channel fields. Call addChannelParams and setLoginData
 * first, since newParamsBuilder reads whatever they last stored. newParamsBuilder also refreshes
 * loginTrackId from the login extras, so getLoginTrackId returns the value from the most recent
 * build.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

public class YiDunSDKLogParams {

    private LoginEventData.Login loginData;
    private String loginTrackId;
    private String secretId;
    private String businessId;

    /**
     * The JVM creates the instance the first time getInstance reads this field, and class
     * initialization runs only once even across threads.
     */
    private static class Holder {
        private static final YiDunSDKLogParams ins = new YiDunSDKLogParams();
    }

    public static YiDunSDKLogParams getInstance() {
        return YiDunSDKLogParams.Holder.ins;
    }

    private YiDunSDKLogParams() {

    }

    /**
     * The secret and business ids are appended as currently stored, so before addChannelParams
     * runs they hold their default null.
     */
    public ParamsBuilder newParamsBuilder() {
        ParamsBuilder builder = SDKParamsBuilder.newInstance();
        builder.append("sdk_login_channel_type", "yidunlogin");
        builder.append("sdk_channel_init_type", "yidunlogin");
        builder.append("sdk_channel_version", "io.github.yidun:quicklogin:3.5.3");
        builder.append("sdk_channel_update_time", "2026-01-04");
        builder.append("yidun_secret_id", secretId);
        builder.append("yidun_business_id", businessId);
        builder.append("yidun_v2", "true");
        // With no login data only the channel fields are added, and loginTrackId keeps its
        // previous value.
        if (loginData != null) {
            // A missing or empty track id resets loginTrackId to "", so an id from an earlier
            // login is not carried into this build.
            if (loginData.extras != null && !TextUtils.isEmpty(loginData.extras.get("sdk_login_track_id"))) {
                loginTrackId = loginData.extras.get("sdk_login_track_id");
            } else {
                loginTrackId = "";
            }
            String hideLoginType = "";
            if (loginData.extras != null && loginData.extras.containsKey("sdk_interface_type")) {
                hideLoginType = loginData.extras.get("sdk_interface_type");
            }
            builder.append("sdk_login_track_id", loginTrackId);
            builder.append("sdk_interface_type", hideLoginType);
            // Every extras entry is appended after the two explicit keys.
            builder.append(loginData.extras);
            builder.append("sdk_event_type", "normal");
        }
        return builder;
    }


    public void addChannelParams(String secretId, String businessId) {
        this.secretId = secretId;
        this.businessId = businessId;
    }

    public void setLoginData(LoginEventData.Login data) {
        loginData = data;
    }

    public String getLoginTrackId() {
        return loginTrackId;
    }

    /**
     * The value comes from YiDunLogin and not from the sdk_interface_type extra used above.
     */
    public String getHideLoginType() {
        return YiDunLogin.ins().getLoginWays();
    }
}
