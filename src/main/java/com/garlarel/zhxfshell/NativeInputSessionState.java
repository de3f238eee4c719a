/*
 * Tracks native input sessions, with at most one active session plus an insertion-ordered history
 * of the 16 most recently begun ones, so that closed sessions can still be polled. State changes
 * happen under this object's lock, and events built under the lock go to the EventSink only after
 * it is released, and only while the session is still the latest begun one. Sessions go from
 * opening to ready, then to closed or error. A lease, which getState can renew, and an opening
 * timeout bound how long a session stays active. Sink exceptions are passed to the FailureSink and
 * otherwise swallowed.
 */
package com.garlarel.zhxfshell;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Session lifecycle and state cache for native input sessions. */
final class NativeInputSessionState {
    /**
     * This is how long a session may sit in opening before claimShow and markReady refuse it.
     */
    static final long OPEN_TIMEOUT_MS = 2000;
    private static final int HISTORY_LIMIT = 16;

    /**
     * The revision rises by one with each event built for that session.
     */
    interface EventSink {
        void onEvent(String sessionId, String type, String value, long revision);
    }

    interface FailureSink {
        void onFailure(Throwable failure);
    }

    interface Clock {
        long now();
    }

    static final class Session {
        final NativeInputOptions options;
        final long openedAt;
        long leaseUntil;
        String value;
        String status = "opening";
        String reason = "";
        long revision;
        /**
         * getState reports this flag; once a session that is no longer active is released, fail
         * ignores it.
         */
        boolean released;
        /**
         * This lets claimShow grant the launch just once per session.
         */
        boolean launchPending = true;

        Session(NativeInputOptions options, long openedAt) {
            this.options = options;
            this.value = options.defaultValue;
            this.openedAt = openedAt;
            // The lease starts at open time, so a session opened at 1000 is leased until 6000.
            this.leaseUntil = openedAt + NativeInputHost.LEASE_MS;
        }
    }

    private static final class Event {
        final Session session;
        final String type;
        final String value;
        final long revision;

        /**
         * The value is captured and the session revision bumped at construction, so each event
         * keeps its own increasing revision even if it is emitted later; callers build events
         * while holding the lock.
         */
        Event(Session session, String type) {
            this.session = session;
            this.type = type;
            this.value = session.value;
            this.revision = ++session.revision;
        }
    }

    private final EventSink sink;
    private final Clock clock;
    private final FailureSink failures;
    /**
     * Insertion order makes the first key the oldest entry, which is the one evicted.
     */
    private final Map<String, Session> history = new LinkedHashMap<>();
    private Session active;
    /**
     * close clears this field, so any event still in flight for the old session is dropped by
     * emit.
     */
    private Session latest;

    NativeInputSessionState(EventSink sink) {
        // Milliseconds derived from nanoTime are monotonic and do not jump when the wall clock
        // changes.
        this(sink, () -> System.nanoTime() / 1_000_000L);
    }

    NativeInputSessionState(EventSink sink, Clock clock) {
        this(sink, clock, error -> {});
    }

    NativeInputSessionState(EventSink sink, Clock clock, FailureSink failures) {
        this.sink = sink;
        this.clock = clock;
        this.failures = failures;
    }

    synchronized Session begin(NativeInputOptions options) {
        Session previous = active;
        if (previous != null) {
            // The replaced session is closed silently, with no event.
            previous.status = "closed";
            previous.reason = "replaced";
        }
        active = new Session(options, clock.now());
        latest = active;
        // LinkedHashMap keeps the old position when put reuses a key, so removing it first moves a
        // reused id to the newest end.
        history.remove(options.sessionId);
        history.put(options.sessionId, active);
        // When a 17th session begins, the earliest remaining entry is evicted.
        while (history.size() > HISTORY_LIMIT) {
            history.remove(history.keySet().iterator().next());
        }
        return active;
    }

    /**
     * A session counts as active only if it is the current active instance and still in opening or
     * ready.
     */
    synchronized boolean isActive(Session session) {
        return session != null && active == session &&
                ("opening".equals(session.status) || "ready".equals(session.status));
    }

    /** Atomically consume the single pending launch for an opening session. */
    boolean claimShow(Session session) {
        // All checks and the flag change sit under one lock, so two concurrent callers cannot both
        // claim the launch; the nested synchronized calls re-enter the same lock.
        synchronized (this) {
            if (!isOpening(session)) return false;
            if (!session.launchPending || isExpired(session)) return false;
            if (openingTimedOut(session)) return false;
            session.launchPending = false;
            return true;
        }
    }

    synchronized Session activeSession() {
        return active;
    }

    synchronized Session find(String sessionId) {
        return history.get(sessionId);
    }

    synchronized String value(Session session) {
        return session.value;
    }

    synchronized boolean isOpening(Session session) {
        return isActive(session) && "opening".equals(session.status);
    }

    synchronized boolean wasReplaced(Session session) {
        return session != null && "closed".equals(session.status) &&
                "replaced".equals(session.reason);
    }

    synchronized boolean isExpired(Session session) {
        return isActive(session) && clock.now() >= session.leaseUntil;
    }

    synchronized boolean openingTimedOut(Session session) {
        return isOpening(session) && clock.now() - session.openedAt >= OPEN_TIMEOUT_MS;
    }

