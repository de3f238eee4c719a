/*
 * Stand-in for the game's CDN that MainActivity reads: the web shell's remote config
 * (webshellConfig.json) and the game's start pages (web-mobile/index_<version>.html). It answers
 * with the config and the page it is given (404 until then); it runs no game. It is not the real
 * CDN.
 */
package standin;

import java.nio.charset.StandardCharsets;

public final class ShellRoutes {

    private static final String DIR = "game/app/web_shell/Release/officialtaptap/";
    private static volatile String config;
    private static volatile String page;

    private ShellRoutes() {
    }

    /** The config the CDN serves (null: none, 404) and the page it serves for every start page. */
    public static void serve(String configJson, String pageHtml) {
        config = configJson;
        page = pageHtml;
    }

    static void register(StandInServer server) {
        serve(null, null);
        server.route(DIR + "webshellConfig.json", request -> answer(config, "application/json"));
        server.route(DIR + "web-mobile", request -> answer(
                request.path.matches(".*/web-mobile/index_[0-9.]+\\.html") ? page : null, "text/html"));
        System.setProperty("zhxf.url.shellConfig", server.url() + DIR + "webshellConfig.json");
        System.setProperty("zhxf.url.startPage", server.url() + DIR + "web-mobile/index_4.6.3.0.html");
    }

    private static StandInServer.Response answer(String body, String type) {
        return body == null ? StandInServer.Response.json(404, "{\"code\":404,\"info\":\"not given\"}")
                : new StandInServer.Response(200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
