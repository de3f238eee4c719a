/*
 * Unit tests for NativeInputOptions parsing and for NativeInputSessionState, without a page or
 * dialog. The state is built with an event sink that records each event as "type:value:revision"
 * in events, and with a clock that reads the now field. Each test moves time by assigning now,
 * then checks the return values and the recorded events.
 */
package com.garlarel.zhxfshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInputTest {
    private long now;
    /**
     * Filled by the sink in the order the state emits events; a ready event with an empty value
     * reads "ready::1".
     */
    private final List<String> events = new ArrayList<>();
    private final NativeInputSessionState state = new NativeInputSessionState(
            (id, type, value, revision) -> events.add(type + ":" + value + ":" + revision), () -> now);

    @Test
    public void optionsApplyDefaultsAndCutTheDefaultValue() {
        // The default value is "a" followed by a surrogate pair, so it is three chars long.
        // Cutting to maxLength 2 leaves just "a", which shows the cut never keeps half a pair. The
        // maxLength of 2.0 is accepted as a whole number.
        NativeInputOptions options = NativeInputOptions.parse(
                "{\"sessionId\":\"s1\",\"maxLength\":2.0,\"defaultValue\":\"a\uD83D\uDE00\",\"inputType\":\"phone\"}");
        assertEquals(2, options.maxLength);
        assertEquals("a", options.defaultValue);
        assertEquals("done", options.confirmType);
        assertEquals("phone", options.inputType);
        assertFalse(options.multiple);
    }

    @Test
    public void optionsRejectBadValues() {
        // These are, in order: null, broken JSON, no sessionId, a blank sessionId, a non-string
        // sessionId, a negative maxLength, a fractional maxLength, multiple given as a string, an
        // unknown confirmType and an unknown inputType.
        String[] bad = {null, "{", "{}", "{\"sessionId\":\"  \"}", "{\"sessionId\":5}",
                "{\"sessionId\":\"s\",\"maxLength\":-2}", "{\"sessionId\":\"s\",\"maxLength\":3.5}",
                "{\"sessionId\":\"s\",\"multiple\":\"true\"}", "{\"sessionId\":\"s\",\"confirmType\":\"enter\"}",
                "{\"sessionId\":\"s\",\"inputType\":\"date\"}"};
        for (String json : bad) {
            try {
                NativeInputOptions.parse(json);
                // fail throws an AssertionError, which the catch below does not take, so any
                // accepted input ends the test.
                fail("accepted " + json);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void sessionRevisionsRiseOnlyOnRealChanges() throws Exception {
        NativeInputSessionState.Session session = state.begin(NativeInputOptions.parse("{\"sessionId\":\"s\",\"maxLength\":3}"));
        state.markReady(session);
        // "abcd" is cut to maxLength 3, which gives input:abc:2. The following "abc" changes
        // nothing, so it emits no event and the revision stays at 2.
        state.input(session, "abcd");
        state.input(session, "abc");
        state.confirm(session);
        assertEquals(List.of("ready::1", "input:abc:2", "confirm:abc:3", "complete:abc:4"), events);
        JSONObject json = new JSONObject(state.getState("s", false));
        assertEquals("closed", json.getString("state"));
        assertEquals("complete", json.getString("reason"));
        assertEquals("closed", new JSONObject(state.getState("unknown", false)).getString("state"));
    }

    @Test
    public void leaseRenewsOnlyBeforeItLapses() {
        NativeInputSessionState.Session session = state.begin(NativeInputOptions.parse("{\"sessionId\":\"s\"}"));
        now = 1000;
        assertEquals(1000, state.untilNextDeadline(session));
        state.markReady(session);
        // Renewing at LEASE_MS-1, just before the lease lapses, pushes the deadline on, so the
        // session is still live at LEASE_MS+10. At 2*LEASE_MS+10 it has expired.
        now = NativeInputHost.LEASE_MS - 1;
        state.getState("s", true);
        now = NativeInputHost.LEASE_MS + 10;
        assertFalse(state.isExpired(session));
        now += NativeInputHost.LEASE_MS;
        assertTrue(state.expire(session));
        state.getState("s", true);
        assertTrue(events.get(events.size() - 1).startsWith("error:"));
    }

    @Test
    public void openingTimesOutAndReplacedSessionsCloseSilently() {
        NativeInputSessionState.Session first = state.begin(NativeInputOptions.parse("{\"sessionId\":\"a\"}"));
        now = NativeInputSessionState.OPEN_TIMEOUT_MS;
        // At OPEN_TIMEOUT_MS after begin, the first session may no longer show.
        assertFalse(state.claimShow(first));
        state.markReady(first);
        NativeInputSessionState.Session second = state.begin(NativeInputOptions.parse("{\"sessionId\":\"b\"}"));
        assertTrue(state.wasReplaced(first));
        assertTrue(state.claimShow(second));
        assertFalse(state.claimShow(second));
        // The timed-out open, the late markReady and the replacement of "a" all emit nothing.
        assertTrue(events.isEmpty());
    }
}
