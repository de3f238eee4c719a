/*
 * Holds the help center's entrance id and welcome message, filled through a Builder.
 */
package com.alritra.gamesdk.model;

/**
 * What the help center (AiHelpApi.show) opens with.
 */
public class HelpShowParam {
    private String entranceId;
    private String welcomeMsg;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getEntranceId() {
        return entranceId;
    }

    public String getWelcomeMsg() {
        return welcomeMsg;
    }

    public static class Builder {
        /**
         * Each with call writes straight into this one instance and build returns it, so calls
         * made after build still change the built param.
         */
        private final HelpShowParam param = new HelpShowParam();

        public Builder withEntranceId(String entranceId) {
            param.entranceId = entranceId;
            return this;
        }

        public Builder withWelcomeMsg(String welcomeMsg) {
            param.welcomeMsg = welcomeMsg;
            return this;
        }

        public HelpShowParam build() {
            return param;
        }
    }
}
