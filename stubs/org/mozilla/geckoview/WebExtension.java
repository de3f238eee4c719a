/*
 * Stand-in for GeckoView's WebExtension (org.mozilla.geckoview), with no engine: it keeps the
 * app's message delegates and joins ports to them. No extension script runs; a host connects and
 * uses the ports in the scripts' place (see package-info.java).
 */
package org.mozilla.geckoview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class WebExtension {
    private final String backgroundUrl = "moz-extension://" + UUID.randomUUID() + "/";
    private final Map<String, MessageDelegate> messageDelegates = new HashMap<>();

    WebExtension() {
    }

    public void setMessageDelegate(MessageDelegate delegate, String nativeApp) {
        if (delegate == null) messageDelegates.remove(nativeApp);
        else messageDelegates.put(nativeApp, delegate);
    }

    /** The background script's browser.runtime.connectNative(nativeApp). */
    public Port connectNative(String nativeApp) {
        return connect(messageDelegates.get(nativeApp),
            new Port(new MessageSender(null, backgroundUrl, true, MessageSender.ENV_TYPE_EXTENSION)));
    }

    /**
     * A content script's browser.runtime.connectNative(nativeApp) in the top frame of the page the
     * session shows. The port closes when that page is left.
     */
    public Port connectNative(GeckoSession session, String nativeApp) {
        Port port = new Port(new MessageSender(session, session.currentUri(), true,
            MessageSender.ENV_TYPE_CONTENT_SCRIPT));
        session.documentPorts.add(port);
        return connect(session.getWebExtensionController().delegate(this, nativeApp), port);
    }

    private static Port connect(MessageDelegate delegate, Port port) {
        // With no delegate for the native app, nothing takes the port and it closes at once.
        if (delegate == null) port.connected = false;
        else delegate.onConnect(port);
        return port;
    }

    public interface MessageDelegate {
        default void onConnect(Port port) {
        }
    }

    public interface PortDelegate {
        default void onPortMessage(Object message, Port port) {
        }

        default void onDisconnect(Port port) {
        }
    }

    public static class Port {
        public final MessageSender sender;
        private final List<JSONObject> messages = new ArrayList<>();
        private volatile PortDelegate delegate;
        private volatile boolean connected = true;

        Port(MessageSender sender) {
            this.sender = sender;
        }

        public void postMessage(JSONObject message) {
            synchronized (messages) {
                if (connected) messages.add(message);
            }
        }

        public void disconnect() {
            connected = false;
        }

        public void setDelegate(PortDelegate delegate) {
            this.delegate = delegate;
        }

        /** The extension script's port.postMessage(message), delivered to the app's delegate. */
        public void postFromExtension(Object message) {
            PortDelegate current = delegate;
            if (connected && current != null) current.onPortMessage(message, this);
        }

        /** The extension script's port.disconnect(), reported to the app's delegate. */
        public void disconnectFromExtension() {
            if (!connected) return;
            connected = false;
            PortDelegate current = delegate;
            if (current != null) current.onDisconnect(this);
        }

        /** The messages the app posted on this port since the last call, oldest first. */
        public List<JSONObject> takeMessages() {
            synchronized (messages) {
                List<JSONObject> taken = new ArrayList<>(messages);
                messages.clear();
                return taken;
            }
        }

        public boolean isConnected() {
            return connected;
        }
    }

    public static class MessageSender {
        public static final int ENV_TYPE_EXTENSION = 1;
        public static final int ENV_TYPE_CONTENT_SCRIPT = 2;

        public final GeckoSession session;
        public final String url;
        public final int environmentType;
        private final boolean topLevel;

        MessageSender(GeckoSession session, String url, boolean topLevel, int environmentType) {
            this.session = session;
            this.url = url;
            this.topLevel = topLevel;
            this.environmentType = environmentType;
        }

        public boolean isTopLevel() {
            return topLevel;
        }
    }

    /** The message delegates a session sets for the content scripts of its pages. */
    public static class SessionController {
        private final Map<WebExtension, Map<String, MessageDelegate>> delegates = new HashMap<>();

        SessionController() {
        }

        public void setMessageDelegate(WebExtension extension, MessageDelegate delegate, String nativeApp) {
            Map<String, MessageDelegate> byApp = delegates.computeIfAbsent(extension, key -> new HashMap<>());
            if (delegate == null) byApp.remove(nativeApp);
            else byApp.put(nativeApp, delegate);
        }

        MessageDelegate delegate(WebExtension extension, String nativeApp) {
            Map<String, MessageDelegate> byApp = delegates.get(extension);
            return byApp == null ? null : byApp.get(nativeApp);
        }
    }
}
