/*
 * Stand-in for the analytics collector that com.calrivik.log.message.AnalyticsMessages posts its
 * stored events to (BaseUrl + "ga/track"): it checks the form of each posted event, keeps the
 * batch when all are well formed and answers {"code":0}, else answers 400 and keeps none. It is not
 * the real collector.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class CollectorRoutes {

    private static final List<JsonObject> events = new ArrayList<>();

    private CollectorRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/ga/track", request -> {
            JsonArray batch = JsonParser.parseString(request.body).getAsJsonArray();
            for (int i = 0; i < batch.size(); i++) {
                String fault = fault(batch.get(i));
                if (fault != null) {
                    return StandInServer.Response.json(400, "{\"code\":400,\"info\":\"event " + i + ": " + fault + "\"}");
                }
            }
            synchronized (events) {
                for (JsonElement event : batch) {
                    events.add(event.getAsJsonObject());
                }
            }
            return "{\"code\":0,\"info\":\"ok\",\"count\":" + batch.size() + "}";
        });
        System.setProperty("zhxf.url.ga", server.url());
        System.setProperty("zhxf.url.gaGlobal", server.url());
    }

    /** Every event accepted so far, oldest first. */
    public static List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static String fault(JsonElement element) {
        if (!element.isJsonObject()) return "not an object";
        JsonObject event = element.getAsJsonObject();
        for (String key : new String[]{"project_id", "type", "event", "event_time"}) {
            if (!event.has(key) || event.get(key).getAsString().isEmpty()) return "no " + key;
        }
        if (!event.has("device_id") && !event.has("profile_subject_type")) return "no device_id";
        if (!event.has("lib") || !event.get("lib").isJsonObject() || !event.getAsJsonObject("lib").has("lib_version")) return "no lib";
        if (!event.has("properties") || !event.get("properties").isJsonObject()) return "no properties";
        return null;
    }
}
