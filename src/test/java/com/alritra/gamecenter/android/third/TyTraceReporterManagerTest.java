/*
 * Checks TyTraceReporterManager's init modes, its held-event queue and its purchase report
 * strategy, each on a new manager built through the private constructor. The trace server is told
 * the init mode first, and the reporter records "event data" strings and always answers success.
 * In start the Rx IO scheduler is hooked to run immediately; stop resets it, so requests run
 * synchronously and their answers come on the main looper. idle then advances the looper clock to
 * fire timed reports.
 */
package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.OrderInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import standin.StandInServer;
import standin.TraceRoutes;

/**
 * The trace's rules on a manager of its own each (the program keeps one per process): the init
 * modes and the queue, and the purchase report strategy. The requests to the trace stand-in run
 * at once, their answers on the next turn of the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class TyTraceReporterManagerTest {
    /**
     * Shared by every manager a test builds; trace() clears it.
     */
    private final List<String> reported = new ArrayList<>();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        DouyinOpenTest.startSdk(server);
        // IO work runs on the calling thread, so requests go out at once.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void stop() {
        // Removes the hook, so the immediate scheduler does not outlive this test.
        RxJavaHooks.reset();
        server.close();
    }

    private TyTraceReporterManager trace(String initMode) throws Exception {
        // The mode is set before the manager is built, because the launch report below fetches it.
        TraceRoutes.initMode(initMode);
        reported.clear();
        Constructor<TyTraceReporterManager> constructor = TyTraceReporterManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        TyTraceReporterManager trace = constructor.newInstance();
        trace.setReporter(new TaptapAction() {
            @Override
            public void onEventReport(String event, String data, ReporterResult result) {
                // An event with empty data is recorded by name alone, e.g. "init"; otherwise
                // "register 7".
                reported.add(data.isEmpty() ? event : event + " " + data);
                result.onResult(true, "");
            }
        });
        trace.onReportLaunch("");
        return trace;
    }

    private static PayEventData.PayData order(String orderId, String yuan) {
        PayEventData.PayData data = new PayEventData.PayData();
        data.orderInfo = new OrderInfo();
        data.orderInfo.platformOrderId = orderId;
        // chargeTotal in yuan as text. Reports carry cents: "6.00" gives 600, sent as two prices
        // of "300".
        data.orderInfo.chargeTotal = yuan;
        return data;
    }

    private static void idle(long millis) {
        // Advances the looper clock by millis and runs whatever falls due; idle(0) runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<JSONObject> notices() {
        return server.received().stream().filter(r -> r.path.endsWith("/sdk/ga.json")).map(r -> {
            try {
                return new JSONObject(r.body);
            } catch (Exception e) {
                // A notice body that isn't JSON fails the test.
                throw new AssertionError(e);
            }
        }).collect(Collectors.toList());
    }

    @Test
    public void initModeHoldsTheQueueUntilItsEventThenReportsInOrder() throws Exception {
        TyTraceReporterManager trace = trace("3"); // the first login starts the reporter
        trace.onUserRegister("7");
        idle(0);
        assertEquals(List.of(), reported);
        trace.onUserLogin("7");
        idle(0);
        // Mode 3: the register held earlier goes out after init, before the login that released
        // it.
        assertEquals(List.of("init", "register 7", "login 7"), reported);

        trace = trace("2"); // the first registration
        trace.onUserLogin("8");
        idle(0);
        assertEquals(List.of(), reported);
        trace.onUserRegister("8");
        idle(0);
        // Mode 2 is the mirror case: the login waits for the register.
        assertEquals(List.of("init", "login 8", "register 8"), reported);

        trace = trace("?"); // no usable mode: at once
        idle(0);
        assertEquals(List.of("init"), reported);

        trace = trace("5"); // hold everything; a purchase the strategy wants reported is told as held back
        PayEventData.PayData paid = order("SO5", "3.00");
        // onOrderSucc asks for the strategy; idle(0) lets the answer arrive before the purchase.
        trace.onOrderSucc(paid);
        idle(0);
        trace.onUserLogin("9");
        trace.onUserRegister("9");
        trace.onPurchase(paid);
        idle(60_000);
        // Even after 60 s nothing reaches the reporter in mode 5.
        assertEquals(List.of(), reported);
        JSONObject notice = notices().get(0);
        assertEquals("SO5", notice.getString("order_id"));
        // The server still hears of the purchase, marked unsuccessful with its reason.
        assertEquals(false, notice.getBoolean("is_success"));
        assertEquals("未初始化拦截付费", notice.getString("reason"));
    }

    @Test
    public void purchaseIsReportedAsTheOrdersStrategySays() throws Exception {
        TyTraceReporterManager trace = trace("4");
        idle(0);
        // 6.00 yuan in two parts of 300 cents: the first 2 s after the purchase, the second 3 s
        // after that.
        TraceRoutes.strategy("1", 2, 3); // in two parts, after 2 s and 3 s more
        PayEventData.PayData paid = order("SO1", "6.00");
        trace.onOrderSucc(paid);
        idle(0);
        trace.onPurchase(paid);
        idle(1_999);
        assertEquals(List.of("init"), reported);
        // 1999 + 1 = 2000 ms: the first part is due.
        idle(1);
        assertEquals(List.of("init", "purchase {\"price\":\"300\"}"), reported);
        idle(2_999);
        assertEquals(2, reported.size());
        // 2999 + 1 = 3000 ms more, 5 s in all: the second part.
        idle(1);
        assertEquals(List.of("init", "purchase {\"price\":\"300\"}", "purchase {\"price\":\"300\"}"), reported);
        // Each part also sends its own notice for the same order.
        assertEquals(List.of("SO1", "SO1"), notices().stream().map(n -> n.optString("order_id")).collect(Collectors.toList()));

        TraceRoutes.strategy("0", 0); // not to be reported
        paid = order("SO2", "1.00");
        trace.onOrderSucc(paid);
        idle(0);
        trace.onPurchase(paid);
        idle(60_000);
        // Strategy "0": after 60 s the reported list is still three entries long.
        assertEquals(3, reported.size());

        // No onOrderSucc, so no strategy was fetched: 2.00 yuan goes out whole as 200 cents, 5000
        // ms later.
        trace.onPurchase(order("SO3", "2.00")); // no strategy asked for: the whole amount after 5 s
        idle(4_999);
        assertEquals(3, reported.size());
        idle(1);
        assertEquals("purchase {\"price\":\"200\"}", reported.get(3));
    }
}
