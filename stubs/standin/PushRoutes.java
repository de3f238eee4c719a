/*
 * Stand-in for the push server's token report (/api/push/ga/report_data.json, posted by
 * com.alritra.pushbase.network.ReportPushToken): it checks the form it is sent and answers
 * {"code":0} for a complete report, else a code and the error. It is not the real server.
 */
package standin;

import com.google.gson.JsonObject;

public final class PushRoutes {

    private static final String[] REQUIRED = {"projectId", "productId", "clientId", "userId", "osName", "package", "type", "token"};

    private PushRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/api/push/ga/report_data.json", request -> {
            for (String field : REQUIRED) {
                String value = request.param(field);
                if (value == null || value.isEmpty() || "null".equals(value)) {
                    return answer(400, "missing " + field);
                }
            }
            String permission = request.param("pushPermission");
            if (!"1".equals(permission) && !"2".equals(permission)) {
                return answer(400, "bad pushPermission " + permission);
            }
            return answer(0, "");
        });
        String url = server.url();
        System.setProperty("zhxf.url.push", url.substring(0, url.length() - 1));
    }

    private static JsonObject answer(int code, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("error", error);
        return answer;
    }
}
