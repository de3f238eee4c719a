/*
 * Runs one account-binding operation at a time (sending an SMS code, binding a phone, or binding a
 * wechat or douyin account) through an injected Backend, and reports results as JSON to a
 * Listener. request validates a JSON command against the guard, the logged-in owner, the session
 * epoch and the busy state, then stores an Operation in active and starts its first stage. Each
 * Backend callback re-checks through accept or terminal that its operation is still current before
 * moving to the next stage. Every stage arms a timeout through the Scheduler. finish clears active
 * and sends at most one reply, and each reply carries a snapshot of epoch, cooldown, codePhone and
 * confirmed labels.
 */
package com.garlarel.zhxf.accountbinding;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Owns account binding sequencing while production code supplies the SDK boundary. */
public final class OfficialAccountBindingSdk {
    public interface Result { void call(int code, String json); }
    public interface Authorization { void call(int code, Object value); }
    public interface Backend {
        boolean supports(String channel);
        String userId();
        void authorize(String channel, Authorization callback);
        void requestCode(String phone, String owner, Result callback);
        void checkMobile(String phone, Result callback);
        void bindMobile(String phone, String code, Result callback);
        void checkSns(Object authorization, Result callback);
        void bindSns(Object authorization, String owner, Result callback);
        String mobile();
        String snsId();
        void dispose();
    }
    /**
     * remove must cancel the exact Runnable instance that was posted, because stage and finish
     * pass back the one stored in Operation.timeout.
     */
    public interface Scheduler { void post(Runnable task, long delayMs); void remove(Runnable task); }
    public interface Guard { String blockedReason(); }
    public interface Clock { long now(); }
    public interface Listener { void onResult(String json); }

    private static final long TIMEOUT_MS = 90_000L;
    private static final long CODE_COOLDOWN_MS = 60_000L;
    private final Backend backend;
    private final Guard guard;
    private final Clock clock;
    private final Scheduler scheduler;
    /**
     * Maps an owner to the clock time before which requestCode is refused. It is not cleared by
     * onSessionChanged or dispose.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();
    /**
     * Keyed by "phone", "wechat" or "douyin". Only a successful bind fills it, and every reply
     * reports it.
     */
    private final Map<String, String> confirmed = new HashMap<>();
    private Listener listener;
    private Operation active;
    private boolean disposed;
    /**
     * Incremented on each session change. Mutating requests must echo it as expectedSessionEpoch,
     * so requests built before an account switch fail with account_changed.
     */
    private long epoch;
    private String knownOwner = "";
    /**
     * The phone that last received a code. bindMobile is refused unless its phone matches this
     * value.
     */
    private String codePhone = "";

    public OfficialAccountBindingSdk(Backend backend, Guard guard, Clock clock, Scheduler scheduler, Listener listener) {
        this.backend = backend; this.guard = guard; this.clock = clock; this.scheduler = scheduler; this.listener = listener;
    }

    public boolean isBusy() { return active != null; }

