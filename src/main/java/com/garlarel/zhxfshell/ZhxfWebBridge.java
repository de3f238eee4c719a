/*
 * Connects a web page to the native SDK manager and to an optional native text-input host. Page
 * calls come in through the @JavascriptInterface methods, or through dispatch, which checks a JSON
 * argument array and forwards it to those same methods. Results go back to the page through the
 * notify methods, which post a callback to the UI thread. The callback goes through the current
 * EvaluatorBinding, either as a script for the WebView or as a call to a CallbackSink. Native
 * input sessions are InputBinding objects tied to the EvaluatorBinding that was current when they
 * were shown, so replacing or detaching the evaluator cancels them and makes late events for them
 * no-ops.
 */
package com.garlarel.zhxfshell;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ZhxfWebBridge {
    private static final String TAG = "ZhxfWebShell";

    private final Activity activity;
    private final OfficialSdkManager sdkManager;
    /**
     * Each attach creates a new object, so its identity acts as a generation token: work captured
     * under an older binding compares unequal and is dropped.
     */
    private volatile EvaluatorBinding evaluatorBinding;
    private volatile NativeInputHost nativeInputHost;
    /**
     * The one active native input session; only this binding accepts updates and event
     * notifications.
     */
    private volatile InputBinding inputBinding;
    /**
     * The last session whose show call returned false or threw, kept so the page can still hide it
     * or query its state by id.
     */
    private volatile InputBinding rejectedInputBinding;

    /**
     * The names getMethodNames reports to the page; each has a matching case in dispatch.
     */
    private static final String[] EXPOSED_METHODS = {
            "getSdkState", "isPrivacyAccepted", "setPrivacyAccepted",
            "initSdk", "login", "logout", "pay", "accountBinding",
            "showCollectedUserInfo", "showCollectedThirdInfo", "showWebView",
            "showToast", "initSurvey", "startSurveyListener", "surveyOnUserLogin",
            "setSurveyInfo", "getSurveyInfo", "initGa", "gaSetUserId",
            "gaTrack", "shareMiniProgram", "launchMiniProgram",
            "getNativeInputCapabilities", "showNativeInput",
            "updateNativeInput", "hideNativeInput", "getNativeInputState"
    };
    /**
     * Reported by getNativeInputCapabilities when a host is attached; the lease length is only
     * advertised here and is not timed anywhere in this class.
     */
    private static final int NATIVE_INPUT_VERSION = 2;
    private static final int NATIVE_INPUT_LEASE_MS = 5000;

    ZhxfWebBridge(Activity activity, OfficialSdkManager sdkManager) {
        this.activity = activity;
        this.sdkManager = sdkManager;
    }

    interface ScriptEvaluator {
        void evaluateJavascript(String script);
    }

    interface CallbackSink {
        void onCallback(String method, JSONArray args);
    }

    void attachWebView(WebView webView) {
        // The null second argument discards the script's result.
        attachEvaluator(script -> webView.evaluateJavascript(script, null));
    }

    void detachWebView() {
        detachEvaluator();
    }

    void attachNativeInputHost(NativeInputHost host) {
        // Closes the old host and drops its sessions before the new host is installed, so no
        // session outlives the host that showed it.
        cancelNativeInput();
        nativeInputHost = host;
    }

    /**
     * Ends the active session through the same checked path the page uses; sessions that already
     * completed or failed are left alone.
     */
    void finishNativeInput() {
        InputBinding binding = inputBinding;
        if (binding != null && !binding.terminal) {
            hideNativeInput(binding.sessionId);
        }
    }

    void cancelNativeInput() {
        // Both bindings are cleared before the host is closed, so events or state queries that
        // arrive during or after the close find no session and report it as closed.
        inputBinding = null;
        rejectedInputBinding = null;
        NativeInputHost host = nativeInputHost;
        if (host != null) {
            try {
                host.close();
            } catch (RuntimeException | LinkageError ignored) {
                Log.w(TAG, "native input close failed; lease cleanup remains active");
            }
        }
    }

    /**
     * Sessions shown under the previous binding are cancelled, because their evaluator field would
     * no longer match and they could never report back.
     */
    void attachEvaluator(ScriptEvaluator evaluator) {
        if (evaluator == null) {
            throw new IllegalArgumentException("Script evaluator must not be null");
        }
        if (evaluatorBinding != null) {
            cancelNativeInput();
        }
        evaluatorBinding = new EvaluatorBinding(evaluator, null);
    }

    void detachEvaluator() {
        cancelNativeInput();
        evaluatorBinding = null;
    }

    /**
     * Same replacement rules as attachEvaluator; the resulting binding has no script evaluator, so
     * evaluate hands callbacks to the sink.
     */
    void attachCallbackSink(CallbackSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("Callback sink must not be null");
        }
        if (evaluatorBinding != null) {
            cancelNativeInput();
        }
        evaluatorBinding = new EvaluatorBinding(null, sink);
    }

    void detachCallbackSink() {
        cancelNativeInput();
        evaluatorBinding = null;
    }

    /**
     * Builds a fresh array on each call, so callers may modify the result.
     */
    static JSONArray getMethodNames() {
        JSONArray names = new JSONArray();
        for (String name : EXPOSED_METHODS) {
            names.put(name);
        }
        return names;
    }

    /**
     * Validates the argument count and each argument's JSON type, then calls the matching public
     * method. Getters return their value, and void methods return JSONObject.NULL. For example,
     * ("surveyOnUserLogin", [1, "{}"]) passes status 1 and the string "{}", while an unknown name
     * or a wrong count throws IllegalArgumentException.
     */
    Object dispatch(String method, JSONArray args) {
        if (method == null || args == null) {
            throw new IllegalArgumentException("Bridge method and argument array are required");
        }
        switch (method) {
            case "getSdkState" -> {
                requireCount(args, 0);
                return getSdkState();
            }
            case "isPrivacyAccepted" -> {
                requireCount(args, 0);
                return isPrivacyAccepted();
            }
            case "setPrivacyAccepted" -> {
                requireCount(args, 1);
                setPrivacyAccepted(booleanArg(args, 0));
            }
            case "initSdk" -> {
                requireCount(args, 0);
                initSdk();
            }
            case "login" -> {
                requireCount(args, 1);
                login(stringArg(args, 0));
            }
            case "logout" -> {
                requireCount(args, 1);
                logout(booleanArg(args, 0));
            }
            case "pay" -> {
                requireCount(args, 1);
                pay(stringArg(args, 0));
            }
            case "accountBinding" -> {
                requireCount(args, 1);
                accountBinding(stringArg(args, 0));
            }
            case "showCollectedUserInfo" -> {
                requireCount(args, 0);
                showCollectedUserInfo();
            }
            case "showCollectedThirdInfo" -> {
                requireCount(args, 0);
                showCollectedThirdInfo();
            }
            case "showWebView" -> {
                requireCount(args, 1);
                showWebView(stringArg(args, 0));
            }
            case "showToast" -> {
                requireCount(args, 1);
                showToast(stringArg(args, 0));
            }
            case "initSurvey" -> {
                requireCount(args, 2);
                initSurvey(booleanArg(args, 0), booleanArg(args, 1));
            }
            case "startSurveyListener" -> {
                requireCount(args, 0);
                startSurveyListener();
            }
            case "surveyOnUserLogin" -> {
                requireCount(args, 2);
                surveyOnUserLogin(intArg(args, 0), stringArg(args, 1));
            }
            case "setSurveyInfo" -> {
                requireCount(args, 2);
                setSurveyInfo(stringArg(args, 0), stringArg(args, 1));
            }
            case "getSurveyInfo" -> {
                requireCount(args, 0);
                getSurveyInfo();
            }
            case "initGa" -> {
                requireCount(args, 0);
                initGa();
            }
            case "gaSetUserId" -> {
                requireCount(args, 1);
                gaSetUserId(stringArg(args, 0));
            }
            case "gaTrack" -> {
                requireCount(args, 2);
                gaTrack(stringArg(args, 0), stringArg(args, 1));
            }
            case "shareMiniProgram" -> {
                requireCount(args, 1);
                shareMiniProgram(stringArg(args, 0));
            }
            case "launchMiniProgram" -> {
                requireCount(args, 1);
                launchMiniProgram(stringArg(args, 0));
            }
            case "getNativeInputCapabilities" -> {
                requireCount(args, 0);
                return getNativeInputCapabilities();
            }
            case "showNativeInput" -> {
                requireCount(args, 1);
                return showNativeInput(stringArg(args, 0));
            }
            case "updateNativeInput" -> {
                requireCount(args, 1);
                updateNativeInput(stringArg(args, 0));
            }
            case "hideNativeInput" -> {
                requireCount(args, 1);
                hideNativeInput(stringArg(args, 0));
            }
            case "getNativeInputState" -> {
                requireCount(args, 2);
                return getNativeInputState(stringArg(args, 0), booleanArg(args, 1));
            }
            default -> throw new IllegalArgumentException("Unsupported bridge method");
        }
        return JSONObject.NULL;
    }

    private static void requireCount(JSONArray args, int expected) {
        // Requires an exact match, so extra trailing arguments are rejected rather than ignored.
        if (args.length() != expected) {
            throw new IllegalArgumentException("Unexpected bridge argument count");
        }
    }

    private static String stringArg(JSONArray args, int index) {
        // opt yields null past the end of the array and JSONObject.NULL for a JSON null, and
        // neither is a String, so both are rejected; numbers are not converted to text.
        Object value = args.opt(index);
        if (!(value instanceof String text)) {
            throw new IllegalArgumentException("Bridge argument must be a string");
        }
        return text;
    }

    private static boolean booleanArg(JSONArray args, int index) {
        Object value = args.opt(index);
        if (!(value instanceof Boolean bool)) {
            throw new IllegalArgumentException("Bridge argument must be a boolean");
        }
        return bool;
    }

    /**
     * Accepts any JSON number whose value is whole and fits in an int. For example, 3 and 3.0 both
     * give 3, while 3.5, NaN and 2147483648 are rejected.
     */
    private static int intArg(JSONArray args, int index) {
        Object value = args.opt(index);
        if (!(value instanceof Number number)) {
            throw new IllegalArgumentException("Bridge argument must be an integer");
        }
        double numeric = number.doubleValue();
        if (!Double.isFinite(numeric)
                || numeric != Math.rint(numeric)
                || numeric < Integer.MIN_VALUE
                || numeric > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Bridge integer argument is out of range");
        }
        return (int) numeric;
    }

    @JavascriptInterface
    public String getSdkState() {
        return sdkManager.getStateJson();
    }

    @JavascriptInterface
    public boolean isPrivacyAccepted() {
        return sdkManager.isPrivacyAccepted();
    }

    @JavascriptInterface
    public void setPrivacyAccepted(boolean accepted) {
        sdkManager.setPrivacyAccepted(accepted);
        // Only acceptance is passed on to the activity; a false value is stored in the manager and
        // nothing else happens.
        if (accepted && activity instanceof MainActivity) {
            ((MainActivity) activity).onPrivacyAccepted();
        }
    }

    @JavascriptInterface
    public void initSdk() {
        sdkManager.initSdk();
    }

    @JavascriptInterface
    public void login(String loginScene) {
        sdkManager.login(loginScene);
    }

    @JavascriptInterface
    public void logout(boolean delRole) {
        sdkManager.logout(delRole);
    }

    @JavascriptInterface
    public void pay(String payStr) {
        sdkManager.pay(payStr);
    }

    @JavascriptInterface
    public void accountBinding(String bindParams) {
        sdkManager.accountBinding(bindParams);
    }

    @JavascriptInterface
    public void showCollectedUserInfo() {
        sdkManager.showCollectedUserInfo();
    }

    @JavascriptInterface
    public void showCollectedThirdInfo() {
        sdkManager.showCollectedThirdInfo();
    }

    @JavascriptInterface
    public void showWebView(String url) {
        sdkManager.showWebView(url);
    }

    @JavascriptInterface
    public void showToast(String message) {
        // A null message becomes an empty toast. The toast is shown on the UI thread because
        // JavascriptInterface calls arrive on a WebView background thread.
        String text = message == null ? "" : message;
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
    }

    @JavascriptInterface
    public void initSurvey(boolean autoLogin, boolean outlinkWithUserId) {
        sdkManager.initSurvey(autoLogin, outlinkWithUserId);
    }

    @JavascriptInterface
    public void startSurveyListener() {
        sdkManager.startSurveyListener();
    }

    @JavascriptInterface
    public void surveyOnUserLogin(int status, String extraJson) {
        sdkManager.surveyOnUserLogin(status, extraJson);
    }

    @JavascriptInterface
    public void setSurveyInfo(String key, String value) {
        sdkManager.setSurveyInfo(key, value);
    }

    @JavascriptInterface
    public void getSurveyInfo() {
        sdkManager.getSurveyInfo();
    }

    @JavascriptInterface
    public void initGa() {
        sdkManager.initGa();
    }

    @JavascriptInterface
    public void gaSetUserId(String userId) {
        sdkManager.gaSetUserId(userId);
    }

    @JavascriptInterface
    public void gaTrack(String eventName, String paramsJson) {
        sdkManager.gaTrack(eventName, paramsJson);
    }

    @JavascriptInterface
    public void shareMiniProgram(String shareParamsJson) {
        sdkManager.shareMiniProgram(shareParamsJson);
    }

    @JavascriptInterface
    public void launchMiniProgram(String launchParamsJson) {
        sdkManager.launchMiniProgram(launchParamsJson);
    }

    @JavascriptInterface
    public String getNativeInputCapabilities() {
        NativeInputHost host = nativeInputHost;
        return host == null ? "{\"version\":0}"
                : "{\"version\":" + NATIVE_INPUT_VERSION
                + ",\"leaseMs\":" + NATIVE_INPUT_LEASE_MS + "}";
    }

    @JavascriptInterface
    public boolean showNativeInput(String requestJson) {
        NativeInputHost host = nativeInputHost;
        EvaluatorBinding binding = evaluatorBinding;
        String sessionId = inputSessionId(requestJson);
        if (host == null || binding == null || sessionId.isEmpty()) {
            return false;
        }
        InputBinding previous = inputBinding;
        // The new binding is installed before host.show runs, so notifications the host sends
        // while showing already match the session.
        InputBinding current = new InputBinding(sessionId, binding);
        inputBinding = current;
        boolean started = false;
        try {
            started = host.show(requestJson);
        } catch (RuntimeException | LinkageError ignored) {
            // Marks the session failed and sends an error event; started stays false, so the
            // rejection step below still runs.
            releaseFailedInput(current);
        }
        // If the session was cancelled while show ran, inputBinding is no longer current and
        // nothing is restored; otherwise the failed session moves to the rejected slot and the
        // earlier session becomes active again.
        if (!started && inputBinding == current) {
            // Remember the rejected session so it can still be hidden or queried,
            // and restore the previously active one.
            rejectedInputBinding = current;
            inputBinding = previous;
        }
        return started;
    }

    @JavascriptInterface
    public void updateNativeInput(String updateJson) {
        InputBinding binding = inputBinding;
        NativeInputHost host = nativeInputHost;
        if (host == null || binding == null || binding.evaluator != evaluatorBinding
                || binding.terminal || !binding.sessionId.equals(inputSessionId(updateJson))) {
            return;
        }
        try {
            // A host failure marks the session failed and sends an error event to the page.
            host.update(updateJson);
        } catch (RuntimeException | LinkageError ignored) {
            releaseFailedInput(binding);
        }
    }

    @JavascriptInterface
    public void hideNativeInput(String sessionId) {
        InputBinding binding = inputBinding;
        if (binding == null || !binding.sessionId.equals(sessionId)) {
            binding = rejectedInputBinding;
        }
        NativeInputHost host = nativeInputHost;
        if (host == null || binding == null || binding.evaluator != evaluatorBinding
                || !binding.sessionId.equals(sessionId)) {
            return;
        }
        try {
            host.hide(sessionId);
        } catch (RuntimeException | LinkageError ignored) {
            releaseFailedInput(binding);
        }
    }

    @JavascriptInterface
    public String getNativeInputState(String sessionId, boolean extend) {
        InputBinding binding = inputBinding;
        if (binding == null || !binding.sessionId.equals(sessionId)) {
            binding = rejectedInputBinding;
        }
        NativeInputHost host = nativeInputHost;
        // Ids are checked after the binding lookup but before any host call; an empty id or one
        // longer than 128 characters is rejected.
        if (sessionId == null || sessionId.isEmpty() || sessionId.length() > 128) {
            throw new IllegalArgumentException("Invalid native input session");
        }
        if (host == null || binding == null || binding.evaluator != evaluatorBinding
                || !binding.sessionId.equals(sessionId)) {
            return "{\"sessionId\":" + quote(sessionId)
                    + ",\"state\":\"closed\",\"value\":\"\",\"revision\":0,\"released\":true}";
        }
        try {
            String json = host.getState(sessionId, extend && !binding.terminal && !binding.failed);
            if (!binding.failed) {
                return json;
            }
            // A failed session is always reported as an error.
            JSONObject state = new JSONObject(json);
            state.put("state", "error");
            return state.toString();
        } catch (Exception | LinkageError ignored) {
            // The host state could not be read, so the last value and revision recorded by
            // notifyNativeInput are reported instead, with released false because the host may
            // still hold the session.
            releaseFailedInput(binding);
            return "{\"sessionId\":" + quote(sessionId)
                    + ",\"state\":\"error\",\"value\":" + quote(binding.value)
                    + ",\"revision\":" + binding.revision + ",\"released\":false}";
        }
    }

    /**
     * The default path also sends an error event to the page; evaluate uses the silent variant so
     * a delivery failure does not trigger another delivery.
     */
    private void releaseFailedInput(InputBinding binding) {
        releaseFailedInput(binding, true);
    }

    private void releaseFailedInput(InputBinding binding, boolean notify) {
        // Acts at most once per binding, and only while the binding is still active or rejected
        // under the current evaluator.
        if (binding == null || (inputBinding != binding && rejectedInputBinding != binding)
                || binding.evaluator != evaluatorBinding
                || binding.failed) {
            return;
        }
        binding.failed = true;
        if (notify) {
            // The revision is raised by one so the event passes notifyNativeInput's
            // strictly-increasing check. For example, a session last at revision 4 gets an error
            // at revision 5. notifyNativeInput delivers it only when this is the active session.
            notifyNativeInput(binding.sessionId, "error", binding.value,
                    binding.revision + 1L);
        }
        NativeInputHost host = nativeInputHost;
        if (host != null) {
            try {
                // The host is asked to hide the session; if that throws, the failure is only
                // logged.
                host.hide(binding.sessionId);
            } catch (RuntimeException | LinkageError ignored) {
                Log.w(TAG, "native input release failed; waiting for lease cleanup");
            }
        }
    }

    /**
     * Returns the request's string sessionId, or an empty string when the text is null, longer
     * than 262,144 characters, not a JSON object, lacks a string sessionId, or has an id longer
     * than 128 characters; callers treat an empty result as no session.
     */
    private static String inputSessionId(String requestJson) {
        if (requestJson == null || requestJson.length() > 262_144) {
            return "";
        }
        try {
            Object id = new JSONObject(requestJson).opt("sessionId");
            return id instanceof String value && value.length() <= 128 ? value : "";
        } catch (JSONException invalid) {
            return "";
        }
    }

    void notifyNativeInput(String sessionId, String type, String value, long revision) {
        InputBinding binding = inputBinding;
        // For the active session of the current evaluator, a "complete" event that arrives after
        // the session has failed is rewritten as "error". Events for any other session keep their
        // type here and are dropped by the check further down.
        if (binding == null || binding.evaluator != evaluatorBinding
                || !binding.sessionId.equals(sessionId)
                || (binding.failed && "complete".equals(type))) {
            type = binding == null || binding.evaluator != evaluatorBinding
                    || !binding.sessionId.equals(sessionId) ? type : "error";
        }
        // Only these five event types ever reach the page.
        if (!"ready".equals(type) && !"error".equals(type) && !"input".equals(type)
                && !"confirm".equals(type) && !"complete".equals(type)) {
            return;
        }
        // Revisions must strictly increase, and after a terminal event only errors pass. For
        // example, once "complete" arrives at revision 7, an "input" at 8 is dropped but an
        // "error" at 9 is delivered.
        if (binding == null || binding.evaluator != evaluatorBinding
                || !binding.sessionId.equals(sessionId)
                || revision <= binding.revision
                || (binding.terminal && !"error".equals(type))) {
            return;
        }
        // The binding is updated before delivery, so getNativeInputState can report the latest
        // value and revision even if the host later becomes unreadable.
        binding.revision = revision;
        binding.value = value == null ? "" : value;
        if ("complete".equals(type) || "error".equals(type)) {
            binding.terminal = true;
        }
        // The sink receives this JSON text as its single argument, while the script passes it to
        // the page as a quoted string that the page must parse itself.
        String payload = "{\"sessionId\":" + quote(sessionId)
                + ",\"type\":" + quote(type)
                + ",\"value\":" + quote(value)
                + ",\"revision\":" + revision + "}";
        evaluate("onNativeInput", callbackArgs(payload),
                "window.ZhxfNativeCallbacks && window.ZhxfNativeCallbacks.onNativeInput && "
                        + "window.ZhxfNativeCallbacks.onNativeInput(" + quote(payload) + ")");
    }

    void notifySdkInit(boolean success, String message) {
        // The result is sent to the page through the current evaluator or sink; if none is
        // attached, it is logged and dropped.
        evaluateCallback("onSdkInit", success, message);
    }

    void notifyLogin(int code, String message) {
        evaluateCallback("onLogin", code, message);
    }

    void notifyLogout(int code, String message) {
        evaluateCallback("onLogout", code, message);
    }

    void notifyPay(int code, String message) {
        evaluateCallback("onPay", code, message);
    }

    void notifySurveyResult(boolean autoLogin, String info) {
        evaluateCallback("onSurveyResult", autoLogin, info);
    }

    void notifySurveyInfo(String info) {
        // The script calls the handler only if both the callbacks object and the handler exist on
        // the page.
        evaluate("onSurveyInfo", callbackArgs(info),
                "window.ZhxfNativeCallbacks && window.ZhxfNativeCallbacks.onSurveyInfo && "
                        + "window.ZhxfNativeCallbacks.onSurveyInfo(" + quote(info) + ")");
    }

    void notifyAccountBinding(String bindStr) {
        evaluate("onAccountBinding", callbackArgs(bindStr),
                "window.ZhxfNativeCallbacks && window.ZhxfNativeCallbacks.onAccountBinding && "
                        + "window.ZhxfNativeCallbacks.onAccountBinding(" + quote(bindStr) + ")");
    }

    void notifyShare(int status) {
        // The status is written into the script as a bare number, so it needs no quoting.
        evaluate("onShare", new JSONArray().put(status),
                "window.ZhxfNativeCallbacks && window.ZhxfNativeCallbacks.onShare && "
                        + "window.ZhxfNativeCallbacks.onShare(" + status + ")");
    }

    void notifyLaunchMiniProgram(int status) {
        evaluate("onLaunchMiniProgram", new JSONArray().put(status),
                "window.ZhxfNativeCallbacks && window.ZhxfNativeCallbacks.onLaunchMiniProgram && "
                        + "window.ZhxfNativeCallbacks.onLaunchMiniProgram(" + status + ")");
    }

    private void evaluateCallback(String method, boolean success, String message) {
        // The sink receives a normalized message, while the script embeds the success flag as a
        // JavaScript boolean literal followed by the quoted message.
        evaluate(method, new JSONArray().put(success).put(normalizeMessage(message)),
                "window.ZhxfNativeCallbacks && window.ZhxfNativeCallbacks." + method
                        + "(" + success + "," + quote(message) + ")");
    }

    private void evaluateCallback(String method, int code, String message) {
        // Same as the boolean form, with the integer code embedded as a number literal.
        evaluate(method, new JSONArray().put(code).put(normalizeMessage(message)),
                "window.ZhxfNativeCallbacks && window.ZhxfNativeCallbacks." + method
                        + "(" + code + "," + quote(message) + ")");
    }

    /**
     * The binding, and for native input events also the session, are captured now. The posted
     * runnable does nothing if the evaluator was replaced or detached before the UI thread runs
     * it.
     */
    private void evaluate(String method, JSONArray args, String script) {
        EvaluatorBinding binding = evaluatorBinding;
        InputBinding input = "onNativeInput".equals(method) ? inputBinding : null;
        if (binding == null) {
            Log.w(TAG, "drop JS callback because game view is detached");
            return;
        }
        Runnable deliverCallback = () -> {
            if (binding != evaluatorBinding) {
                return;
            }
            try {
                // A sink takes precedence; the attach methods always build a binding with exactly
                // one of the two set.
                if (binding.callbackSink != null) {
                    binding.callbackSink.onCallback(method, args);
                } else {
                    binding.evaluator.evaluateJavascript(script);
                }
            } catch (RuntimeException | LinkageError e) {
                // Only native input delivery failures are absorbed; they release the session.
                if (!"onNativeInput".equals(method)) {
                    // Errors from any other callback are rethrown.
                    throw e;
                }
                // The notify flag is false because sending an error event would call evaluate
                // again for the same failing target.
                releaseFailedInput(input, false);
            }
        };
        try {
            activity.runOnUiThread(deliverCallback);
        } catch (RuntimeException | LinkageError e) {
            if (!"onNativeInput".equals(method)) {
                throw e;
            }
            releaseFailedInput(input, false);
        }
    }

    private String quote(String value) {
        // Escapes the value as a JSON string literal.
        return JSONObject.quote(normalizeMessage(value));
    }

    /**
     * Converts null to an empty string, so the page never receives a JSON null for a message.
     */
    private static String normalizeMessage(String value) {
        return value == null ? "" : value;
    }

    private static JSONArray callbackArgs(String value) {
        return new JSONArray().put(normalizeMessage(value));
    }

    /**
     * Per-session state. The evaluator field records which EvaluatorBinding the session belongs
     * to. The mutable fields are volatile because they are read and written from different threads
     * that call into the bridge.
     */
    private static final class InputBinding {
        final String sessionId;
        final EvaluatorBinding evaluator;
        volatile long revision;
        /**
         * The latest value and revision accepted by notifyNativeInput; they are used as the
         * fallback when the host state cannot be read.
         */
        volatile String value = "";
        /**
         * Set by a "complete" or "error" event; after that the session takes no updates, no lease
         * extensions, and no events other than errors.
         */
        volatile boolean terminal;
        volatile boolean failed;

        InputBinding(String sessionId, EvaluatorBinding evaluator) {
            this.sessionId = sessionId;
            this.evaluator = evaluator;
        }
    }

    /**
     * Holds the delivery target for one attach; the attach methods always set exactly one of the
     * two fields.
     */
    private static final class EvaluatorBinding {
        final ScriptEvaluator evaluator;
        final CallbackSink callbackSink;

        EvaluatorBinding(ScriptEvaluator evaluator, CallbackSink callbackSink) {
            this.evaluator = evaluator;
            this.callbackSink = callbackSink;
        }
    }
}
