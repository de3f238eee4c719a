/*
 * An immutable value built only through its Builder: the private constructor copies each builder
 * field once, and the class has getters but no setters. Unset builder fields stay null or false,
 * except push, which starts as PushEnum.DEFAULT. channelParams is typed Object, so the channel
 * that reads it casts it to its own type.
 */
package com.alritra.pushbase.params;

/**
 * What the game passes to PushSDKManager.init: its ids, the push channel and that channel's own
 * parameters (for UPUSH an UpushParams).
 */
public class PushParams {
    private final boolean logEnable;
    private final String clientId;
    private final String appId;
    private final String projectId;
    private final String gameId;
    private final String cloudId;
    private final PushEnum push;
    /**
     * Not checked against push here. A mismatched type only shows up where the channel casts it.
     */
    private final Object channelParams;

    private PushParams(Builder builder) {
        logEnable = builder.logEnable;
        clientId = builder.clientId;
        appId = builder.appId;
        projectId = builder.projectId;
        gameId = builder.gameId;
        cloudId = builder.cloudId;
        push = builder.push;
        channelParams = builder.channelParams;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAppId() {
        return appId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public PushEnum getPush() {
        return push;
    }

    public Object getChannelParams() {
        return channelParams;
    }

    @Override
    public String toString() {
        // channelParams prints through its own toString, and null fields print as "null".
        return "PushParams{logEnable=" + logEnable + ", clientId=" + clientId + ", appId=" + appId
                + ", projectId=" + projectId + ", gameId=" + gameId + ", cloudId=" + cloudId
                + ", push=" + push + ", channelParams=" + channelParams + "}";
    }

    public static class Builder {
        private boolean logEnable;
        private String clientId;
        private String appId;
        private String projectId;
        private String gameId;
        private String cloudId;
        /**
         * DEFAULT unless withPush is called. withPush(null) still overwrites it with null.
         */
        private PushEnum push = PushEnum.DEFAULT;
        private Object channelParams;

        public Builder withLogEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder withProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder withGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder withCloudId(String cloudId) {
            this.cloudId = cloudId;
            return this;
        }

        public Builder withPush(PushEnum push) {
            this.push = push;
            return this;
        }

        public Builder withChannelParams(Object channelParams) {
            this.channelParams = channelParams;
            return this;
        }

        /**
         * Each call makes a new PushParams from the builder's current values, so one builder can
         * produce several.
         */
        public PushParams build() {
            return new PushParams(this);
        }
    }
}