    public void request(String existing) {
        if (disposed) return;
        final JSONObject request;
        // A null body becomes an empty object, which then fails the requestId check. Requests
        // without a usable id are dropped with no reply.
        try { request = new JSONObject(existing == null ? "{}" : existing); }
        catch (JSONException e) { return; }
        String id = request.optString("requestId");
        String operation = request.optString("operation");
        if (id.isEmpty() || id.length() > 128) return;

        // cancel acts only on the active operation with the same id and skips the gate and session
        // checks.
        if (operation.equals("cancel")) {
            if (active != null && active.id.equals(id)) cancel(active, "cancelled");
            return;
        }
        String gate = guard.blockedReason();
        // query is still answered while the guard reports binding_busy, so the caller can read
        // state during another binding.
        if (!gate.isEmpty() && !(operation.equals("query") && gate.equals("binding_busy"))) { reply(id, operation, 1, gate); return; }

        String owner = safe(backend.userId());
        // An owner change is detected here as well as through external calls. It bumps epoch, so a
        // request carrying the old epoch then fails below.
        if (!owner.equals(knownOwner)) onSessionChanged();
        knownOwner = owner;
        if (owner.isEmpty() || owner.equals("0")) { reply(id, operation, 1, "not_logged_in"); return; }

        if (operation.equals("query")) { reply(id, operation, 0, ""); return; }
        if (!operation.equals("requestCode") && !operation.equals("bindMobile") && !operation.equals("bindSns")) {
            reply(id, operation, 1, "invalid_operation"); return;
        }
        // With epoch 3, an expectedSessionEpoch of "3" passes. A missing field becomes "", which
        // never matches.
        if (!Long.toString(epoch).equals(request.optString("expectedSessionEpoch", ""))) { reply(id, operation, 1, "account_changed"); return; }
        if (isBusy()) { reply(id, operation, 1, "binding_busy"); return; }

        Operation operationState = new Operation(request, owner, epoch);
        if (operation.equals("bindSns")) {
            if (!(operationState.channel.equals("wechat") || operationState.channel.equals("douyin")) || !backend.supports(operationState.channel)) { reply(id, operation, 1, "unsupported_channel"); return; }
        } else {
            // Accepts 11 digits starting with 1, for example 13812345678.
            if (!operationState.phone.matches("1[0-9]{10}")) { reply(id, operation, 1, "invalid_phone"); return; }
            if (operation.equals("requestCode") && remaining() > 0) { reply(id, operation, 1, "cooldown"); return; }
            if (operation.equals("bindMobile") && !operationState.phone.equals(codePhone)) { reply(id, operation, 1, "code_required"); return; }
            if (operation.equals("bindMobile") && !operationState.sms.matches("[0-9]{4,6}")) { reply(id, operation, 1, "invalid_code"); return; }
        }

        // active is set before the backend call, so a callback that runs synchronously still
        // passes the terminal check.
        active = operationState;
        try {
            if (operation.equals("bindSns")) authorizeSns(operationState, false);
            else { stage(operationState, "checkMobile"); backend.checkMobile(operationState.phone, (code, body) -> checkMobile(operationState, code, body)); }
        } catch (RuntimeException e) { finish(operationState, 1, "sdk_failed"); }
    }

    /**
     * Runs twice for bindSns: first to get an authorization for checkSns, then, after the account
     * is confirmed unbound, again so that bindSns receives the second authorization.
     */
    private void authorizeSns(Operation operation, boolean afterExistenceCheck) {
        String stageName = afterExistenceCheck ? "authorizeBind" : "authorize";
        stage(operation, stageName);
        invoke(operation, () -> backend.authorize(operation.channel, (code, authorization) -> {
            if (!accept(operation, stageName)) return;
            // A code of 5 or -1 is reported as authorization_cancelled. Any other failure, or a
            // null authorization, is reported as authorization_failed.
            if (code == 0 && authorization != null) {
                if (afterExistenceCheck) {
                    stage(operation, "bind");
                    invoke(operation, () -> backend.bindSns(authorization, operation.owner, (boundCode, body) -> bound(operation, boundCode, body)));
                } else {
                    stage(operation, "checkSns");
                    invoke(operation, () -> backend.checkSns(authorization, (checkCode, body) -> checkSns(operation, checkCode, body)));
                }
            } else finish(operation, 1, code == 5 || code == -1 ? "authorization_cancelled" : "authorization_failed");
        }));
    }

    /**
     * Both requestCode and bindMobile start here. They first confirm the phone is unbound, and
     * only a real Boolean isBind is accepted, so a string "false" is rejected.
     */
    private void checkMobile(Operation operation, int code, String body) {
        if (!accept(operation, "checkMobile")) return;
        JSONObject result = parse(body);
        if (code != 0) { finish(operation, 1, "sdk_failed"); return; }
        if (!success(result) || !(result.opt("isBind") instanceof Boolean)) { finish(operation, 1, "invalid_sdk_response"); return; }
        if (result.optBoolean("isBind")) { finish(operation, 1, "account_exists"); return; }
        if (operation.kind.equals("requestCode")) {
            stage(operation, "send");
            invoke(operation, () -> backend.requestCode(operation.phone, operation.owner, (sendCode, sendBody) -> {
                // Uses terminal rather than accept, so a send that completes after a cancel still
                // records the code and cooldown. The cancel already replied, so finish sends
                // nothing more.
                if (!terminal(operation, "send")) return;
                JSONObject sendResult = parse(sendBody);
                if (sendCode != 0 || !success(sendResult)) finish(operation, 1, "send_failed");
                else {
                    String responseUser = sendResult.optString("userId");
                    // The response must echo the phone, and its userId must be "0" or the owner.
                    // On success, a clock at 1000 sets the cooldown to 61000.
                    if (!operation.phone.equals(sendResult.optString("mobile")) || !(responseUser.equals("0") || operation.owner.equals(responseUser))) finish(operation, 1, "invalid_sdk_response");
                    else { codePhone = operation.phone; cooldowns.put(operation.owner, clock.now() + CODE_COOLDOWN_MS); finish(operation, 0, ""); }
                }
            }));
        } else {
            stage(operation, "bind");
            invoke(operation, () -> backend.bindMobile(operation.phone, operation.sms, (boundCode, body2) -> bound(operation, boundCode, body2)));
        }
    }

