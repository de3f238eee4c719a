/*
 * Tests the analytics SDK built by GASDKFactory, one IGASDK per project id so that tests do not
 * see each other's events. A tracked event is stored in a database reached through a content
 * provider, and is then uploaded to the local server, whose events CollectorRoutes gathers. Tests
 * check upload and removal from storage, property prefixing and event types, waiting for device
 * ids after privacy consent, and the size limit of the cache. stored reads the database rows
 * oldest first, and awaitEvent polls the collected events by project and event name.
 */
package com.calrivik.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.alritra.component.oaid.Oaid;
import com.alritra.component.oaid.OaidGetterManager;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.data.DbParams;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.logapi.IGASDK;
import com.calrivik.log.observer.IDObservable;
import com.calrivik.log.utils.SPUtils;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CollectorRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GASDKAPITest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startCollector() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopCollector() {
        server.close();
        // Clears the OAID getter that the consent test installs, so later tests do not inherit its
        // fake.
        OaidGetterManager.getInstance().setOaidGetter(null);
    }

    /** As the shell's initGa makes it; each test has its own project. */
    private IGASDK ga(String projectId) {
        // CollectorRoutes.events() is shared by all tests, so a separate project id, matched by
        // received, keeps their events apart.
        return GASDKFactory.createGASDK(new GAConfiguration.Builder().withContext(app).withBaseUrl(BaseUrl.INTERNAL)
                .withProjectId(projectId).withClientId("client-" + projectId).withGameId("20606").build());
    }

    @Test
    public void trackedEventReachesTheCollectorAndLeavesTheDatabase() {
        IGASDK ga = ga("job");
        ga.setUserId("1001");
        ga.track("level_up", ParamsBuilder.newInstance().append(Collections.singletonMap("level", "3")));
        JsonObject event = awaitEvent("job", "level_up");
        assertEquals("1001", event.get("user_id").getAsString());
        assertEquals("3", event.getAsJsonObject("properties").get("proj_level").getAsString());
        // Once the upload has succeeded, the event's row is gone from the database.
        await(() -> stored().isEmpty());
    }

    @Test
    public void eventTypeAndProjPrefix() {
        IGASDK ga = ga("rules");
        // Keys without an sdk_, bi_ or proj_ prefix get proj_ prepended, so level becomes
        // proj_level, while sdk_a, bi_b and proj_c stay as given.
        ga.track("plain", ParamsBuilder.newInstance().append("level", "3").append("sdk_a", "1").append("bi_b", "2").append("proj_c", "4"));
        // EventType.PAY sends the event as type "pay"; track without a type gives "track".
        ga.track(EventType.PAY, "paid", ParamsBuilder.newInstance().append("amount", "6"));
        JsonObject plain = awaitEvent("rules", "plain");
        JsonObject paid = awaitEvent("rules", "paid");
        assertEquals("track", plain.get("type").getAsString());
        assertEquals("pay", paid.get("type").getAsString());
        JsonObject properties = plain.getAsJsonObject("properties");
        assertEquals("3", properties.get("proj_level").getAsString());
        assertFalse(properties.has("level"));
        assertEquals("1", properties.get("sdk_a").getAsString());
        assertEquals("2", properties.get("bi_b").getAsString());
        assertEquals("4", properties.get("proj_c").getAsString());
        assertEquals("rules", properties.get("proj_project_id").getAsString());
        assertEquals("6", paid.getAsJsonObject("properties").get("proj_amount").getAsString());
    }

    @Test
    public void afterPrivacyConsentEventsWaitForTheDeviceId() {
        List<Oaid.AppIdsUpdater> oaidLookups = new CopyOnWriteArrayList<>();
        // The fake getter keeps each callback without answering, so the SDK is left waiting for
        // the OAID.
        OaidGetterManager.getInstance().setOaidGetter((context, callback) -> oaidLookups.add(callback));
        new SPUtils<String>(app).put("acceptPrivacy", "true"); // consent given in an earlier run
        // The observer count before the SDK exists lets the wait detect that the new SDK has
        // registered with IDObservable.
        int waiting = IDObservable.getInstance().countObservers();
        IGASDK ga = ga("consent");
        ga.track("after_consent", ParamsBuilder.newInstance());
        // The SDK now waits for the ids, and the event is neither stored nor sent.
        await(() -> IDObservable.getInstance().countObservers() > waiting && !oaidLookups.isEmpty());
        assertTrue(stored().isEmpty());

        // Answering every pending lookup releases the event, which carries IDObservable's device
        // id and the oaid just given.
        for (Oaid.AppIdsUpdater lookup : oaidLookups) lookup.onIdsAvalid(true, "oaid-1", "vaid-1", "aaid-1", "");
        JsonObject event = awaitEvent("consent", "after_consent");
        assertEquals(IDObservable.getInstance().getGA_DVID(), event.get("device_id").getAsString());
        assertFalse(event.get("device_id").getAsString().contains("default"));
        assertEquals("oaid-1", event.getAsJsonObject("properties").get("oaid").getAsString());
        assertEquals("true", event.getAsJsonObject("properties").get("sdk_accept_privacy").getAsString());
    }

    @Test
    public void cacheKeepsTheNewestEventsWithinItsLimit() {
        server.close(); // the collector is away, so the events stay stored
        IGASDK ga = ga("cache");
        // With the item limit set to 1024, the byte cap is what gets reached: 32L << 20 is
        // 33,554,432 bytes.
        ga.setMaxCacheLogItems(1024);
        assertEquals(32L << 20, ga.getMaxCacheSize());
        // Each event carries a blob of 1 << 20 = 1,048,576 characters, so forty events are about
        // 40 MiB, which exceeds the 32 MiB cap and forces the oldest out.
        String blob = "x".repeat(1 << 20);
        for (int i = 0; i < 40; i++) ga.track("cache_" + i, ParamsBuilder.newInstance().append("blob", blob));
        // Waits until the newest event is the last stored row, meaning all forty tracks have been
        // handled.
        await(() -> { List<String> s = stored(); return !s.isEmpty() && s.get(s.size() - 1).contains("\"cache_39\""); });
        List<String> stored = stored();
        long bytes = 0;
        for (String event : stored) bytes += event.getBytes(StandardCharsets.UTF_8).length;
        assertTrue(bytes <= 32L << 20);
        // About thirty events of roughly 1 MiB fit under the cap, and the first one tracked must
        // be gone.
        assertTrue(stored.size() >= 30);
        assertFalse(stored.get(0).contains("\"cache_0\""));
    }

    private List<String> stored() {
        List<String> events = new ArrayList<>();
        // Sorting by _id ascending returns rows in insertion order, oldest first.
        try (Cursor c = app.getContentResolver().query(DbParams.getInstance(app.getPackageName()).getEventUri(),
                new String[]{DbParams.KEY_DATA}, null, null, "_id ASC")) {
            while (c.moveToNext()) events.add(c.getString(0));
        }
        return events;
    }

    private static JsonObject received(String projectId, String event) {
        for (JsonObject e : CollectorRoutes.events()) {
            if (e.get("project_id").getAsString().equals(projectId) && e.get("event").getAsString().equals(event)) return e;
        }
        return null;
    }

    private static JsonObject awaitEvent(String projectId, String event) {
        await(() -> received(projectId, event) != null);
        return received(projectId, event);
    }

    private static void await(BooleanSupplier condition) {
        // Polls every 50 ms for up to 30 seconds on the test thread without running the main
        // looper.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
