/*
 * Hosts the game in a GeckoView session and links it to a native bridge through a built-in web
 * extension. One static Engine holds the shared runtime, the extension and its control port, and
 * points at the newest browser instance. Startup runs in order: the extension installs, its
 * background connects a control port and reports control_ready, the browser sends prepare with its
 * generation, origin and token, and on ready it loads the pending URL. Page-to-native calls arrive
 * as text prompts carrying the token, and native-to-page callbacks go over a per-page port and
 * queue until the page reports connected.
 */
package com.garlarel.zhxfshell;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoRuntimeSettings;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSessionSettings;
import org.mozilla.geckoview.GeckoView;
import org.mozilla.geckoview.WebExtension;
import org.mozilla.geckoview.WebRequestError;

final class GeckoGameBrowser implements GameBrowser {

    /**
     * Lets the caller take over a URL outside the game; returning true means it was handled, and
     * Gecko then cancels the load.
     */
    interface ExternalNavigation {
        boolean open(Uri uri);
    }

    private static final String EXTENSION_PATH = "resource://android/assets/zhxf-gecko-bridge/";
    private static final String EXTENSION_ID = "zhxf-native-bridge@zhxf.local";
    private static final String PROMPT_PREFIX = "__ZHXF_BRIDGE_V1__";
    private static final String TAG = "ZhxfGecko";
    /**
     * Gives each browser instance a distinct, increasing generation, which control and page
     * messages must echo so that messages meant for an earlier instance are ignored.
     */
    private static final AtomicLong NEXT_GENERATION = new AtomicLong();

    /**
     * Created by the first browser and reused by later ones, so the runtime and extension install
     * happen once while the class is loaded; only the browser set as active receives control
     * messages.
     */
    private static Engine engine;

    private final long generation = NEXT_GENERATION.incrementAndGet();
    /**
     * Two random UUIDs joined into one capability string; it goes to the extension in prepare, and
     * each prompt request must carry an identical copy.
     */
    private final String token = UUID.randomUUID().toString() + UUID.randomUUID();
    private final Activity activity;
    private final GeckoView view;
    private final GeckoSession session;
    private final ZhxfWebBridge bridge;
    private final GameOriginPolicy originPolicy;
    /**
     * Callbacks produced while no page port is connected; they are flushed in order when the page
     * reports connected and cleared on navigation.
     */
    private final ArrayDeque<JSONObject> pendingCallbacks = new ArrayDeque<>();

    private boolean destroyed;
    private boolean ready;
    private boolean prepareSent;
    private boolean initializationFailed;
    private String pendingUrl;
    private String navigateTarget;
    private String currentUrl;
    /**
     * Bumped on every navigate and page start; page ports remember the value at connect time and
     * drop messages once it moves.
     */
    private long navigationEpoch;
    private boolean canGoBack;
    private WebExtension.Port pagePort;