    /**
     * The envelope must contain exist as 0 or 1, either as a string or a number, because optString
     * stringifies. Only 0 (unbound) continues to the second authorization.
     */
    private void checkSns(Operation operation, int code, String body) {
        if (!accept(operation, "checkSns")) return;
        JSONObject result = envelope(body);
        if (code != 0) { finish(operation, 1, "sdk_failed"); return; }
        // result is null when the body is unparsable, carries "error", or lacks a "result" object.
        // exists then becomes "", and the success check fails.
        String exists = result == null ? "" : result.optString("exist");
        if (!success(result) || !(exists.equals("0") || exists.equals("1"))) { finish(operation, 1, "invalid_sdk_response"); return; }
        if (exists.equals("1")) { finish(operation, 1, "account_exists"); return; }
        authorizeSns(operation, true);
    }

    /**
     * Shared by bindMobile and bindSns. Like send, it uses terminal, so a bind that was cancelled
     * but is still draining records its outcome.
     */
    private void bound(Operation operation, int code, String body) {
        if (!terminal(operation, "bind")) return;
        JSONObject result = envelope(body);
        if (code != 0) { finish(operation, 1, "bind_failed"); return; }
        if (!success(result)) { finish(operation, 1, "invalid_sdk_response"); return; }
        // For bindSns only, a result with no userId but a non-blank token string is accepted in
        // place of an owner match.
        boolean wxToken = operation.kind.equals("bindSns") && !result.has("userId") && result.opt("token") instanceof String && !result.optString("token").trim().isEmpty();
        if (!operation.owner.equals(result.optString("userId")) && !wxToken) { finish(operation, 1, "account_changed"); return; }
        // For example, phone 13812345678 is stored as 138****5678 followed by the bound marker.
        confirmed.put(operation.kind.equals("bindMobile") ? "phone" : operation.channel, operation.kind.equals("bindMobile") ? maskPhone(operation.phone) + "（已绑定）" : "已绑定");
        // Consumes the code request, so another bindMobile needs a new requestCode.
        if (operation.kind.equals("bindMobile")) codePhone = "";
        finish(operation, 0, "");
    }

    /**
     * Current means not disposed, the same epoch, the same backend user, and no guard block.
     */
    private boolean sameSession(Operation operation) { return !disposed && operation.epoch == epoch && operation.owner.equals(safe(backend.userId())) && guard.blockedReason().isEmpty(); }

    /**
     * Callbacks for another operation, an earlier stage, or after dispose are ignored silently. A
     * session mismatch ends the operation with account_changed.
     */
    private boolean terminal(Operation operation, String stage) {
        if (disposed || active != operation || !operation.stage.equals(stage)) return false;
        if (!sameSession(operation)) { finish(operation, 1, "account_changed"); return false; }
        return true;
    }

    /**
     * Adds the cancellation check for stages that can still be abandoned safely.
     */
    private boolean accept(Operation operation, String stage) {
        if (!terminal(operation, stage)) return false;
        if (operation.cancelled) { finish(operation, 1, "cancelled"); return false; }
        return true;
    }

    /**
     * Replaces the previous stage's timeout. The task checks active on firing, so a late firing
     * after finish does nothing.
     */
    private void stage(Operation operation, String stage) {
        if (operation.timeout != null) scheduler.remove(operation.timeout);
        operation.stage = stage;
        operation.timeout = () -> { if (active == operation) cancel(operation, "timeout"); };
        scheduler.post(operation.timeout, TIMEOUT_MS);
    }

    /**
     * In non-drain stages, and always on timeout, the operation finishes at once. Any later
     * callback then fails the active check in terminal and is dropped.
     */
    private void cancel(Operation operation, String reason) {
        operation.cancelled = true;
        // In stages whose callback may still change server state, the caller gets its reply now,
        // but active stays set until that callback drains through finish or the stage times out.
        if (operation.mustDrain() && !reason.equals("timeout")) {
            if (!operation.replied) { operation.replied = true; reply(operation.id, operation.kind, 1, reason); }
        } else finish(operation, 1, reason);
    }

