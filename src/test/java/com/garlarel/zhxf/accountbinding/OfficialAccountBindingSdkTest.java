/*
 * Tests OfficialAccountBindingSdk, which takes JSON requests through request and answers each one
 * with JSON through a sink. The test wires in a fake backend that logs every call, a supplier of a
 * blocking reason, a long supplier that always gives 0, a scheduler that only collects tasks, and
 * a sink that parses replies into a list. Refused requests must carry a reason and leave the
 * backend untouched. A code request followed by a bind must reach the backend in a fixed order,
 * and a timed-out authorization must let a later bind proceed.
 */
package com.garlarel.zhxf.accountbinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfficialAccountBindingSdkTest {
    private final List<String> calls = new ArrayList<>();
    private final List<JSONObject> replies = new ArrayList<>();
    /**
     * Scheduled tasks are only stored and never run unless a test runs one itself, as the timeout
     * test does.
     */
    private final List<Runnable> timers = new ArrayList<>();
    /**
     * The user id the backend reports; setting it to "0" makes requests fail as not_logged_in.
     */
    private String owner = "1001";
    /**
     * An empty string means nothing blocks requests; any other value is returned as the refusal
     * reason.
     */
    private String blocked = "";

    private final OfficialAccountBindingSdk.Backend backend = new OfficialAccountBindingSdk.Backend() {
        // Only wechat is supported, so a bind on any other channel is refused as
        // unsupported_channel.
        public boolean supports(String channel) { return channel.equals("wechat"); }
        public String userId() { return owner; }
        // authorize records the call but never answers, which leaves a bind waiting for the
        // scheduled timeout.
        public void authorize(String channel, OfficialAccountBindingSdk.Authorization callback) { calls.add("authorize " + channel); }
        public void requestCode(String phone, String owner, OfficialAccountBindingSdk.Result callback) {
            calls.add("requestCode " + phone + " " + owner);
            // Answers at once with code "0" and echoes the phone and owner, so replies arrive
            // within the same request call.
            callback.call(0, "{\"code\":\"0\",\"mobile\":\"" + phone + "\",\"userId\":\"" + owner + "\"}");
        }
        public void checkMobile(String phone, OfficialAccountBindingSdk.Result callback) {
            calls.add("checkMobile " + phone);
            // Reports the number as not yet bound, which lets both the code request and the bind
            // go ahead.
            callback.call(0, "{\"code\":\"0\",\"isBind\":false}");
        }
        public void bindMobile(String phone, String code, OfficialAccountBindingSdk.Result callback) {
            calls.add("bindMobile " + phone + " " + code);
            callback.call(0, "{\"result\":{\"code\":\"0\",\"userId\":\"1001\"}}");
        }
        public void checkSns(Object authorization, OfficialAccountBindingSdk.Result callback) { }
        public void bindSns(Object authorization, String owner, OfficialAccountBindingSdk.Result callback) { }
        public String mobile() { return ""; }
        public String snsId() { return ""; }
        public void dispose() { }
    };

    private final OfficialAccountBindingSdk sdk = new OfficialAccountBindingSdk(backend, () -> blocked, () -> 0L,
            new OfficialAccountBindingSdk.Scheduler() {
                public void post(Runnable task, long delayMs) { timers.add(task); }
                public void remove(Runnable task) { }
            }, json -> {
                try { replies.add(new JSONObject(json)); } catch (Exception e) { throw new AssertionError(e); }
            });

    /**
     * Relies on request replying before it returns, and reads the newest entry in replies.
     */
    private JSONObject send(String json) {
        sdk.request(json);
        return replies.get(replies.size() - 1);
    }

    @Test
    public void refusesRequestsWithTheirReason() throws Exception {
        // expectedSessionEpoch 0 is refused as account_changed, while the requests below carrying
        // 1 get past that check.
        assertEquals("account_changed", send("{\"requestId\":\"r1\",\"operation\":\"requestCode\",\"expectedSessionEpoch\":0,\"phone\":\"13812345678\"}").getString("reason"));
        // A ten-digit number starting with 2 is refused as invalid_phone before the backend is
        // asked.
        assertEquals("invalid_phone", send("{\"requestId\":\"r2\",\"operation\":\"requestCode\",\"expectedSessionEpoch\":1,\"phone\":\"2381234567\"}").getString("reason"));
        // A bind with no earlier code request for this phone is refused as code_required.
        assertEquals("code_required", send("{\"requestId\":\"r3\",\"operation\":\"bindMobile\",\"expectedSessionEpoch\":1,\"phone\":\"13812345678\",\"smsCode\":\"1234\"}").getString("reason"));
        assertEquals("unsupported_channel", send("{\"requestId\":\"r4\",\"operation\":\"bindSns\",\"expectedSessionEpoch\":1,\"channel\":\"douyin\"}").getString("reason"));
        owner = "0";
        assertEquals("not_logged_in", send("{\"requestId\":\"r5\",\"operation\":\"query\"}").getString("reason"));
        blocked = "login_in_flight";
        assertEquals("login_in_flight", send("{\"requestId\":\"r6\",\"operation\":\"query\"}").getString("reason"));
        // A request without a requestId gets no reply at all, so the count stays at six.
        sdk.request("{\"operation\":\"query\"}");
        assertEquals(6, replies.size());
        // Every refusal is decided without calling the backend.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void passesACodeAndABindToItsBackend() throws Exception {
        send("{\"requestId\":\"q\",\"operation\":\"query\"}");
        // After checkMobile, the code request passes the current user as owner; with the clock at
        // 0 the cooldown reads the full 60000 ms.
        JSONObject sent = send("{\"requestId\":\"r1\",\"operation\":\"requestCode\",\"expectedSessionEpoch\":1,\"phone\":\"13812345678\"}");
        assertEquals(0, sent.getInt("code"));
        assertEquals(60000, sent.getJSONObject("state").getLong("cooldownRemainingMs"));
        // A second request inside the cooldown is refused without any backend call, since the call
        // log below has no entry for it.
        assertEquals("cooldown", send("{\"requestId\":\"r2\",\"operation\":\"requestCode\",\"expectedSessionEpoch\":1,\"phone\":\"13812345678\"}").getString("reason"));
        JSONObject bound = send("{\"requestId\":\"r3\",\"operation\":\"bindMobile\",\"expectedSessionEpoch\":1,\"phone\":\"13812345678\",\"smsCode\":\"1234\"}");
        assertEquals(0, bound.getInt("code"));
        // The label hides the middle four digits: 13812345678 becomes 138****5678.
        assertEquals("138****5678（已绑定）", bound.getJSONObject("state").getJSONObject("bindings").getJSONObject("phone").getString("label"));
        // The bind checks the mobile again before binding, so checkMobile appears twice.
        assertEquals(List.of("checkMobile 13812345678", "requestCode 13812345678 1001", "checkMobile 13812345678", "bindMobile 13812345678 1234"), calls);
    }

    @Test
    public void anAuthorizationThatNeverAnswersTimesOutAndFreesTheNextBind() throws Exception {
        send("{\"requestId\":\"q\",\"operation\":\"query\"}");
        String bind = "{\"requestId\":\"%s\",\"operation\":\"bindSns\",\"expectedSessionEpoch\":1,\"channel\":\"wechat\"}";
        sdk.request(String.format(bind, "r1"));
        // The last scheduled task is the authorization timeout, and running it answers r1 with
        // reason timeout.
        timers.get(timers.size() - 1).run();
        assertEquals("timeout", replies.get(replies.size() - 1).getString("reason"));
        // r2 is accepted and authorizes again; its reply is still pending, so there are only two
        // replies, those of q and r1.
        sdk.request(String.format(bind, "r2"));
        assertEquals(2, replies.size());
        assertEquals(List.of("authorize wechat", "authorize wechat"), calls);
    }
}
