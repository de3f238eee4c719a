/*
 * Runs one whole session and follows where its events go: SDK start and login through
 * DouyinOpenTest, then a purchase by a pay way registered here that settles at once. It checks the
 * adtrace requests and their order, the purchase notice's order, amount and user, the TapTap
 * events queued, and the analytics report-success actions. All of it runs against one
 * StandInServer, closed by try-with-resources.
 */
package com.alritra.gamecenter.android.third;

import static com.alritra.gamesdk.api.SDKAPITest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;
import com.alritra.gamesdk.util.QueryOrder;
import com.taptap.sdk.core.TapTapEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import standin.CollectorRoutes;
import standin.SdkServerRoutes;
import standin.StandInServer;

/**
 * The trace of a session: launch, login and purchase reach the trace server and TapTap, and the
 * SDK's analytics. The trace keeps one state per process: the game starts once, as a fresh
 * process does (each test class runs in a JVM of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class TraceTest {

    /** A pay way whose payment the user completes at once (the billing stand-in is told so). */
    static class PaidAtOnce extends SDKPayImpl {
        @Override
        public void pay(PayEventData.PayData payData) {
            // Marks the order paid on the server before querying, so the first status query
            // already finds it paid.
            SdkServerRoutes.markPaid(payData.orderInfo.platformOrderId);
            new QueryOrder().queryOrderStatus(payData);
        }

        @Override
        protected void onOrderBack(PayEventData.PayData payData) {
            // Reads the server's order reply with the WeChat order parser to get orderInfo, then
            // pays at once.
            payData.orderInfo = new OrderInfoResult4WX().parse((String) payData.obj).orderInfo;
            pay(payData);
        }
    }

    @Test
    public void launchLoginAndPurchaseReachTheTraceServerTapTapAndAnalytics() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            DouyinOpenTest.startSdk(server);
            String userId = DouyinOpenTest.login().getString("userId");

            // Registered under the name the order's paytype uses below, so the published order is
            // routed to PaidAtOnce.
            PaySDKs.get().regist("paid.at.once", new PaidAtOnce());
            AtomicReference<String> paid = new AtomicReference<>();
            PayEventData.PayData order = new PayEventData.PayData();
            order.payReq = new PayEventData.PayReq();
            order.payReq.prodId = "gem6";
            order.payReq.num = 6;
            order.payReq.pay = (code, msg) -> paid.set(code + " " + msg);
            order.payType = new PayType();
            order.payType.paytype = "paid.at.once";
            // Publishing THIRD_SDK_ORDER starts the order flow: order request, onOrderBack, pay,
            // status query, callback.
            EventBus.publish("THIRD_SDK_ORDER", order);
            // Waits for both the pay callback and the purchase notice, which arrive independently.
            await(() -> paid.get() != null && server.received().stream().anyMatch(r -> r.path.endsWith("/sdk/ga.json")));
            assertTrue(paid.get(), paid.get().startsWith("0 "));

            List<String> trace = server.received().stream().filter(r -> r.path.contains("/api/adtrace/"))
                    .map(r -> r.path.substring(r.path.lastIndexOf('/') + 1)).collect(Collectors.toList());
            assertEquals(List.of("delay.json", "callback_strategy.json", "ga.json"), trace);
            JSONObject notice = new JSONObject(server.received().stream().filter(r -> r.path.endsWith("/sdk/ga.json")).findFirst().get().body);
            assertEquals(order.orderInfo.platformOrderId, notice.getString("order_id"));
            assertEquals("600", notice.getString("purchaseAmount"));
            assertEquals(userId, notice.getString("userId"));

            List<JSONObject> tap = TapTapEvent.queued();
            // Two events: the login, then the purchase.
            assertEquals(2, tap.size());
            assertEquals("user_login", tap.get(0).getString("event"));
            assertEquals(userId, tap.get(0).getString("user_id"));
            assertEquals("purchase", tap.get(1).getString("event"));
            assertEquals(600.0, tap.get(1).getDouble("amount"), 0);

            // Analytics arrive on their own schedule, so the test waits until all three
            // report-success actions are there.
            await(() -> actions("sdk_c_ad_channel_report_succ").size() == 3);
            assertEquals(List.of("launchapp", "login", "purchase"), actions("sdk_c_ad_channel_report_succ"));
        }
    }

    private static List<String> actions(String event) {
        // Picks the collector events with this name and maps each to its properties.sdk_ad_action,
        // in arrival order.
        return CollectorRoutes.events().stream().filter(e -> e.get("event").getAsString().equals(event))
                .map(e -> e.getAsJsonObject("properties").get("sdk_ad_action").getAsString())
                .collect(Collectors.toList());
    }
}