    GeckoGameBrowser(
        Activity activity,
        ZhxfWebBridge bridge,
        String startUrl,
        boolean debug,
        ExternalNavigation externalNavigation,
        Runnable onFatal
    ) {
        if (!android.os.Process.is64Bit()) {
            throw new IllegalStateException("Gecko game requires ARM64");
        }
        this.activity = activity;
        this.bridge = bridge;
        originPolicy = new GameOriginPolicy(startUrl);
        view = new GeckoView(activity);
        view.setBackgroundColor(Color.BLACK);

        // A newer instance takes over active here, so an older browser still alive stops receiving
        // control messages and its bridge prompts are rejected.
        Engine runtimeEngine = engine;
        if (runtimeEngine == null) {
            runtimeEngine = new Engine(activity, debug);
            engine = runtimeEngine;
        }
        runtimeEngine.active = this;

        GeckoSessionSettings settings = new GeckoSessionSettings.Builder()
            .allowJavascript(true)
            .userAgentOverride(GeckoSession.getDefaultUserAgent() + " YDWebShell")
            .build();
        session = new GeckoSession(settings);
        session.setContentDelegate(new GeckoSession.ContentDelegate() {
            @Override
            public void onCrash(GeckoSession session) {
                rendererGone("crash", onFatal);
            }

            @Override
            public void onKill(GeckoSession session) {
                rendererGone("killed", onFatal);
            }
        });
        session.setNavigationDelegate(new GeckoSession.NavigationDelegate() {
            @Override
            public GeckoResult<AllowOrDeny> onLoadRequest(
                GeckoSession session,
                GeckoSession.NavigationDelegate.LoadRequest request
            ) {
                // Once destroyed, every load is denied; about:blank always proceeds; any other URL
                // goes first to the external handler and is cancelled only when that handler
                // claims it.
                if (destroyed) return GeckoResult.fromValue(AllowOrDeny.DENY);
                if ("about:blank".equals(request.uri)) return GeckoResult.fromValue(AllowOrDeny.ALLOW);
                if (externalNavigation.open(Uri.parse(request.uri))) {
                    return GeckoResult.fromValue(AllowOrDeny.DENY);
                }
                return GeckoResult.fromValue(AllowOrDeny.ALLOW);
            }

            @Override
            public void onLocationChange(
                GeckoSession session,
                String url,
                List<GeckoSession.PermissionDelegate.ContentPermission> perms,
                Boolean hasUserGesture
            ) {
                currentUrl = url;
            }

            @Override
            public void onCanGoBack(GeckoSession session, boolean result) {
                canGoBack = result;
            }

            @Override
            public GeckoResult<String> onLoadError(
                GeckoSession session,
                String uri,
                WebRequestError error
            ) {
                if (!destroyed) Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                return null;
            }
        });
        session.setProgressDelegate(new GeckoSession.ProgressDelegate() {
            @Override
            public void onPageStart(GeckoSession session, String url) {
                // A new document makes the old port invalid, and queued callbacks too unless
                // navigate already queued them for this URL. Raising navigationEpoch makes ports
                // connected earlier drop their messages.
                bridge.cancelNativeInput();
                navigationEpoch++;
                currentUrl = url;
                pagePort = null;
                boolean queuedForThisPage = url != null && url.equals(navigateTarget);
                navigateTarget = null;
                if (!queuedForThisPage) pendingCallbacks.clear();
            }
        });
        session.setPermissionDelegate(new GeckoSession.PermissionDelegate() {
            @Override
            public GeckoResult<Integer> onContentPermissionRequest(
                GeckoSession session,
                GeckoSession.PermissionDelegate.ContentPermission perm
            ) {
                // Only audible or inaudible autoplay from the game origin is granted; any other
                // permission, or autoplay from another origin, is denied.
                boolean allow = (perm.permission == PERMISSION_AUTOPLAY_AUDIBLE
                        || perm.permission == PERMISSION_AUTOPLAY_INAUDIBLE)
                    && originPolicy.allows(perm.uri);
                return GeckoResult.fromValue(allow
                    ? GeckoSession.PermissionDelegate.ContentPermission.VALUE_ALLOW
                    : GeckoSession.PermissionDelegate.ContentPermission.VALUE_DENY);
            }
        });
        session.setPromptDelegate(new GeckoSession.PromptDelegate() {
            @Override
            public GeckoResult<PromptResponse> onTextPrompt(
                GeckoSession session,
                GeckoSession.PromptDelegate.TextPrompt prompt
            ) {
                return handleBridgePrompt(session, prompt);
            }
        });
        session.open(runtimeEngine.runtime);
        view.setSession(session);
        bridge.attachCallbackSink(this::sendCallback);
        // With the extension already installed this attaches the page delegate and may send
        // prepare at once; otherwise the install callback does it later for the active browser.
        runtimeEngine.attachExtension(this);
        Log.i(TAG, "engine=GeckoView version=159.0.20261102144711 host64=true");
    }

