/*
 * Collects, through chained setters, the channel fields an analytics event carries, and writes
 * them into a ParamsBuilder in toParams. The three fixed keys are always written, the login track
 * id only when it is known, and then the extras in insertion order.
 */
package com.alritra.gamesdk.util;

import android.text.TextUtils;

import com.alritra.gamesdk.event.data.LoginEventData;
import com.calrivik.log.builder.ParamsBuilder;

import java.util.LinkedHashMap;

/**
 * What a plug-in's analytics events say about it: its login way, version and update date, the
 * login's track id, and extra fields.
 */
public class GAContext {
    private String channelType;
    private String channelVersion;
    private String channelUpdateTime;
    private String loginTrackId;
    private final LinkedHashMap<String, String> extras = new LinkedHashMap<>();

    /**
     * The copy gets its own extras map, so putExtra on the copy leaves the source unchanged; a
     * null other throws NullPointerException.
     */
    public static GAContext copyOf(GAContext other) {
        GAContext copy = new GAContext();
        copy.channelType = other.channelType;
        copy.channelVersion = other.channelVersion;
        copy.channelUpdateTime = other.channelUpdateTime;
        copy.loginTrackId = other.loginTrackId;
        copy.extras.putAll(other.extras);
        return copy;
    }

    public GAContext setChannelType(String channelType) {
        this.channelType = channelType;
        return this;
    }

    public GAContext setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
        return this;
    }

    public GAContext setChannelUpdateTime(String channelUpdateTime) {
        this.channelUpdateTime = channelUpdateTime;
        return this;
    }

    /**
     * The login's way, or the given one when it names none.
     */
    public GAContext setChannelTypeByLogin(LoginEventData.LoginFields login, String defaultType) {
        // A null or empty sdkName counts as none; for example, sdkName "" with defaultType "guest"
        // sets "guest".
        channelType = login != null && !TextUtils.isEmpty(login.sdkName) ? login.sdkName : defaultType;
        return this;
    }

    public GAContext setLoginTrackIdByLogin(LoginEventData.LoginFields login) {
        // Without a login or its extras, the earlier track id is kept. If the extras lack the key,
        // the id becomes null and toParams then leaves it out.
        if (login != null && login.extras != null) {
            loginTrackId = login.extras.get("sdk_login_track_id");
        }
        return this;
    }

    public GAContext putExtra(String key, String value) {
        // Putting a key that already exists replaces its value but keeps its original position in
        // the order.
        extras.put(key, value);
        return this;
    }

    ParamsBuilder toParams(ParamsBuilder params) {
        params.append("sdk_login_channel_type", channelType)
                .append("sdk_channel_version", channelVersion)
                .append("sdk_channel_update_time", channelUpdateTime);
        if (loginTrackId != null) {
            params.append("sdk_login_track_id", loginTrackId);
        }
        return params.append(extras);
    }
}
