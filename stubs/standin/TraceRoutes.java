/*
 * Stand-in for the ad-trace server (api/adtrace/...) that TyTraceReporterManager posts to. It
 * answers the launch (delay.json) with the init mode it is set to (initMode; "4", report at once,
 * unless a test sets another), an order (callback_strategy.json) with a purchase strategy made from
 * the order's amount (strategy; by default the whole amount reported at once), and takes the
 * purchase notices (ga.json). The requests stay in StandInServer.received(). It is not the real
 * server.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TraceRoutes {
    private static String initMode;
    private static String report;
    private static long[] waits;

    private TraceRoutes() {
    }

    static void register(StandInServer server) {
        synchronized (TraceRoutes.class) {
            initMode = "4";
            report = "1";
            waits = new long[]{0};
        }
        server.route("api/adtrace/v1/callback/sdk/delay.json", r -> answer(new JSONObject()
                .put("st_id", "launch-" + initMode()).put("c", initMode())));
        server.route("api/adtrace/v2/callback/report_pay/callback_strategy.json", TraceRoutes::strategy);
        server.route("api/adtrace/v1/callback/sdk/ga.json", r -> new JSONObject().put("code", 0)
                .put("order_id", new JSONObject(r.body).optString("order_id")));
        System.setProperty("zhxf.url.trace", server.url());
    }

    /** The init mode the next launches get. */
    public static synchronized void initMode(String mode) {
        initMode = mode;
    }

    /**
     * The strategy the next orders get: report ("1" yes, else no) the order's amount in one part
     * per wait, each that many seconds after the one before.
     */
    public static synchronized void strategy(String reportPurchase, long... waitSeconds) {
        report = reportPurchase;
        waits = waitSeconds;
    }

    private static synchronized String initMode() {
        return initMode;
    }

    private static synchronized JSONObject strategy(StandInServer.Request r) throws Exception {
        JSONObject order = new JSONObject(r.body);
        long amount = Long.parseLong(order.optString("purchaseAmount", "0"));
        JSONArray items = new JSONArray();
        for (int i = 0; i < waits.length; i++) {
            long part = amount / waits.length + (i < amount % waits.length ? 1 : 0);
            items.put(new JSONObject().put("id", String.valueOf(i + 1)).put("p", String.valueOf(part))
                    .put("w", String.valueOf(waits[i])));
        }
        return answer(new JSONObject().put("st_id", "order-" + order.optString("order_id")).put("e", report).put("c", items));
    }

    private static JSONObject answer(JSONObject result) throws Exception {
        return new JSONObject().put("code", 0).put("result", result);
    }
}
