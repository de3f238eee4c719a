/*
 * Stand-in for the servers that the project talks to and that can't be had here (the SDK server,
 * the analytics collector, and the others each area registers below): one small HTTP server on
 * this machine, answering each path from what it is sent. It is not the real service.
 *
 * The code keeps each real address as its default; a Java system property named "zhxf.url.<name>"
 * points that address here (see README). Each area's Routes class registers its paths and sets its
 * properties in register(StandInServer).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public final class StandInServer implements Closeable {
    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
        }

        /** A parameter of the form body, else of the query string; null when absent. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** An answer: a status, a content type and a body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers one path: a Response, or any other object, sent as JSON text with status 200. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = Collections.synchronizedMap(new TreeMap<>());
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Closeable> closing = Collections.synchronizedList(new ArrayList<>());

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts the server on a free port of this machine with every area's routes and settings. */
    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        // Each area registers its paths here.
        CollectorRoutes.register(standIn);
        SdkServerRoutes.register(standIn);
        PushRoutes.register(standIn);
        SurveyRoutes.register(standIn);
        TraceRoutes.register(standIn);
        ShellRoutes.register(standIn);
        WechatRoutes.register(standIn);
        DeviceIdRoutes.register(standIn);
        standIn.server.start();
        return standIn;
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Answers the path and every path below it; the longest registered path wins. */
    public void route(String path, Route route) {
        routes.put(path.startsWith("/") ? path : "/" + path, route);
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Something of an area's (a broker, say) that is to close with the server. */
    public void onClose(Closeable resource) {
        closing.add(resource);
    }

    @Override
    public void close() {
        server.stop(0);
        for (Closeable resource : closing) {
            try {
                resource.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                ? decode(body) : new LinkedHashMap<>();
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                decode(exchange.getRequestURI().getRawQuery()), form, exchange.getRequestHeaders(), body);
        received.add(request);
        Response response;
        try {
            Route route = find(request.path);
            Object answer = route == null ? Response.json(404, "{\"code\":404,\"info\":\"no such path\"}") : route.handle(request);
            response = answer instanceof Response ? (Response) answer : Response.json(200, answer);
        } catch (Exception e) {
            response = Response.json(500, "{\"code\":500,\"info\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Route find(String path) {
        synchronized (routes) {
            Route best = null;
            int bestLength = -1;
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                String prefix = entry.getKey();
                boolean matches = path.equals(prefix) || path.startsWith(prefix.endsWith("/") ? prefix : prefix + "/");
                if (matches && prefix.length() > bestLength) {
                    best = entry.getValue();
                    bestLength = prefix.length();
                }
            }
            return best;
        }
    }

    static Map<String, String> decode(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
        return out.toByteArray();
    }
}
