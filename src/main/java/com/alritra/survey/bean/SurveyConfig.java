/*
 * Immutable settings built through the nested Builder, whose defaults are 0 for the numeric ids,
 * "" for the other id strings, null for both servers and false for both flags. getMqttConfig turns
 * the six ids into one ordered string map. getTrackId reuses the project id, so the same projectId
 * reaches both the service requests and the SDK's analytics.
 */
package com.alritra.survey.bean;

import com.calrivik.log.ebarton.BaseUrl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's settings for the survey SDK. Without them (the builder's defaults) the survey is off.
 */
public class SurveyConfig {
    private final int cloudId;
    private final String namespace;
    private final String clientId;
    private final String projectId;
    private final String httpServer;
    private final String tcpServer;
    private final int gameId;
    private final String appId;
    private final boolean enableSurvey;
    private final boolean debug;

    private SurveyConfig(Builder builder) {
        cloudId = builder.cloudId;
        namespace = builder.namespace;
        clientId = builder.clientId;
        projectId = builder.projectId;
        httpServer = builder.httpServer;
        tcpServer = builder.tcpServer;
        gameId = builder.gameId;
        appId = builder.appId;
        enableSurvey = builder.enableSurvey;
        debug = builder.debug;
    }

    public boolean isEnableSurvey() {
        return enableSurvey;
    }

    public boolean isDebug() {
        return debug;
    }

    /** The real-name service's address, ending with "/". */
    public String getHttpServer() {
        // Returned exactly as given to the builder, and null if withHttpServer was never called.
        return httpServer;
    }

    /** The address of the service's MQTT broker, which pushes the user's survey info. */
    public String getTcpServer() {
        return tcpServer;
    }

    /** The analytics collector that the SDK's own logs go to. */
    public BaseUrl getLogBaseUrl() {
        // Fixed: no builder setting changes it.
        return BaseUrl.INTERNAL;
    }

    /** The analytics project of the SDK's logs: the game's project. */
    public String getTrackId() {
        // The same value as the projectId entry of getMqttConfig.
        return projectId;
    }

    /** Who asks: the ids that every request to the service and every log carries. */
    public Map<String, String> getMqttConfig() {
        // A LinkedHashMap keeps insertion order, so the ids always iterate as cloudId, namespace,
        // clientId, projectId, gameId, appId.
        Map<String, String> ids = new LinkedHashMap<>();
        // Unset numeric ids appear as "0": if withCloudId is never called, cloudId maps to "0".
        ids.put("cloudId", String.valueOf(cloudId));
        // A with-call given null puts null here. The "" defaults apply only when the setter is
        // never called.
        ids.put("namespace", namespace);
        ids.put("clientId", clientId);
        ids.put("projectId", projectId);
        ids.put("gameId", String.valueOf(gameId));
        ids.put("appId", appId);
        return ids;
    }

    public static class Builder {
        private int cloudId;
        /**
         * Empty rather than null, so an unset id still gives a string value in getMqttConfig.
         */
        private String namespace = "";
        private String clientId = "";
        private String projectId = "";
        private String httpServer;
        private String tcpServer;
        private int gameId;
        private String appId = "";
        private boolean enableSurvey;
        private boolean debug;

        public Builder withCloudId(int cloudId) {
            this.cloudId = cloudId;
            return this;
        }

        public Builder withNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder withHttpServer(String httpServer) {
            this.httpServer = httpServer;
            return this;
        }

        public Builder withTcpServer(String tcpServer) {
            this.tcpServer = tcpServer;
            return this;
        }

        public Builder withGameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder withEnableSurvey(boolean enableSurvey) {
            this.enableSurvey = enableSurvey;
            return this;
        }

        public Builder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Nothing is validated, so a config can be built without any server addresses.
         */
        public SurveyConfig build() {
            return new SurveyConfig(this);
        }
    }
}