    /**
     * This returns the milliseconds to the nearer of lease expiry and, while opening, the open
     * timeout. For example, opened at 1000 with the lease to 6000 and now at 1500 gives min(4500,
     * 1500) = 1500. The result is at least 1, and 250 for an inactive session.
     */
    long untilNextDeadline(Session session) {
        synchronized (this) {
            if (!isActive(session)) return 250;
            long now = clock.now();
            long leaseRemaining = session.leaseUntil - now;
            long nextDeadline = isOpening(session)
                    ? Math.min(leaseRemaining, session.openedAt + OPEN_TIMEOUT_MS - now)
                    : leaseRemaining;
            return Math.max(1, nextDeadline);
        }
    }

    synchronized void markOwned(Session session) {
        session.released = false;
    }

    synchronized void markReleased(Session session) {
        session.released = true;
    }

    synchronized void releaseTerminals() {
        // Every closed or errored session in the history is marked released.
        for (Session session : history.values()) if (!isActive(session)) session.released = true;
    }

    void markReady(Session session) {
        Event event;
        synchronized (this) {
            // A session that has expired or timed out while opening stays in opening and emits
            // nothing.
            if (!isOpening(session) || isExpired(session) || openingTimedOut(session)) return;
            session.status = "ready";
            event = new Event(session, "ready");
        }
        emit(event);
    }

    void input(Session session, String value) {
        Event event;
        synchronized (this) {
            if (!isActive(session)) return;
            String limited = NativeInputOptions.limit(value, session.options.maxLength);
            // The comparison uses the clipped value, so input that clips to the current value
            // emits no event and leaves the revision unchanged.
            if (session.value.equals(limited)) return;
            session.value = limited;
            event = new Event(session, "input");
        }
        emit(event);
    }

    /**
     * This stores the value without an event, and only for an active session.
     */
    synchronized void update(Session session, String value) {
        if (isActive(session)) capture(session, value);
    }

    /** Stores the limited value on any session, active or not, without emitting an event. */
    synchronized void capture(Session session, String value) {
        if (session != null) {
            session.value = NativeInputOptions.limit(value, session.options.maxLength);
        }
    }

    void confirm(Session session) {
        Event event;
        synchronized (this) {
            if (!isActive(session)) return;
            event = new Event(session, "confirm");
        }
        emit(event);
        // With confirmHold the session stays open after confirm; otherwise complete runs and
        // re-checks isActive, emitting a second event.
        if (!session.options.confirmHold) {
            complete(session);
        }
    }

    void complete(Session session) {
        Event event;
        synchronized (this) {
            if (!isActive(session)) return;
            session.status = "closed";
            session.reason = "complete";
            active = null;
            event = new Event(session, "complete");
        }
        emit(event);
    }

    void fail(Session session, String reason) {
        Event event;
        synchronized (this) {
            // Error is sticky. A closed session that has not been released can still be switched
            // to error.
            if (session == null || "error".equals(session.status)) return;
            if (!isActive(session) && session.released) return;
            session.status = "error";
            session.reason = reason;
            // active is cleared only when it is this session, so failing an older one leaves the
            // current session alone.
            if (active == session) active = null;
            event = new Event(session, "error");
        }
        emit(event);
    }

    /**
     * This returns true once the lease has passed and hands the session to fail with reason
     * lease_expired.
     */
    boolean expire(Session session) {
        synchronized (this) {
            if (!isExpired(session)) return false;
        }
        fail(session, "lease_expired");
        return true;
    }

    /**
     * Cancelling emits no event, and clearing latest also stops events already built on other
     * threads from reaching the sink.
     */
    synchronized void close() {
        Session session = active;
        if (session != null) {
            session.status = "closed";
            session.reason = "cancelled";
            active = null;
        }
        latest = null;
    }

    String getState(String sessionId, boolean renew) {
        String value;
        String status;
        String reason;
        long revision;
        boolean released;
        synchronized (this) {
            Session session = history.get(sessionId);
            // An unknown id reads as closed and released, with an empty value and revision 0.
            if (session == null) {
                value = "";
                status = "closed";
                reason = "";
                revision = 0;
                released = true;
            } else {
                long now = clock.now();
                // Renewal only extends a lease that has not yet run out, so an expired session
                // cannot be revived by polling.
                if (renew && isActive(session) && now < session.leaseUntil) {
                    session.leaseUntil = now + NativeInputHost.LEASE_MS;
                }
                value = session.value;
                status = session.status;
                reason = session.reason;
                revision = session.revision;
                released = session.released;
            }
        }
        // The JSON is built by hand, with JSONObject.quote escaping each string; reason is omitted
        // when empty, and a null id is reported as an empty string.
        return "{\"sessionId\":" + JSONObject.quote(sessionId == null ? "" : sessionId) +
                ",\"state\":" + JSONObject.quote(status) +
                ",\"value\":" + JSONObject.quote(value) + ",\"revision\":" + revision +
                ",\"released\":" + released +
                (reason.isEmpty() ? "" : ",\"reason\":" + JSONObject.quote(reason)) + "}";
    }

    private void emit(Event event) {
        synchronized (this) {
            if (latest != event.session) return;
        }
        // The sink runs without the lock held; errors other than LinkageError still propagate.
        try {
            sink.onEvent(event.session.options.sessionId, event.type, event.value, event.revision);
        } catch (RuntimeException | LinkageError error) {
            try {
                failures.onFailure(error);
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
    }
}
