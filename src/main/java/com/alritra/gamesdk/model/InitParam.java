/*
 * Holds the game's init settings, set only through its Builder.
 */
package com.alritra.gamesdk.model;

import android.app.Activity;

/**
 * What the game gives SDKAPI.init: its activity, app id, client id and the SDK server's address.
 */
public class InitParam {
    private Activity activity;
    private int appId;
    private String clientId;
    private String serverUrl;

    public Activity getActivity() {
        return activity;
    }

    public int getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public static class Builder {
        /**
         * The builder fills this single instance and build returns it as is, checking nothing: a
         * field never set stays null, and appId stays 0.
         */
        private final InitParam param = new InitParam();

        public Builder withActivity(Activity activity) {
            param.activity = activity;
            return this;
        }

        public Builder withAppId(int appId) {
            param.appId = appId;
            return this;
        }

        public Builder withClientId(String clientId) {
            param.clientId = clientId;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            param.serverUrl = serverUrl;
            return this;
        }

        /**
         * Calling build again returns the same object, not a copy.
         */
        public InitParam build() {
            return param;
        }
    }
}
