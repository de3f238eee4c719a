/*
 * Shows a text input bar in a full-screen, bottom-anchored dialog over an Activity, driven by JSON
 * requests that may arrive on any thread, and reports progress through a shared
 * NativeInputSessionState. The public entry points validate on the caller's thread, bump a shared
 * request counter under a lock, and hand UI work to the main looper through enqueue. Each queued
 * callback is tied to a Binding (one Panel plus one session) and rechecks isCurrent, so work from
 * an older request or an ended session is dropped. Panels stay in the owned set until
 * NativeInputCleanup reports their window released, and a self-rescheduling maintenance pass
 * enforces Activity liveness, lease expiry and opening timeouts. Errors are logged by class name
 * and turned into session failures instead of being thrown to callers.
 */
package com.garlarel.zhxfshell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeInputController implements NativeInputHost {
    private static final String TAG = "ZhxfNativeInput";

    /**
     * Receives session events; the state object is built with listener::onEvent, so events reach
     * this interface through the state's own callback.
     */
    public interface Listener { void onEvent(String sessionId, String eventName, String value, long timestamp); }

    private final Activity activity;
    private final NativeInputSessionState state;
    private final Handler main;
    /**
     * Incremented by every show and close, never by update; isCurrent compares a binding's request
     * against requests.get(), so each increment makes all older bindings stale at once.
     */
    private final AtomicLong requests = new AtomicLong();
    /**
     * Keeps the counter increment and state.begin or state.close together, so the order of request
     * ids matches the order in which sessions are begun or closed.
     */
    private final Object requestLock = new Object();
    /**
     * Panels whose windows have not yet been confirmed released; changed only on the UI thread,
     * and showOnUiThread only adds to it when it is empty, so it never holds more than one panel.
     */
    private final Set<Panel> owned = new LinkedHashSet<>();
    private Binding current;
    /**
     * Set while a maintenance post is pending, so scheduleMaintenance keeps at most one such post
     * in the queue.
     */
    private boolean maintenanceScheduled;
    /**
     * Copy of !owned.isEmpty() that show and enqueue can read from non-UI threads;
     * cleanupTerminals and showOnUiThread keep it in step with owned.
     */
    private volatile boolean hasOwnedPanel;

    public NativeInputController(Activity activity, Listener listener) {
        this.activity = Objects.requireNonNull(activity);
        Objects.requireNonNull(listener);
        // If the main-looper handler cannot be created, main stays null and show refuses every
        // request by returning false.
        Handler created = null;
        try { created = new Handler(Looper.getMainLooper()); }
        catch (RuntimeException | LinkageError e) { report("ui_handler_creation", e); }
        main = created;
        // The state's clock is elapsedRealtime, used for its own deadlines; key events are matched
        // separately against uptimeMillis.
        state = new NativeInputSessionState(listener::onEvent,
                () -> SystemClock.elapsedRealtime(), error -> report("callback", error));
    }

    @Override
    public boolean show(String optionsJson) {
        NativeInputOptions options;
        try {
            if (main == null) return false;
            options = NativeInputOptions.parse(optionsJson);
            if (activity.isFinishing() || activity.isDestroyed()) return false;
        } catch (RuntimeException | LinkageError e) {
            report("show_validation", e);
            return false;
        }
        // Recorded in the uptimeMillis base that KeyEvent down times use, so listen can ignore
        // back or Enter presses that began before this request was accepted.
        long accepted = SystemClock.uptimeMillis();
        long requestId;
        NativeInputSessionState.Session session;
        synchronized (requestLock) {
            requestId = requests.incrementAndGet();
            session = state.begin(options);
            // If a panel from an earlier session is still held, the new session is marked owned at
            // once, before the UI thread has built or reused a panel for it.
            if (hasOwnedPanel) state.markOwned(session);
        }
        return enqueue(session, () -> showOnUiThread(session, requestId, accepted));
    }

    @Override
    public String getState(String sessionId, boolean drainEvents) {
        return state.getState(sessionId, drainEvents);
    }

    @Override
    public void update(String optionsJson) {
        String sessionId;
        String value;
        try {
            JSONObject object = new JSONObject(optionsJson);
            sessionId = NativeInputOptions.requiredString(object, "sessionId");
            value = NativeInputOptions.requiredString(object, "value");
        } catch (JSONException | RuntimeException | LinkageError e) {
            report("update_validation", e);
            return;
        }
        long requestId = requests.get();
        NativeInputSessionState.Session session = state.find(sessionId);
        if (session == null) return;
        enqueue(session, () -> {
            Binding binding = current;
            if (!matches(binding, requestId, sessionId)) return;
            state.update(session, value);
            EditText view = binding.panel.edit;
            // The text shown is re-read from the state after update rather than taken from the raw
            // value, and the view is rewritten only when it differs.
            String displayed = state.value(session);
            if (!view.getText().toString().equals(displayed)) {
                // Stops the TextWatcher from echoing this programmatic setText back into the state
                // as user input; the finally block restores it even if setText throws.
                binding.suppressInput = true;
                try {
                    view.setText(displayed);
                    view.setSelection(view.length());
                } finally {
                    binding.suppressInput = false;
                }
            }
        });
    }

    @Override
    public void hide(String sessionId) {
        if (sessionId == null) return;
        NativeInputSessionState.Session session = state.find(sessionId);
        if (session == null) return;
        state.complete(session);
        enqueue(session, this::cleanupTerminals);
    }

    @Override
    public void close() {
        long requestId;
        synchronized (requestLock) {
            requestId = requests.incrementAndGet();
            state.close();
        }
        enqueue(null, () -> {
            if (requests.get() != requestId) return;
            for (Panel panel : new ArrayList<>(owned)) capture(panel);
            cleanupTerminals();
        });
    }

    /**
     * Runs the action inline when already on the main thread, otherwise posts it. If posting fails
     * or throws, the session is failed: it is first marked owned when a panel is still held, and
     * marked released right after failing when none is, so the state matches whether a window may
     * still be on screen. Returns false in that case.
     */
    private boolean enqueue(NativeInputSessionState.Session session, Runnable action) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                guard(session, action);
                return true;
            }
            if (main.post(() -> guard(session, action))) return true;
        } catch (RuntimeException | LinkageError e) { report("ui_schedule", e); }
        if (session != null) {
            if (hasOwnedPanel) state.markOwned(session);
            state.fail(session, "ui_schedule_failed");
            if (!hasOwnedPanel) state.markReleased(session);
        }
        Log.w(TAG, "Native input cleanup awaits an available UI looper");
        return false;
    }

    /**
     * Every UI action passes through here; an exception fails the given session (or only cleans up
     * when it is null), and maintenance is rescheduled afterwards in all cases so deadlines keep
     * being checked.
     */
    private void guard(NativeInputSessionState.Session session, Runnable action) {
        try { action.run(); }
        catch (RuntimeException | LinkageError e) { failOnUiThread(session, "ui_operation_failed", e); }
        finally { scheduleMaintenance(); }
    }

    /**
     * A stale binding is dropped before guard runs, so no maintenance is scheduled for it; the
     * inner check repeats the test inside guard's error handling.
     */
    private void guarded(Binding binding, Runnable action) {
        if (!isCurrent(binding)) return;
        guard(binding.session, () -> {
            if (isCurrent(binding)) action.run();
        });
    }

    /**
     * For callbacks that must report whether they consumed the event: a stale binding returns
     * false so default handling proceeds, while an exception fails the session and returns true so
     * the event goes no further.
     */
    private boolean guardedBoolean(Binding binding, BooleanAction action) {
        if (!isCurrent(binding)) return false;
        try { return action.run(); }
        catch (RuntimeException | LinkageError e) {
            failOnUiThread(binding.session, "ui_callback_failed", e);
            return true;
        } finally {
            scheduleMaintenance();
        }
    }

    private boolean matches(Binding binding, long requestId, String sessionId) {
        return isCurrent(binding) && binding.request == requestId
                && binding.session.options.sessionId.equals(sessionId);
    }

    /**
     * A binding is current only while it is the current field, no show or close has moved the
     * counter past its request, and its session is active and not expired.
     */
    private boolean isCurrent(Binding binding) {
        return binding != null && current == binding && requests.get() == binding.request
                && state.isActive(binding.session) && !state.isExpired(binding.session);
    }

    private void showOnUiThread(NativeInputSessionState.Session session, long requestId,
                                long accepted) {
        // A newer request or an already ended session means nothing is shown; leftover terminal
        // panels are still cleaned up.
        if (requests.get() != requestId || !state.isActive(session)) {
            cleanupTerminals();
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            failOnUiThread(session, "activity_unavailable", null);
            return;
        }
        if (state.isExpired(session) || state.openingTimedOut(session)) {
            failOnUiThread(session, "opening_timeout", null);
            return;
        }
        // If the state refuses the claim, nothing is shown and only cleanup runs.
        if (!state.claimShow(session)) {
            cleanupTerminals();
            return;
        }

        // The previous panel is reused only when it is still owned, its session was replaced, and
        // its dialog is still showing; its draft is captured, its listeners detached and its
        // session released so the same window can carry the new session. Otherwise terminal panels
        // are released first, and any panel that survives cleanup blocks the new one with
        // previous_window_unreleased.
        Binding previous = current;
        Panel panel;
        if (previous != null && owned.contains(previous.panel) && state.wasReplaced(previous.session)) {
            if (previous.panel.dialog == null || !previous.panel.dialog.isShowing()) {
                cleanupTerminals();
                if (!owned.isEmpty()) {
                    state.markOwned(session);
                    failOnUiThread(session, "previous_window_unreleased", null);
                    return;
                }
                panel = new Panel();
                owned.add(panel);
                hasOwnedPanel = true;
            } else {
                panel = previous.panel;
                capture(panel);
                // Throws if any listener removal failed; guard turns that into a failure of the
                // new session.
                removeListeners(previous);
                state.markReleased(previous.session);
            }
        } else {
            cleanupTerminals();
            if (!owned.isEmpty()) {
                state.markOwned(session);
                failOnUiThread(session, "previous_window_unreleased", null);
                return;
            }
            panel = new Panel();
            owned.add(panel);
            hasOwnedPanel = true;
        }

        // The binding is published before the panel is built or shown, so the isCurrent checks
        // below and the callbacks registered by listen refer to it.
        Binding binding = new Binding(panel, session, requestId, accepted);
        panel.binding = binding;
        current = binding;
        state.markOwned(session);

        if (panel.dialog == null) panel.create();
        configure(binding);
        // Configuring, attaching listeners, showing and focusing can each fire callbacks that
        // finish or fail the session, so currency is rechecked after every step and the method
        // stops quietly once it is lost.
        if (!isCurrent(binding)) return;
        listen(binding);
        if (!isCurrent(binding)) return;
        if (!panel.dialog.isShowing()) panel.dialog.show();
        if (!isCurrent(binding)) return;
        Window window = panel.dialog.getWindow();
        if (window == null) throw new IllegalStateException("Missing input window");
        // Filling the screen lets root catch taps outside the input bar, which cancel the input,
        // and receive the full window insets.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panel.edit.requestFocus();
        if (!isCurrent(binding)) return;
        panel.root.requestApplyInsets();
        // Readiness may be reached now or later through the window-focus callback or a maintenance
        // pass; the keyboard request is posted after 80 ms through guarded, so it is dropped if
        // the binding has gone stale.
        tryReady(binding);
        delayed(binding, () -> requestIme(binding), 80);
    }

    private void tryReady(Binding binding) {
        if (!isCurrent(binding)) return;
        Panel panel = binding.panel;
        // Ready only when the dialog is showing and the edit text is attached, visible, focused
        // and in a focused window.
        if (panel.dialog.isShowing() && panel.edit.isAttachedToWindow()
                && panel.edit.isShown() && panel.edit.hasFocus()
                && panel.edit.hasWindowFocus()) {
            state.markReady(binding.session);
        }
    }

    private void requestIme(Binding binding) {
        tryReady(binding);
        InputMethodManager manager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.showSoftInput(binding.panel.edit, InputMethodManager.SHOW_IMPLICIT);
        // On API 30 and above the keyboard is also requested through the edit text's
        // WindowInsetsController, in addition to InputMethodManager.
        if (Build.VERSION.SDK_INT >= 30 && binding.panel.edit.getWindowInsetsController() != null) {
            binding.panel.edit.getWindowInsetsController().show(WindowInsets.Type.ime());
        }
    }

    private void delayed(Binding binding, Runnable action, long delayMillis) {
        // A failed post fails the session at once instead of leaving it waiting for a step that
        // will never run.
        if (!main.postDelayed(() -> guarded(binding, action), delayMillis)) {
            failOnUiThread(binding.session, "ui_schedule_failed", null);
        }
    }

    private void configure(Binding binding) {
        NativeInputOptions options = binding.session.options;
        EditText edit = binding.panel.edit;
        edit.setInputType(inputType(options));
        // Multi-line input shows up to 5 lines aligned to the top; single-line input is one
        // centered line.
        edit.setSingleLine(!options.multiple);
        edit.setMaxLines(options.multiple ? 5 : 1);
        edit.setGravity(options.multiple ? Gravity.TOP : Gravity.CENTER_VERTICAL);
        edit.setImeOptions(imeAction(options.confirmType)
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | (options.multiple ? 1073741824 : 0));
        // A negative maxLength means no limit. Otherwise remaining = maxLength minus the text kept
        // outside the replaced range. Example: maxLength 10, dest length 8, replacing 2 characters
        // gives 10 - (8 - 2) = 4, so inserting 6 characters is cut to the prefix whose length
        // limit returns for 4; null accepts the insert unchanged and "" rejects it.
        edit.setFilters(options.maxLength < 0 ? new InputFilter[0]
                : new InputFilter[] {(source, start, end, dest, dstart, dend) -> {
                    try {
                        int remaining = options.maxLength
                                - (dest.length() - (dend - dstart));
                        if (remaining >= end - start) return null;
                        if (remaining <= 0) return "";
                        CharSequence allowed = source.subSequence(start, end);
                        return source.subSequence(start,
                                start + NativeInputOptions.limit(allowed.toString(), remaining).length());
                    } catch (RuntimeException | LinkageError e) {
                        // A filter failure fails the session and inserts nothing; maintenance is
                        // scheduled here because the filter does not run through guard.
                        failOnUiThread(binding.session, "input_filter_failed", e);
                        scheduleMaintenance();
                        return "";
                    }
                }});
        // The default value passes through the filter above, and it is set before listen attaches
        // the TextWatcher, so it is not reported to the state as user input.
        edit.setText(options.defaultValue);
        edit.setSelection(edit.length());
        binding.panel.button.setText(buttonTitle(options.confirmType));
    }

    private void listen(Binding binding) {
        Panel panel = binding.panel;
        // Only afterTextChanged is used; the current text is sent to the state unless update is
        // writing it.
        binding.watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable editable) {
                guarded(binding, () -> {
                    if (!binding.suppressInput) state.input(binding.session, editable.toString());
                });
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        panel.edit.addTextChangedListener(binding.watcher);
        panel.edit.back = event -> guardedBoolean(binding, () -> {
            // Back presses that began before the request was accepted are swallowed. Otherwise the
            // key-up finishes the input unconfirmed, and both down and up are consumed.
            if (event.getDownTime() < binding.acceptedAt) return true;
            if (event.getAction() == KeyEvent.ACTION_UP) finish(binding, false);
            return true;
        });
        panel.edit.windowFocused = () -> guarded(binding, () -> tryReady(binding));
        panel.edit.failure = error -> {
            if (isCurrent(binding)) {
                failOnUiThread(binding.session, "edit_callback_failed", error);
            }
        };
        // A real IME action finishes confirmed on key down, or at once when no key event comes
        // with it. In single-line mode a hardware Enter confirms once on its first down and
        // repeats are swallowed; in multi-line mode Enter returns false, so the default handling
        // applies.
        panel.edit.setOnEditorActionListener((view, actionId, event) -> guardedBoolean(binding, () -> {
            if (event != null && event.getDownTime() < binding.acceptedAt) return true;
            if (actionId != EditorInfo.IME_NULL) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) finish(binding, true);
                return true;
            }
            if (!binding.session.options.multiple && event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    finish(binding, true);
                }
                return true;
            }
            return false;
        }));
        // The button confirms. Taps on root outside the input bar, dialog cancel and dialog
        // dismiss finish unconfirmed. Once the session has ended, later dismiss callbacks fail
        // isCurrent and are ignored.
        panel.button.setOnClickListener(view -> guarded(binding, () -> finish(binding, true)));
        panel.root.setOnClickListener(view -> guarded(binding, () -> finish(binding, false)));
        panel.dialog.setOnCancelListener(dialog -> guarded(binding, () -> finish(binding, false)));
        panel.dialog.setOnDismissListener(dialog -> guarded(binding, () -> finish(binding, false)));
        // On API 30 and above the bottom padding is the larger of the navigation bar and keyboard
        // insets, which keeps the bar above the keyboard; the insets are returned unconsumed.
        if (Build.VERSION.SDK_INT >= 30) {
            panel.root.setOnApplyWindowInsetsListener((view, insets) -> {
                guarded(binding, () -> {
                    Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
                    Insets keyboard = insets.getInsets(WindowInsets.Type.ime());
                    view.setPadding(bars.left, bars.top, bars.right,
                            Math.max(bars.bottom, keyboard.bottom));
                    imeVisibility(binding, insets.isVisible(WindowInsets.Type.ime()));
                });
                return insets;
            });
        } else {
            // On older APIs the keyboard counts as visible when the navigation inset or the gap
            // below the visible frame exceeds 100 dp. Example: at density 2.75 the threshold is
            // 275 px, so a 2400 px display with frame.bottom 1500 gives a 900 px gap, which is
            // visible.
            binding.layout = () -> guarded(binding, () -> {
                Rect frame = new Rect();
                panel.root.getWindowVisibleDisplayFrame(frame);
                Point display = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(display);
                WindowInsets insets = panel.root.getRootWindowInsets();
                int navigation = insets == null ? 0 : insets.getSystemWindowInsetBottom();
                imeVisibility(binding,
                        Math.max(navigation, display.y - frame.bottom) > dp(100));
            });
            panel.root.getViewTreeObserver().addOnGlobalLayoutListener(binding.layout);
        }
    }

    /**
     * Hidden reports are ignored until the keyboard has been seen once. After that, a hide
     * finishes the input unconfirmed if the keyboard is still hidden 100 ms later, which lets a
     * brief hide and re-show pass without closing.
     */
    private void imeVisibility(Binding binding, boolean visible) {
        binding.imeVisible = visible;
        if (visible) {
            binding.imeWasVisible = true;
        } else if (binding.imeWasVisible) {
            delayed(binding, () -> { if (!binding.imeVisible) finish(binding, false); }, 100);
        }
    }

    private void finish(Binding binding, boolean confirmed) {
        // The draft is captured before the session changes state, so the final text is recorded;
        // cleanup then releases the panel because the session is no longer active.
        if (!isCurrent(binding)) return;
        capture(binding.panel);
        if (confirmed) state.confirm(binding.session);
        else state.complete(binding.session);
        cleanupTerminals();
    }

    private void capture(Panel panel) {
        // Does nothing for a panel that has no binding or was never built; a failure while reading
        // the text fails that panel's session.
        if (panel.binding == null || panel.edit == null) return;
        try {
            Editable editable = panel.edit.getText();
            if (editable != null) state.capture(panel.binding.session, editable.toString());
        } catch (RuntimeException | LinkageError e) {
            report("draft_capture", e);
            state.fail(panel.binding.session, "draft_capture_failed");
        }
    }

    /**
     * Captures drafts of panels bound to this session, marks the session owned if a panel is still
     * held, fails it, cleans up, and marks it released only if no panel remains owned afterwards;
     * a null session only triggers cleanup.
     */
    private void failOnUiThread(NativeInputSessionState.Session session, String reason,
            Throwable error) {
        if (error != null) report(reason, error);
        for (Panel panel : new ArrayList<>(owned)) {
            if (panel.binding != null && panel.binding.session == session) capture(panel);
        }
        if (session != null) {
            if (!owned.isEmpty()) state.markOwned(session);
            state.fail(session, reason);
        }
        cleanupTerminals();
        if (session != null && owned.isEmpty()) state.markReleased(session);
    }

    /**
     * Panels with active sessions are kept. Each other panel is captured and handed to
     * NativeInputCleanup.release; a panel that is not released stays in owned and is retried on
     * the next pass, and a failed release also fails its session.
     */
    private void cleanupTerminals() {
        for (Panel panel : new ArrayList<>(owned)) {
            Binding binding = panel.binding;
            if (binding != null && state.isActive(binding.session)) continue;
            capture(panel);
            NativeInputCleanup.Result result = NativeInputCleanup.release(panel,
                    error -> report("cleanup", error));
            if (result.failed && binding != null) state.fail(binding.session, "cleanup_failed");
            if (result.released) {
                owned.remove(panel);
                if (binding != null) state.markReleased(binding.session);
                if (current == binding) current = null;
            }
        }
        hasOwnedPanel = !owned.isEmpty();
        // Terminal sessions are released in the state only after every panel is gone.
        if (owned.isEmpty()) state.releaseTerminals();
    }

    private void scheduleMaintenance() {
        // Nothing is posted when neither an active session nor an owned panel exists; the delay is
        // 250 ms or the time to the session's next deadline if that is sooner, so a deadline 90 ms
        // away gives a 90 ms delay.
        if (maintenanceScheduled) return;
        NativeInputSessionState.Session session = state.activeSession();
        if (session == null && owned.isEmpty()) return;
        long delay = session == null ? 250
                : Math.min(250, state.untilNextDeadline(session));
        maintenanceScheduled = true;
        try {
            if (main.postDelayed(() -> {
                // The flag is cleared before the pass runs, so guard's own call to
                // scheduleMaintenance can post the next pass; this keeps the loop going while
                // anything is active or owned.
                maintenanceScheduled = false;
                guard(state.activeSession(), this::maintain);
            }, delay)) return;
        } catch (RuntimeException | LinkageError e) { report("watchdog_schedule", e); }
        // If posting fails, the session is failed and cleanup runs now instead of waiting for the
        // pass.
        maintenanceScheduled = false;
        if (session != null) state.fail(session, "ui_schedule_failed");
        cleanupTerminals();
        Log.w(TAG, "Native input release requires a running UI looper");
    }

    private void maintain() {
        // Checks run in priority order: Activity gone, lease expired, opening timed out; only when
        // all pass is readiness retried for the current binding.
        NativeInputSessionState.Session session = state.activeSession();
        if (session != null) {
            if (activity.isDestroyed() || activity.isFinishing()) {
                failOnUiThread(session, "activity_unavailable", null);
            } else if (state.isExpired(session)) {
                failOnUiThread(session, "lease_expired", null);
            } else if (state.openingTimedOut(session)) {
                failOnUiThread(session, "opening_timeout", null);
            } else if (current != null && current.session == session) {
                tryReady(current);
            }
        }
        cleanupTerminals();
    }

    private void removeListeners(Binding binding) {
        // Each removal is tried on its own and the exception is thrown only after all of them have
        // run. The failure hook is replaced with a reporter, not cleared, because BackEditText
        // rethrows exceptions when it has no hook.
        Panel panel = binding.panel;
        boolean clean = true;
        if (panel.edit != null) {
            if (binding.watcher != null) clean &= cleanupStep(() ->
                    panel.edit.removeTextChangedListener(binding.watcher));
            panel.edit.back = null;
            panel.edit.windowFocused = null;
            panel.edit.failure = error -> report("detached_edit_callback", error);
            clean &= cleanupStep(() -> panel.edit.setOnEditorActionListener(null));
        }
        if (panel.root != null) {
            if (binding.layout != null) clean &= cleanupStep(() -> {
                // Removing from a dead ViewTreeObserver throws, so removal only happens while the
                // observer is alive.
                if (panel.root.getViewTreeObserver().isAlive()) {
                    panel.root.getViewTreeObserver().removeOnGlobalLayoutListener(binding.layout);
                }
            });
            // The non-short-circuit & makes both removals run even if the first one fails.
            clean &= cleanupStep(() -> panel.root.setOnApplyWindowInsetsListener(null))
                    & cleanupStep(() -> panel.root.setOnClickListener(null));
        }
        if (panel.button != null) clean &= cleanupStep(() -> panel.button.setOnClickListener(null));
        if (panel.dialog != null) {
            clean &= cleanupStep(() -> panel.dialog.setOnCancelListener(null))
                    & cleanupStep(() -> panel.dialog.setOnDismissListener(null));
        }
        if (!clean) throw new IllegalStateException("Input listener cleanup failed");
    }

    private boolean cleanupStep(Runnable action) {
        try {
            action.run();
            return true;
        } catch (RuntimeException | LinkageError e) {
            report("listener_cleanup", e);
            return false;
        }
    }

    private static void report(String operation, Throwable error) {
        // Only the exception's class name is logged, not its message.
        Log.w(TAG, "Native input " + operation + ": " + error.getClass().getSimpleName());
    }

    private static int inputType(NativeInputOptions options) {
        // Unknown input types fall back to plain text.
        int type = switch (options.inputType) {
            case "number" -> InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED;
            case "decimal" -> InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case "phone" -> InputType.TYPE_CLASS_PHONE;
            case "email" -> InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "url" -> InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_URI;
            case "password" -> InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default -> InputType.TYPE_CLASS_TEXT;
        };
        // The multi-line flag is added only for the text class, so "email" becomes text, email
        // variation and multi-line, while number and phone keyboards stay unchanged.
        if (options.multiple && (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        return type;
    }

    private static int imeAction(String confirmType) {
        return switch (confirmType) {
            case "send" -> EditorInfo.IME_ACTION_SEND;
            case "next" -> EditorInfo.IME_ACTION_NEXT;
            case "search" -> EditorInfo.IME_ACTION_SEARCH;
            case "go" -> EditorInfo.IME_ACTION_GO;
            // Unknown confirm types fall back to the done action.
            default -> EditorInfo.IME_ACTION_DONE;
        };
    }

    private static String buttonTitle(String confirmType) {
        return switch (confirmType) {
            case "send" -> "发送";
            case "next" -> "下一项";
            case "search" -> "搜索";
            case "go" -> "前往";
            // Labels follow the same confirm types as imeAction, with the same default for unknown
            // values.
            default -> "完成";
        };
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding; dp(8) at density 2.0 gives 16.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Created once per show: panel, session, request and acceptedAt never change, while the
     * mutable fields are touched only on the UI thread.
     */
    private static final class Binding {
        final Panel panel;
        final NativeInputSessionState.Session session;
        final long request;
        final long acceptedAt;
        /**
         * Kept so removeListeners can detach exactly these listeners when the panel is reused or
         * released.
         */
        TextWatcher watcher;
        ViewTreeObserver.OnGlobalLayoutListener layout;
        boolean suppressInput;
        boolean imeVisible;
        boolean imeWasVisible;

        Binding(Panel panel, NativeInputSessionState.Session session, long request,
                long acceptedAt) {
            this.panel = panel;
            this.session = session;
            this.request = request;
            this.acceptedAt = acceptedAt;
        }
    }

    private interface BackHandler { boolean onBack(KeyEvent event); }
    private interface EditFailure { void onFailure(Throwable error); }
    private interface BooleanAction { boolean run(); }

    /**
     * An EditText that lets the controller see back presses before the IME and window-focus gains;
     * exceptions inside either override go to failure, or are rethrown when no failure hook is
     * set.
     */
    private static final class BackEditText extends EditText {
        BackHandler back;
        EditFailure failure;
        Runnable windowFocused;

        BackEditText(Context context) { super(context); }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            try {
                // A true result from the back handler consumes the key; otherwise normal pre-IME
                // handling runs.
                if (keyCode == KeyEvent.KEYCODE_BACK && back != null && back.onBack(event)) {
                    return true;
                }
                return super.onKeyPreIme(keyCode, event);
            } catch (RuntimeException | LinkageError e) {
                if (failure == null) throw e;
                failure.onFailure(e);
                return true;
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            try {
                super.onWindowFocusChanged(hasWindowFocus);
                if (hasWindowFocus && windowFocused != null) windowFocused.run();
            } catch (RuntimeException | LinkageError e) {
                if (failure == null) throw e;
                failure.onFailure(e);
            }
        }
    }

    /**
     * One dialog and its views, plus the callbacks NativeInputCleanup uses to release them.
     * ownedWindow and ownedDecor hold the first window and decor seen, and later checks refuse any
     * other.
     */
    private final class Panel implements NativeInputCleanup.Resource, NativeInputCleanup.OwnedWindow {
        Dialog dialog;
        FrameLayout root;
        BackEditText edit;
        Button button;
        Binding binding;
        Window ownedWindow;
        View ownedDecor;

        void create() {
            dialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar);
            root = new FrameLayout(activity);
            edit = new BackEditText(activity);
            button = new Button(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Back and taps outside the dialog window cancel it, which listen treats as an
            // unconfirmed finish.
            dialog.setCanceledOnTouchOutside(true);
            root.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout panel = new LinearLayout(activity);
            panel.setOrientation(LinearLayout.HORIZONTAL);
            panel.setGravity(Gravity.CENTER_VERTICAL);
            panel.setPadding(dp(8), dp(8), dp(8), dp(8));
            panel.setBackgroundColor(Color.rgb(244, 244, 244));
            // Clickable so taps on the input bar itself are consumed here and not passed on to
            // root's click listener, which cancels the input.
            panel.setClickable(true);
            edit.setTextColor(Color.BLACK);
            edit.setTextSize(18);
            edit.setMinHeight(dp(48));
            edit.setPadding(dp(8), dp(6), dp(8), dp(6));
            GradientDrawable editBackground = new GradientDrawable();
            editBackground.setColor(Color.WHITE);
            editBackground.setCornerRadius(dp(6));
            edit.setBackground(editBackground);
            panel.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            button.setMinHeight(dp(48));
            button.setMinWidth(dp(64));
            panel.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(panel, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window == null) throw new IllegalStateException("Missing input dialog window");
            // The dialog's window and decor are recorded right after setContentView, before
            // anything else can swap them.
            rememberOwnDecor();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Clearing NOT_FOCUSABLE and ALT_FOCUSABLE_IM lets the dialog window take focus and
            // talk to the IME.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // API 30 and above use ADJUST_NOTHING because the insets listener pads for the
            // keyboard itself; older versions use ADJUST_RESIZE so the visible frame shrinks,
            // which the global-layout check measures.
            window.setSoftInputMode((Build.VERSION.SDK_INT >= 30
                    ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            // With decor fitting turned off, system bar and keyboard insets reach root's listener
            // instead of being applied by the decor.
            if (Build.VERSION.SDK_INT >= 30) window.setDecorFitsSystemWindows(false);
        }

        @Override
        public void detachListeners() {
            Binding bound = binding;
            if (bound != null) removeListeners(bound);
        }

        @Override
        public void hideKeyboard() {
            if (edit == null) return;
            InputMethodManager manager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }

        @Override
        public void dismissWindow() {
            if (NativeInputCleanup.dismissWithFallback(this,
                    error -> report("window_release", error))) {
                throw new IllegalStateException("Input window release encountered a recoverable failure");
            }
        }

        @Override
        public void dismissNormally() {
            rememberOwnDecor();
            if (dialog != null) dialog.dismiss();
        }

        // Records the dialog's own window and decor, refusing anything that belongs to the Activity.
        private void rememberOwnDecor() {
            Dialog currentDialog = dialog;
            if (currentDialog == null) return;
            Window candidate = currentDialog.getWindow();
            if (candidate == null) return;
            Window activityWindow = activity.getWindow();
            if (candidate == activityWindow
                    || (ownedWindow != null && ownedWindow != candidate)) {
                throw new IllegalStateException("Refusing an unexpected input window owner");
            }
            View decor = candidate.peekDecorView();
            if (decor != null && activityWindow != null && decor == activityWindow.peekDecorView()) {
                throw new IllegalStateException("Refusing the Activity decor");
            }
            if (ownedDecor != null && decor != null && ownedDecor != decor) {
                throw new IllegalStateException("Input dialog decor unexpectedly changed");
            }
            ownedWindow = candidate;
            if (decor != null) ownedDecor = decor;
        }

        @Override
        public boolean isOwnDecorAttached() {
            rememberOwnDecor();
            return ownedDecor != null && ownedDecor.isAttachedToWindow();
        }

        @Override
        public void removeOwnDecorImmediately() {
            rememberOwnDecor();
            // Only an attached decor is removed, and only after checking again that neither the
            // window nor the decor belongs to the Activity.
            if (ownedWindow == null || ownedDecor == null || !ownedDecor.isAttachedToWindow()) return;
            Window activityWindow = activity.getWindow();
            if (ownedWindow == activityWindow || (activityWindow != null
                    && ownedDecor == activityWindow.peekDecorView())) {
                throw new IllegalStateException("Refusing to remove the Activity window");
            }
            WindowManager manager = ownedWindow.getWindowManager();
            if (manager == null) throw new IllegalStateException("Missing input WindowManager");
            manager.removeViewImmediate(ownedDecor);
        }

        @Override
        public boolean isReleased() {
            // A panel never built counts as released; otherwise decor detachment decides, with
            // isShowing used only when no decor was ever recorded.
            if (dialog == null) return true;
            rememberOwnDecor();
            return ownedDecor != null
                    ? !ownedDecor.isAttachedToWindow()
                    : !dialog.isShowing();
        }
    }

}
