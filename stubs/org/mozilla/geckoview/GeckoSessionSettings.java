/*
 * Stand-in for GeckoView's GeckoSessionSettings (org.mozilla.geckoview), with no engine: it keeps
 * the settings it is built with.
 */
package org.mozilla.geckoview;

public class GeckoSessionSettings {
    final boolean allowJavascript;
    final String userAgentOverride;

    private GeckoSessionSettings(Builder builder) {
        allowJavascript = builder.allowJavascript;
        userAgentOverride = builder.userAgentOverride;
    }

    public static class Builder {
        private boolean allowJavascript = true;
        private String userAgentOverride;

        public Builder allowJavascript(boolean allow) {
            allowJavascript = allow;
            return this;
        }

        /**
         * This stub only stores the override and sends no requests, while GeckoView sends it as
         * the pages' user agent.
         */
        public Builder userAgentOverride(String userAgent) {
            userAgentOverride = userAgent;
            return this;
        }

        public GeckoSessionSettings build() {
            return new GeckoSessionSettings(this);
        }
    }
}
