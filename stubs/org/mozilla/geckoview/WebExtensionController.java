/*
 * Stand-in for GeckoView's WebExtensionController (org.mozilla.geckoview), with no engine: a
 * built-in extension is installed from the app's assets when its manifest.json is there and
 * names the id asked for; its scripts do not run (see package-info.java for the host's part).
 */
package org.mozilla.geckoview;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebExtensionController {
    private static final String ASSETS = "resource://android/assets/";

    private final Context context;
    private final Map<String, WebExtension> installed = new HashMap<>();

    WebExtensionController(Context context) {
        this.context = context;
    }

    public GeckoResult<WebExtension> ensureBuiltIn(String uri, String id) {
        WebExtension extension = installed.get(id);
        if (extension != null) return GeckoResult.fromValue(extension);
        try {
            if (!uri.startsWith(ASSETS)) throw new IllegalArgumentException("Not a built-in extension: " + uri);
            JSONObject manifest;
            try (InputStream in = context.getAssets().open(uri.substring(ASSETS.length()) + "manifest.json")) {
                manifest = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            String manifestId = manifest.getJSONObject("browser_specific_settings")
                .getJSONObject("gecko").getString("id");
            if (!id.equals(manifestId)) {
                throw new IllegalArgumentException("Extension " + uri + " has the id " + manifestId);
            }
        } catch (IOException | JSONException | IllegalArgumentException error) {
            return GeckoResult.fromException(error);
        }
        extension = new WebExtension();
        installed.put(id, extension);
        return GeckoResult.fromValue(extension);
    }

    /** The built-in extension with this id, or null before the app installed it. */
    public WebExtension installed(String id) {
        return installed.get(id);
    }
}
