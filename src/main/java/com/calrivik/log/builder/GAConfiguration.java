/*
 * Holds the settings that one tracker is built from. Builder collects them, starting with the
 * INTERNAL collector, and build copies them into a configuration whose fields never change
 * afterwards. Nothing is checked, so ids that were never set stay null.
 */
package com.calrivik.log.builder;

import android.content.Context;

import com.calrivik.log.ebarton.BaseUrl;

import org.json.JSONObject;

/**
 * The settings of one project's tracker, made with Builder.
 */
public class GAConfiguration {

    /**
     * Kept as given; LogNetMsgCenter passes the Application.
     */
    private final Context context;
    private final BaseUrl baseUrl;
    private final String projectId;
    private final String clientId;
    private final String gameId;
    /**
     * Properties added to every event; nothing sets any yet.
     */
    private final JSONObject propertiesJson = new JSONObject();

    private GAConfiguration(Builder builder) {
        context = builder.context;
        baseUrl = builder.baseUrl;
        projectId = builder.projectId;
        clientId = builder.clientId;
        gameId = builder.gameId;
    }

    public Context getContext() {
        return context;
    }

    public BaseUrl getBaseUrl() {
        return baseUrl;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Returns the live object, so properties put into it reach this configuration and any later
     * readers.
     */
    public JSONObject getPropertiesJson() {
        return propertiesJson;
    }

    @Override
    public String toString() {
        // Leaves out the context.
        return "GAConfiguration{baseUrl=" + baseUrl + ", projectId=" + projectId + ", clientId=" + clientId
                + ", gameId=" + gameId + ", properties=" + propertiesJson + "}";
    }

    public static class Builder {
        private Context context;
        /**
         * Used when withBaseUrl is never called.
         */
        private BaseUrl baseUrl = BaseUrl.INTERNAL;
        private String projectId;
        private String clientId;
        private String gameId;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withBaseUrl(BaseUrl baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder withProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        /**
         * Each call makes a new configuration from the builder's current values, so one builder
         * can make several.
         */
        public GAConfiguration build() {
            return new GAConfiguration(this);
        }
    }
}
