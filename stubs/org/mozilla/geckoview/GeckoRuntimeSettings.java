/*
 * Stand-in for GeckoView's GeckoRuntimeSettings (org.mozilla.geckoview), with no engine: it keeps
 * the settings it is built with.
 */
package org.mozilla.geckoview;

public class GeckoRuntimeSettings {
    final boolean remoteDebuggingEnabled;
    final boolean consoleOutput;
    final String configFilePath;

    private GeckoRuntimeSettings(Builder builder) {
        remoteDebuggingEnabled = builder.remoteDebuggingEnabled;
        consoleOutput = builder.consoleOutput;
        configFilePath = builder.configFilePath;
    }

    public static class Builder {
        private boolean remoteDebuggingEnabled;
        private boolean consoleOutput;
        private String configFilePath;

        public Builder remoteDebuggingEnabled(boolean enabled) {
            remoteDebuggingEnabled = enabled;
            return this;
        }

        public Builder consoleOutput(boolean enabled) {
            consoleOutput = enabled;
            return this;
        }

        /**
         * This stub only stores the path and reads no file, while GeckoView loads arguments and
         * prefs from it.
         */
        public Builder configFilePath(String path) {
            configFilePath = path;
            return this;
        }

        public GeckoRuntimeSettings build() {
            return new GeckoRuntimeSettings(this);
        }
    }
}
