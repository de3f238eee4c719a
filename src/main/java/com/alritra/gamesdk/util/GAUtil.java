package com.alritra.gamesdk.util;

import android.text.TextUtils;

import com.alritra.gamesdk.event.data.LoginEventData;
import com.calrivik.log.builder.ParamsBuilder;

/**
 * Login fields for analytics events.
 */
public class GAUtil {

    /**
     * Adds "sdk_internal_channel_name": the login way that asked another way to log in for it.
     */
    public static ParamsBuilder appendInternalChannelName(LoginEventData.LoginFields login, ParamsBuilder params) {
        return appendInternalChannelName(login == null ? null : login.internalChannelName, params);
    }

    public static ParamsBuilder appendInternalChannelName(String channelName, ParamsBuilder params) {
        if (!TextUtils.isEmpty(channelName)) {
            params.append("sdk_internal_channel_name", channelName);
        }
        return params;
    }

    /**
     * Adds "sdk_login_user_name_type" from the login's extras, when it has one.
     */
    public static ParamsBuilder appendLoginUserNameType(ParamsBuilder params, LoginEventData.LoginFields login) {
        if (login != null && login.extras != null && login.extras.containsKey("sdk_login_user_name_type")) {
            params.append("sdk_login_user_name_type", login.extras.get("sdk_login_user_name_type"));
        }
        return params;
    }
}