    /**
     * Catches only exceptions thrown synchronously by the backend call. Failures reported through
     * callbacks go through the normal code checks.
     */
    private void invoke(Operation operation, Runnable runnable) {
        try { runnable.run(); } catch (RuntimeException e) { finish(operation, 1, "sdk_failed"); }
    }

    /**
     * Does nothing unless the operation is active. The replied flag stops a second reply after an
     * early cancel reply.
     */
    private void finish(Operation operation, int code, String reason) {
        if (active != operation) return;
        if (operation.timeout != null) scheduler.remove(operation.timeout);
        active = null;
        if (!operation.replied) { operation.replied = true; reply(operation.id, operation.kind, code, reason); }
    }

    /**
     * Cooldowns survive a session change. Any active operation is cancelled with account_changed,
     * subject to the drain rule.
     */
    public void onSessionChanged() {
        epoch++; codePhone = ""; confirmed.clear(); knownOwner = safe(backend.userId());
        if (active != null) cancel(active, "account_changed");
    }

    /**
     * The active operation gets no reply, and the disposed flag makes every later callback and
     * request a no-op.
     */
    public void dispose() {
        disposed = true;
        if (active != null && active.timeout != null) scheduler.remove(active.timeout);
        active = null; listener = null; confirmed.clear(); codePhone = ""; backend.dispose();
    }

    /**
     * With cooldown 61000 and now 31000, this gives 30000. It never goes negative and uses
     * knownOwner, not the request's owner.
     */
    private long remaining() { Long until = cooldowns.get(knownOwner); return Math.max(0, (until == null ? 0 : until) - clock.now()); }

    /**
     * Silently does nothing once dispose has cleared the listener. JSON errors are swallowed, so
     * no reply is sent in that case.
     */
    private void reply(String id, String operation, int code, String reason) {
        if (listener == null) return;
        try {
            JSONObject bindings = new JSONObject();
            for (String channel : new String[]{"phone", "wechat", "douyin"}) {
                String label = confirmed.get(channel);
                bindings.put(channel, new JSONObject().put("status", label == null ? "unknown" : "bound").put("label", label == null ? "" : label)
                        .put("supported", channel.equals("phone") || backend.supports(channel)));
            }
            // busy is also true when the guard reports binding_busy, even with no active operation
            // here.
            JSONObject state = new JSONObject().put("bindings", bindings).put("busy", isBusy() || guard.blockedReason().equals("binding_busy"))
                    .put("cooldownRemainingMs", remaining()).put("codeRequested", !codePhone.isEmpty());
            listener.onResult(new JSONObject().put("requestId", id).put("operation", operation).put("code", code).put("reason", reason)
                    .put("ownerUserId", knownOwner).put("sessionEpoch", epoch).put("state", state).toString());
        } catch (JSONException ignored) {}
    }

    private static JSONObject parse(String body) { try { return new JSONObject(body == null ? "{}" : body); } catch (JSONException e) { return null; } }
    /**
     * Unwraps the "result" object, treating any top-level "error" as a failure.
     */
    private static JSONObject envelope(String body) { JSONObject root = parse(body); return root == null || root.has("error") ? null : root.optJSONObject("result"); }
    /**
     * Accepts code as the string "0" or the number 0, since optString stringifies.
     */
    private static boolean success(JSONObject result) { return result != null && result.has("code") && "0".equals(result.optString("code")); }
    private static String safe(String raw) { return raw == null ? "" : raw.trim(); }
    /**
     * Assumes 11 characters, which the phone check in request guarantees before any bind.
     */
    private static String maskPhone(String phone) { return phone.substring(0, 3) + "****" + phone.substring(7); }

    /**
     * Holds the request fields captured at start, together with mutable progress: stage, the
     * cancelled and replied flags, and the current timeout task.
     */
    private static final class Operation {
        final String id; final String kind; final String phone; final String channel; final String sms; final String owner; final long epoch;
        boolean cancelled; boolean replied; String stage = ""; Runnable timeout;
        Operation(JSONObject request, String owner, long epoch) {
            id = request.optString("requestId"); kind = request.optString("operation"); phone = request.optString("phone").trim(); channel = request.optString("channel"); sms = request.optString("smsCode").trim(); this.owner = owner; this.epoch = epoch;
        }
        /**
         * These stages may still change server state, so a user cancel replies early but waits for
         * the callback.
         */
        boolean mustDrain() { return stage.equals("authorize") || stage.equals("authorizeBind") || stage.equals("send") || stage.equals("bind"); }
    }
}
