/*
 * Holds a user's name, server id, tags, custom data and id, and can only be created through the
 * nested Builder because the constructor is private. Each Builder setter ignores unusable input
 * and keeps the previous value, so build passes non-null defaults for the four constructor fields.
 * The id is copied in afterwards because the constructor does not take it.
 */
package com.alritra.gamesdk.model;

import android.text.TextUtils;

public class HelpUserConfig {
    private String userName;
    private String serverId;
    private String userTags;
    private String formatCustomData;
    /**
     * Stays null unless withUserId received a non-empty value before build.
     */
    private String userId;

    private HelpUserConfig(String userName, String serverId, String userTags, String formatCustomData) {
        this.userName = userName;
        this.serverId = serverId;
        this.userTags = userTags;
        this.formatCustomData = formatCustomData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUserTags() {
        return userTags;
    }

    public String getFormatCustomData() {
        return formatCustomData;
    }

    public static class Builder {
        private String userId;
        private String userName = ""; //用户名，不为空
        private String serverId = ""; //服务器id, 不为空，传入为空、0或-1时保持默认值
        private String userTags = "";//用户标签不可以为空
        private String customData = "{}";//自定义数据不为空，如果为空设置默认值{}

        public Builder() {
        }

        public Builder withUserId(String userId) {
            // TextUtils.isEmpty is true for null and "", so those calls leave the old value; a
            // blank string such as " " is still stored.
            if (!TextUtils.isEmpty(userId)) {
                this.userId = userId;
            }
            return this;
        }

        public Builder withUserName(String userName) {
            if (!TextUtils.isEmpty(userName)) {
                this.userName = userName;
            }
            return this;
        }

        public Builder withServerId(String serverId) {
            // Example: withServerId("0") or withServerId("-1") keeps the "" default, while
            // withServerId("12") stores "12".
            if (!TextUtils.isEmpty(serverId) && !"0".equals(serverId) && !"-1".equals(serverId)) {
                this.serverId = serverId;
            }
            return this;
        }

        public Builder withUserTags(String userTags) {
            if (!TextUtils.isEmpty(userTags)) {
                this.userTags = userTags;
            }
            return this;
        }

        public Builder withCustomData(String customData) {
            if (!TextUtils.isEmpty(customData)) {
                this.customData = customData;
            }
            return this;
        }

        public HelpUserConfig build() {
            HelpUserConfig helpUserConfig = new HelpUserConfig(userName, serverId,
                    userTags, customData);
            // Assigned directly to the field because the constructor takes only the other four
            // values.
            helpUserConfig.userId = this.userId;
            return helpUserConfig;
        }
    }
}
