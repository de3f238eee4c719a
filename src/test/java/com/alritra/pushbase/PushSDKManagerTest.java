/*
 * Drives the push SDK under Robolectric against a local HTTP server whose address goes in the
 * zhxf.url.ga property. Setup initialises PushSDKManager the way the application and its first
 * activity would, then registers a callback that records each received or clicked message in a
 * shared list. Tests act through the push library, PushActivity or the notification API, then
 * check that list, shadowed Android services, and the requests the server received. Requests
 * arrive asynchronously, so report and event return null until a match exists and await polls them
 * until one is found.
 */
package com.alritra.pushbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.alritra.gamecenter.android.third.PushActivity;
import com.alritra.gamecenter.android.third.params.UpushParams;
import com.alritra.pushbase.callback.IPushMessageCallback;
import com.alritra.pushbase.manager.SDKManager;
import com.alritra.pushbase.network.ReportPushToken;
import com.alritra.pushbase.params.PushEnum;
import com.alritra.pushbase.params.PushParams;
import com.calrivik.log.manager.GASDKManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushSDKManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The callback set in start writes to this list and the assertions read it; a
     * CopyOnWriteArrayList lets a read and a write happen on different threads without locking.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // The property points at this test's server before any SDK call below, and event looks for
        // analytics posts on it under /ga/track.
        System.setProperty("zhxf.url.ga", server.url());
        // The server's port differs for each test, so the instance kept for app 20606 is dropped
        // before the SDK is used again.
        GASDKManager.getInstance().getGasdkContainer().remove("20606"); // analytics of this test's app and server
        PushInterface push = PushSDKManager.getInstance();
        push.applicationCreate(app); // as OfficialApplication does
        // The package's launch intent builds the start activity, and later tests compare opened
        // activities against its component.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity startActivity = Robolectric.buildActivity(Activity.class, launch).create().get();
        // These ids come back in the token report: projectId and productId both read 20606, and
        // clientId and cloudId are echoed as given.
        push.init(startActivity, new PushParams.Builder().withPush(PushEnum.UPUSH).withChannelParams(new UpushParams())
                .withProjectId("20606").withGameId("20606").withAppId("20606").withClientId("YOUR_CLIENT_ID").withCloudId("172").build());
        // Each entry is "receive" or "click", then the channel, then the message text, which is
        // the form the tests assert against; completion is not recorded.
        push.setMessageHanlder(new IPushMessageCallback() {
            @Override
            public void onMessageReceive(PushEnum channel, String message) {
                messages.add("receive " + channel + " " + message);
            }

            @Override
            public void onMessageClick(PushEnum channel, String message) {
                messages.add("click " + channel + " " + message);
            }

            @Override
            public void onMessageComplete(PushEnum channel) {
            }
        });
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void registrationTokenIsReportedForTheUser() {
        // The zone id must reach the server unchanged, so the '+' has to survive form encoding
        // rather than decode as a space.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+8")); // a value with a '+' in the form
        // Setting the user id leads to a token report that carries the userId param; await polls
        // until the server has one for 1001.
        PushSDKManager.getInstance().setUserId("1001");
        StandInServer.Request report = await(() -> report("1001"));
        assertEquals("Etc/GMT+8", report.param("timeZone"));
        assertEquals("upush", report.param("type"));
        assertTrue(report.param("token").length() >= 32);
        assertEquals("YOUR_UMENG_APPKEY", report.param("uPushAppKey"));
        assertEquals("20606", report.param("projectId"));
        assertEquals("20606", report.param("productId"));
        assertEquals("YOUR_CLIENT_ID", report.param("clientId"));
        assertEquals("172", report.param("cloudId"));
        assertEquals("Android", report.param("osName"));
        assertEquals(app.getPackageName(), report.param("package"));
        // The report's session id must match the one SDKManager keeps in pushSessionId.
        assertEquals(SDKManager.pushSessionId, report.param("sdk_session_id"));
        JsonObject success = await(() -> event("client_push_token_success"));
        // The success analytics event must carry the same token that the report sent.
        assertEquals(report.param("token"), success.getAsJsonObject("properties").get("proj_push_channel_token").getAsString());
    }

    @Test
    public void messageReachesTheGameAsReceivedAndClicked() {
        UMessage msg = new UMessage();
        msg.msg_id = "m1";
        msg.title = "Energy full";
        msg.text = "Come back";
        // Only the extra map reaches the game, serialised as JSON, so the callback text is
        // {"level":"7"} and the title and text are left out.
        msg.extra = Map.of("level", "7");
        PushAgent.getInstance(app).deliver(msg);
        // Before the click, delivery alone has produced exactly one entry.
        assertEquals(List.of("receive UPUSH {\"level\":\"7\"}"), messages);
        PushAgent.getInstance(app).click(msg);
        assertEquals("click UPUSH {\"level\":\"7\"}", messages.get(1));
        // A click also starts the app's launch activity.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
        // The extra key level shows up in analytics with the proj_ prefix, proj_level.
        assertEquals("7", await(() -> event("push_receive")).getAsJsonObject("properties").get("proj_level").getAsString());
        assertEquals("upush", await(() -> event("push_click")).getAsJsonObject("properties").get("proj_push_type").getAsString());
    }

    @Test
    public void pushActivityOpensTheAppWithTheMessage() {
        String body = "{\"msg_id\":\"m2\",\"extra\":{\"gift\":\"42\"}}";
        // PushActivity receives the message in the body extra, starts the launch activity and
        // finishes itself.
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, new Intent(app, PushActivity.class).putExtra("body", body)).create().get();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
        assertTrue(activity.isFinishing());
        // Nothing has reached the game yet; the click is handed over only once the opened start
        // activity is created.
        assertTrue(messages.isEmpty());
        Robolectric.buildActivity(Activity.class, opened).create(); // the start activity comes up
        // Unlike a message clicked through the push library, this path passes the whole body, not
        // only its extra.
        assertEquals(List.of("click UPUSH " + body), messages);
    }

    @Test
    public void localNotificationIsShownAtItsTimeOrCancelled() throws Exception {
        PushInterface push = PushSDKManager.getInstance();
        // scheduleNotification takes JSON with title, an optional content and triggerAt in epoch
        // milliseconds, and returns the id as a string that parses to an int.
        String first = push.scheduleNotification("{\"title\":\"Energy full\",\"content\":\"Come back\",\"triggerAt\":" + (System.currentTimeMillis() + 60_000) + "}");
        String second = push.scheduleNotification("{\"title\":\"Gift\",\"triggerAt\":" + (System.currentTimeMillis() + 120_000) + "}");
        // Without triggerAt the call returns null, and the list below still holds two entries.
        assertEquals(null, push.scheduleNotification("{\"title\":\"no time\"}"));
        assertEquals(2, new JSONArray(push.getAllScheduledNotifications()).length());
        // Cancelling the second by id leaves one alarm, the first.
        push.cancelNotificationById(Integer.parseInt(second));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Sending the alarm's PendingIntent and idling the main looper runs the delivery, which
        // posts a notification under the first id with its title.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Integer.parseInt(first));
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
        // A notification that has been shown leaves the scheduled list.
        assertEquals("[]", push.getAllScheduledNotifications());
        push.scheduleNotification("{\"title\":\"Later\",\"triggerAt\":" + (System.currentTimeMillis() + 60_000) + "}");
        // cancelAllNotifications clears both the list and every pending alarm.
        push.cancelAllNotifications();
        assertEquals("[]", push.getAllScheduledNotifications());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void tokenReportFailsOnTheServersAnswer() {
        // An empty token with no extra params gets an error from the server, and its message
        // "missing token" ends up in the fail event's proj_push_token_errmsg.
        ReportPushToken.getIns().reportToken("", PushEnum.UPUSH, Map.of());
        JsonObject fail = await(() -> event("client_push_token_fail"));
        assertEquals("missing token", fail.getAsJsonObject("properties").get("proj_push_token_errmsg").getAsString());
    }

    /**
     * Returns the first token report posted for this user id, or null while none has arrived, so
     * it can serve as an await probe.
     */
    private StandInServer.Request report(String userId) {
        for (StandInServer.Request request : server.received()) {
            if (request.path.equals("/api/push/ga/report_data.json") && userId.equals(request.param("userId"))) return request;
        }
        return null;
    }

    /** An analytics event of the push SDK as the collector got it. */
    private JsonObject event(String name) {
        for (StandInServer.Request request : server.received()) {
            if (!request.path.equals("/ga/track")) continue;
            // Each analytics post body is a JSON array of events, and the first event with this
            // name in any post is returned.
            for (JsonElement e : JsonParser.parseString(request.body).getAsJsonArray()) {
                if (name.equals(e.getAsJsonObject().get("event").getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Polls the probe every 20 ms for up to 20 seconds and returns its first non-null value; it
     * never runs the main looper, so it only works for work done off it.
     */
    private static <T> T await(Supplier<T> probe) {
        long end = System.currentTimeMillis() + 20_000;
        for (T value; ; ) {
            // The loop variable is assigned inside the condition, so each round calls the probe
            // exactly once.
            if ((value = probe.get()) != null) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
