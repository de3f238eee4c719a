/*
 * Stand-in for GeckoView's GeckoSession (org.mozilla.geckoview), with no engine: it keeps its
 * delegates and reports to them, as an engine would, each load (onLoadRequest, then for an allowed
 * load onPageStart, onLocationChange and onCanGoBack), each step back through the loaded uris, and
 * a lost content process. No page is fetched. A host hands it the page's window.prompt(...) with
 * prompt(message) (see package-info.java).
 */
package org.mozilla.geckoview;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeckoSession {
    final GeckoSessionSettings settings;
    /** The ports that content scripts of the current page connected; they close when it is left. */
    final List<WebExtension.Port> documentPorts = new ArrayList<>();
    private final WebExtension.SessionController webExtensionController = new WebExtension.SessionController();
    private final List<String> history = new ArrayList<>();
    private int historyIndex = -1;
    private GeckoRuntime runtime;
    private boolean active;
    private ContentDelegate contentDelegate;
    private NavigationDelegate navigationDelegate;
    private ProgressDelegate progressDelegate;
    private PermissionDelegate permissionDelegate;
    private PromptDelegate promptDelegate;

    public GeckoSession(GeckoSessionSettings settings) {
        this.settings = settings;
    }

    /**
     * A fixed string in this stub; GeckoView builds it from the version of the Gecko engine it
     * runs.
     */
    public static String getDefaultUserAgent() {
        return "Mozilla/5.0 (Android " + Build.VERSION.RELEASE + "; Mobile; rv:159.0) Gecko/159.0 Firefox/159.0";
    }

    public void setContentDelegate(ContentDelegate delegate) {
        contentDelegate = delegate;
    }

    public void setNavigationDelegate(NavigationDelegate delegate) {
        navigationDelegate = delegate;
    }

    public void setProgressDelegate(ProgressDelegate delegate) {
        progressDelegate = delegate;
    }

    public void setPermissionDelegate(PermissionDelegate delegate) {
        permissionDelegate = delegate;
    }

    public void setPromptDelegate(PromptDelegate delegate) {
        promptDelegate = delegate;
    }

    public WebExtension.SessionController getWebExtensionController() {
        return webExtensionController;
    }

    public void open(GeckoRuntime runtime) {
        this.runtime = runtime;
    }

    public boolean isOpen() {
        return runtime != null;
    }

    public void close() {
        leavePage();
        runtime = null;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void loadUri(String uri) {
        if (navigationDelegate != null) {
            GeckoResult<AllowOrDeny> decision =
                navigationDelegate.onLoadRequest(this, new NavigationDelegate.LoadRequest(uri));
            if (decision != null && decision.value() == AllowOrDeny.DENY) return;
        }
        // A new load drops the uris ahead of the current one.
        history.subList(historyIndex + 1, history.size()).clear();
        history.add(uri);
        historyIndex++;
        enterPage();
    }

    public void goBack() {
        if (historyIndex <= 0) return;
        historyIndex--;
        enterPage();
    }

    /** The page's window.prompt(message): the answer text, or null when it is dismissed. */
    public String prompt(String message) {
        if (promptDelegate == null) return null;
        GeckoResult<PromptDelegate.PromptResponse> result =
            promptDelegate.onTextPrompt(this, new PromptDelegate.TextPrompt(message));
        PromptDelegate.PromptResponse response = result == null ? null : result.value();
        return response == null ? null : response.text;
    }

    /** The content process dies: the session closes, then its content delegate hears of it. */
    public void crash() {
        close();
        if (contentDelegate != null) contentDelegate.onCrash(this);
    }

    /** The uri of the page the session shows, or null before the first load. */
    String currentUri() {
        return historyIndex < 0 ? null : history.get(historyIndex);
    }

    private void enterPage() {
        leavePage();
        String uri = currentUri();
        if (progressDelegate != null) progressDelegate.onPageStart(this, uri);
        if (navigationDelegate != null) {
            // This stub always passes an empty permission list and no user gesture, where
            // GeckoView passes the page's own permissions and gesture.
            navigationDelegate.onLocationChange(this, uri, Collections.emptyList(), false);
            navigationDelegate.onCanGoBack(this, historyIndex > 0);
        }
    }

    private void leavePage() {
        List<WebExtension.Port> ports = new ArrayList<>(documentPorts);
        documentPorts.clear();
        for (WebExtension.Port port : ports) port.disconnectFromExtension();
    }

    public interface ContentDelegate {
        default void onCrash(GeckoSession session) {
        }

        default void onKill(GeckoSession session) {
        }
    }

    public interface NavigationDelegate {
        default GeckoResult<AllowOrDeny> onLoadRequest(GeckoSession session, LoadRequest request) {
            return null;
        }

        default void onLocationChange(GeckoSession session, String url,
                List<PermissionDelegate.ContentPermission> perms, Boolean hasUserGesture) {
        }

        default void onCanGoBack(GeckoSession session, boolean canGoBack) {
        }

        default GeckoResult<String> onLoadError(GeckoSession session, String uri, WebRequestError error) {
            return null;
        }

        class LoadRequest {
            public final String uri;

            LoadRequest(String uri) {
                this.uri = uri;
            }
        }
    }

    /**
     * This stub defines and calls only onPageStart; GeckoView's delegate also reports progress,
     * security changes and onPageStop.
     */
    public interface ProgressDelegate {
        default void onPageStart(GeckoSession session, String url) {
        }
    }

    public interface PermissionDelegate {
        int PERMISSION_AUTOPLAY_INAUDIBLE = 4;
        int PERMISSION_AUTOPLAY_AUDIBLE = 5;

        /**
         * Nothing in this stub calls it; GeckoView asks it whenever a page requests a content
         * permission such as autoplay.
         */
        default GeckoResult<Integer> onContentPermissionRequest(GeckoSession session, ContentPermission perm) {
            return null;
        }

        class ContentPermission {
            public static final int VALUE_ALLOW = 1;
            public static final int VALUE_DENY = 2;

            public final String uri;
            public final int permission;

            ContentPermission(String uri, int permission) {
                this.uri = uri;
                this.permission = permission;
            }
        }
    }

    public interface PromptDelegate {
        default GeckoResult<PromptResponse> onTextPrompt(GeckoSession session, TextPrompt prompt) {
            return null;
        }

        class TextPrompt {
            public final String message;

            TextPrompt(String message) {
                this.message = message;
            }

            public PromptResponse confirm(String text) {
                return new PromptResponse(text);
            }

            public PromptResponse dismiss() {
                return new PromptResponse(null);
            }
        }

        class PromptResponse {
            final String text;

            PromptResponse(String text) {
                this.text = text;
            }
        }
    }
}