    /**
     * Treats a text prompt as a bridge call only when it comes from this session and starts with
     * the prefix; anything else is dismissed as if cancelled. The JSON after the prefix must hold
     * token, method and args, and the reply, {ok:true,value} or {ok:false,error}, goes back as the
     * prompt's input text.
     */
    private GeckoResult<GeckoSession.PromptDelegate.PromptResponse> handleBridgePrompt(
        GeckoSession source,
        GeckoSession.PromptDelegate.TextPrompt prompt
    ) {
        if (destroyed || source != session || prompt.message == null
            || !prompt.message.startsWith(PROMPT_PREFIX)) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        JSONObject response = new JSONObject();
        try {
            // Rejects calls before the extension reports ready, after a newer browser became
            // active, or while the current page is off the game origin.
            if (!ready || engine.active != this || !originPolicy.allows(currentUrl)) {
                throw new SecurityException("inactive bridge");
            }
            JSONObject request = new JSONObject(
                prompt.message.substring(PROMPT_PREFIX.length())
            );
            String requestToken = request.getString("token");
            // Compares the whole token as bytes; a missing token, method or args field throws
            // JSONException and ends in the same rejection reply.
            if (!MessageDigest.isEqual(
                token.getBytes(StandardCharsets.UTF_8),
                requestToken.getBytes(StandardCharsets.UTF_8)
            )) {
                throw new SecurityException("invalid bridge capability");
            }
            Object value = bridge.dispatch(
                request.getString("method"), request.getJSONArray("args")
            );
            response.put("ok", true).put("value", value);
        } catch (Exception error) {
            try {
                response.put("ok", false).put("error", "bridge_request_rejected");
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
            Log.w(TAG, "Rejected native bridge request: " + error.getClass().getSimpleName());
        }
        return GeckoResult.fromValue(prompt.confirm(response.toString()));
    }

    /**
     * Registers the zhxf_page delegate on this session; a page port is accepted only from this
     * session's top-level frame on the game origin, and any other is disconnected.
     */
    private void attachPageDelegate(WebExtension extension) {
        if (destroyed) return;
        session.getWebExtensionController().setMessageDelegate(
            extension,
            new WebExtension.MessageDelegate() {
                @Override
                public void onConnect(WebExtension.Port port) {
                    if (destroyed || port.sender.session != session
                        || !port.sender.isTopLevel()
                        || !originPolicy.allows(port.sender.url)) {
                        port.disconnect();
                        return;
                    }
                    // Captured so that messages arriving on this port after a later navigation or
                    // page start are ignored.
                    final long connectedEpoch = navigationEpoch;
                    port.setDelegate(new WebExtension.PortDelegate() {
                        @Override
                        public void onPortMessage(Object message, WebExtension.Port port) {
                            // A message counts only while no navigation has happened since
                            // connect, the sender URL matches the current document ignoring the
                            // fragment, and it is a JSON object.
                            if (destroyed || connectedEpoch != navigationEpoch
                                || !(message instanceof JSONObject)
                                || !sameDocumentUrl(
                                    port.sender.url, currentUrl
                                )) {
                                return;
                            }
                            JSONObject object = (JSONObject) message;
                            // A message lacking generation reads as -1 and is dropped, as is one
                            // echoing another instance's number.
                            if (object.optLong("generation", -1L) != generation) return;
                            if ("connected".equals(object.optString("type"))) {
                                pagePort = port;
                                while (!pendingCallbacks.isEmpty()) {
                                    port.postMessage(pendingCallbacks.removeFirst());
                                }
                                Log.i(TAG, "game bridge connected");
                            }
                        }

                        @Override
                        public void onDisconnect(WebExtension.Port port) {
                            if (pagePort == port) pagePort = null;
                        }
                    });
                }
            },
            "zhxf_page"
        );
    }

    /**
     * Sends prepare only after a URL was requested, the extension is installed and its control
     * port has reported control_ready. It is called from loadUrl, attachExtension and the
     * control_ready handler, so whichever of these comes last sends it, and prepareSent keeps it
     * to one send per instance.
     */
    private void prepareIfPossible() {
        if (destroyed || prepareSent || pendingUrl == null || engine.extension == null
            || engine.controlPort == null || !engine.controlReady) {
            return;
        }
        try {
            JSONObject prepare = new JSONObject()
                .put("type", "prepare")
                .put("generation", generation)
                .put("origin", originPolicy.getOrigin())
                .put("matchPattern", originPolicy.getMatchPattern())
                .put("token", token)
                .put("methods", ZhxfWebBridge.getMethodNames())
                .put("debug", false);
            prepareSent = true;
            engine.controlPort.postMessage(prepare);
        } catch (JSONException impossible) {
            failInitialization();
        }
    }

    /**
     * Handles control messages for this generation only: ready lets bridge prompts through and
     * loads the pending URL, error marks initialization as failed, and other types are ignored.
     */
    private void onControlMessage(JSONObject message) {
        if (destroyed || message.optLong("generation", -1L) != generation) return;
        if ("ready".equals(message.optString("type"))) {
            ready = true;
            if (pendingUrl != null) navigate(pendingUrl);
            return;
        }
        if ("error".equals(message.optString("type"))) {
            failInitialization();
        }
    }

    /**
     * Starting a load empties the callback queue and drops the old page port, while navigateTarget
     * lets callbacks queued after this point survive the matching onPageStart.
     */
    private void navigate(String url) {
        navigationEpoch++;
        pendingCallbacks.clear();
        pagePort = null;
        currentUrl = url;
        navigateTarget = url;
        session.loadUri(url);
    }

    /**
     * Callbacks are dropped while the current URL is off the game origin; arguments travel as a
     * JSON string in argsJson.
     */
    private void sendCallback(String method, JSONArray args) {
        if (destroyed || !originPolicy.allows(currentUrl)) return;
        try {
            JSONObject message = new JSONObject()
                .put("type", "callback")
                .put("generation", generation)
                .put("method", method)
                .put("argsJson", args.toString());
            WebExtension.Port port = pagePort;
            if (port == null) {
                pendingCallbacks.addLast(message);
            } else {
                port.postMessage(message);
            }
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private void rendererGone(String reason, Runnable onFatal) {
        if (destroyed) return;
        Log.e(TAG, "Gecko content process " + reason);
        destroy();
        onFatal.run();
    }

    /**
     * Reports failure once per instance; clearing ready makes later bridge prompts fail and stops
     * loadUrl from navigating directly.
     */
    private void failInitialization() {
        if (destroyed || initializationFailed) return;
        initializationFailed = true;
        ready = false;
        Log.e(TAG, "Game engine bridge initialization failed");
        Toast.makeText(activity, "游戏内核初始化失败，请重启游戏", Toast.LENGTH_LONG).show();
    }

    private static boolean sameDocumentUrl(String left, String right) {
        if (left == null || right == null) return false;
        String leftDocument = left.split("#", 2)[0];
        String rightDocument = right.split("#", 2)[0];
        return leftDocument.equals(rightDocument);
    }

    @Override
    public View getView() { return view; }

    /**
     * Throws for a URL off the game origin; otherwise remembers it and navigates at once when
     * ready, or leaves it for the ready message that follows prepare.
     */
    @Override
    public void loadUrl(String url) {
        if (destroyed) return;
        if (!originPolicy.allows(url)) {
            throw new IllegalArgumentException("Unexpected game origin");
        }
        pendingUrl = url;
        if (ready) navigate(url);
        else prepareIfPossible();
    }

    @Override
    public void onResume() {
        if (!destroyed) session.setActive(true);
    }

    @Override
    public void onPause() {
        if (!destroyed) session.setActive(false);
    }

    @Override
    public boolean canGoBack() { return !destroyed && canGoBack; }

    @Override
    public void goBack() {
        if (!destroyed) session.goBack();
    }

    @Override
    public void saveState(Bundle outState) {
    }

    /**
     * Detaches the callback sink so the bridge stops feeding this instance, drops queued callbacks
     * and the page port, and, only if this is still the active browser, clears active and sends
     * dispose for its generation. Then it releases the session from the view and closes it; a
     * second call returns at once.
     */
    @Override
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        bridge.detachCallbackSink();
        pendingCallbacks.clear();
        if (pagePort != null) {
            pagePort.disconnect();
            pagePort = null;
        }
        if (engine.active == this) {
            engine.active = null;
            if (engine.controlPort != null) {
                try {
                    engine.controlPort.postMessage(new JSONObject()
                        .put("type", "dispose")
                        .put("generation", generation));
                } catch (JSONException impossible) {
                    throw new IllegalStateException(impossible);
                }
            }
        }
        view.releaseSession();
        if (session.isOpen()) session.close();
    }

    /**
     * Holds the Gecko runtime, the built-in extension and its control port for all browsers;
     * control messages go to whichever browser is active, and the failed flag makes each later
     * browser fail initialization at once.
     */
    private static final class Engine {
        final GeckoRuntime runtime;
        GeckoGameBrowser active;
        WebExtension extension;
        WebExtension.Port controlPort;
        boolean controlReady;
        boolean failed;

        Engine(Activity activity, boolean debug) {
            GeckoRuntimeSettings.Builder settings = new GeckoRuntimeSettings.Builder()
                .remoteDebuggingEnabled(debug)
                .consoleOutput(debug);
            try {
                File compatibilityConfig = GeckoGraphicsCompatibility.prepareConfig(
                    activity.getNoBackupFilesDir(), Build.SUPPORTED_ABIS
                );
                if (compatibilityConfig != null) {
                    settings.configFilePath(compatibilityConfig.getAbsolutePath());
                    Log.i(TAG, "canvas2d=software reason=x86_arm_translation");
                }
            } catch (IOException error) {
                Log.e(TAG, "Unable to prepare Gecko graphics compatibility config", error);
            }
            runtime = GeckoRuntime.create(activity.getApplicationContext(), settings.build());

            // Installation completes asynchronously: on success the extension gets the
            // zhxf_control delegate and is attached to whichever browser is active at that moment,
            // and on error each later attach fails.
            runtime.getWebExtensionController()
                .ensureBuiltIn(EXTENSION_PATH, EXTENSION_ID)
                .accept(installedExtension -> {
                    extension = installedExtension;
                    if (debug) Log.d(TAG, "built-in extension installed");
                    installedExtension.setMessageDelegate(
                        new WebExtension.MessageDelegate() {
                            @Override
                            public void onConnect(WebExtension.Port port) {
                                // Only a port opened from the extension's own context, with no
                                // session, is taken as the control port; any other port here is
                                // disconnected.
                                if (port.sender.session != null
                                    || port.sender.environmentType != WebExtension.MessageSender.ENV_TYPE_EXTENSION) {
                                    port.disconnect();
                                    return;
                                }
                                controlPort = port;
                                controlReady = false;
                                if (debug) {
                                    Log.d(TAG, "control port connected; waiting for listener readiness");
                                }
                                port.setDelegate(new WebExtension.PortDelegate() {
                                    @Override
                                    public void onPortMessage(Object message, WebExtension.Port port) {
                                        if (port != controlPort
                                            || !(message instanceof JSONObject)) {
                                            return;
                                        }
                                        JSONObject object = (JSONObject) message;
                                        // control_ready may trigger prepare for the active
                                        // browser; every other message goes to that browser, which
                                        // then filters by generation.
                                        if ("control_ready".equals(object.optString("type"))) {
                                            controlReady = true;
                                            if (active != null) active.prepareIfPossible();
                                        } else if (active != null) {
                                            active.onControlMessage(object);
                                        }
                                    }

                                    @Override
                                    public void onDisconnect(WebExtension.Port port) {
                                        // Losing the current control port is permanent: failed
                                        // stays set, so the active browser and each one attached
                                        // later fail initialization.
                                        if (controlPort == port) {
                                            controlPort = null;
                                            controlReady = false;
                                            failed = true;
                                            if (active != null) active.failInitialization();
                                        }
                                    }
                                });
                            }
                        },
                        "zhxf_control"
                    );
                    GeckoGameBrowser current = active;
                    if (current != null) attachExtension(current);
                }, error -> {
                    failed = true;
                    GeckoGameBrowser current = active;
                    if (current != null) current.failInitialization();
                });
        }

        /**
         * Fails the browser at once if the engine has failed; returns quietly while the extension
         * is still installing, since the install callback calls this again for the active browser.
         */
        void attachExtension(GeckoGameBrowser browser) {
            if (failed) {
                browser.failInitialization();
                return;
            }
            WebExtension installed = extension;
            if (installed == null) return;
            browser.attachPageDelegate(installed);
            browser.prepareIfPossible();
        }
    }
}
