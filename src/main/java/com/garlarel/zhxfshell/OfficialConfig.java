/*
 * Compile-time constants for package and project identifiers, per-environment SDK server
 * endpoints, default login methods and survey endpoints; the private constructor stops
 * instantiation.
 */
package com.garlarel.zhxfshell;

/** Bootstrap values for the official package of this shell. */
final class OfficialConfig {
    static final String APPLICATION_ID = "com.belrorex.zhxf";
    static final int CLOUD_ID = 172;
    static final int GAME_ID = 20606;
    /**
     * These hold the same numbers as CLOUD_ID and GAME_ID, in string form.
     */
    static final String NAMESPACE = "172";
    static final String PROJECT_ID = "20606";
    static final int APP_ID = 20606;
    static final String CLIENT_ID = "YOUR_CLIENT_ID";
    static final String SERVER_URL_DEBUG = "https://sdk-test.example";
    static final String SERVER_URL_SIM = "https://sdk-sim.example";
    static final String SERVER_URL_ONLINE = "https://sdk-online.example";
    /**
     * This is a comma-separated list of login method keys.
     */
    static final String DEFAULT_LOGIN_WAY = "sms_code,weixin,douyin";
    static final String SURVEY_HTTP_URL = "https://survey-api.example/";
    static final String SURVEY_TCP_URL = "tcp://survey-tcp.example:3563";

    private OfficialConfig() {
    }
}
