/*
 * Stand-in for GeckoView's GeckoRuntime (org.mozilla.geckoview), with no engine: it keeps its
 * settings and its WebExtensionController. getDefault gives a host the runtime the app created.
 */
package org.mozilla.geckoview;

import android.content.Context;

public class GeckoRuntime {
    private static GeckoRuntime current;

    final GeckoRuntimeSettings settings;
    private final WebExtensionController webExtensionController;

    private GeckoRuntime(Context context, GeckoRuntimeSettings settings) {
        this.settings = settings;
        webExtensionController = new WebExtensionController(context);
    }

    public static GeckoRuntime create(Context context, GeckoRuntimeSettings settings) {
        current = new GeckoRuntime(context, settings);
        return current;
    }

    /** The runtime of this process; one with default settings when none was created yet. */
    public static GeckoRuntime getDefault(Context context) {
        if (current == null) create(context, new GeckoRuntimeSettings.Builder().build());
        return current;
    }

    public WebExtensionController getWebExtensionController() {
        return webExtensionController;
    }
}
