/*
 * Sends one HTTP request through a chained builder: connect opens an HttpURLConnection for a URL,
 * the setters only record timeouts, method, Cookie header, charset and body in fields, execute
 * copies them onto the connection and writes the body, and getBody reads the reply as one string.
 * The order connect, setters, execute, getBody matters, because settings recorded after execute
 * never reach the connection.
 */
package com.alritra.pushbase.network;

import android.net.Uri;

import com.alritra.pushbase.util.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class GWHttp {

    /**
     * Charset execute uses to encode the request body; getBody decodes with its own argument
     * instead, which defaults to UTF-8.
     */
    private Charset charset = Charset.forName("UTF-8");

    private HttpURLConnection connection;
    private String method = "GET";
    private boolean doInput = true;

    /**
     * Static, so it holds the URL of the latest connect call on any instance; getBody only logs
     * it.
     */
    private static String connectUrl;

    public static GWHttp connect(String url) throws IOException {

        connectUrl = url;
        final URL u = new URL(url);
        GWHttp uRationhttp = new GWHttp((HttpURLConnection) u.openConnection());
        return uRationhttp;
    }

    private GWHttp() {
    }

    private GWHttp(final HttpURLConnection h) {
        connection = h;
    }

    /**
     * Passed as is to HttpURLConnection.setReadTimeout, which counts milliseconds, so the default
     * is ten seconds; connectTimeout below works the same way.
     */
    private int readTimeout = 10000;


    public GWHttp setReadTimeout(int seconds) {
        readTimeout = seconds;
        return this;
    }

    private int connectTimeout = 10000;

    public GWHttp setConnectTimeout(int seconds) {

        connectTimeout = seconds;
        return this;
    }

    public GWHttp setMethod(final String m) {

        method = m;
        return this;
    }

    /**
     * Keeps only the "Cookie" entry of the given map; a map without it leaves the earlier headers
     * unchanged, and h must not be null since containsKey is called on it.
     */
    public GWHttp setHeaders(final Map<String, String> h) {

        if (h.containsKey("Cookie")) {
            headers = new HashMap<>();
            headers.put("Cookie", h.get("Cookie"));
        }
        return this;
    }

    public GWHttp setDoInput(boolean di) {
        doInput = di;
        return this;
    }

    public GWHttp setCharset(final String cs) {

        charset = Charset.forName(cs);
        return this;
    }

    private Map<String, String> headers = null;
    private String data = null;

    /**
     * A String is sent as is. A Map becomes "k=v&k=v" in the map's iteration order, each key and
     * value percent-encoded. Null and other types leave data unchanged.
     */
    public GWHttp setData(final Object d) {

        if (d == null) return this;

        if (d instanceof String) {
            data = (String) d;
        } else if (d instanceof Map) {
            final Map<?, ?> map = (Map<?, ?>) d;

            final StringBuilder sb = new StringBuilder();
            for (final Object k : map.keySet()) {
                sb.append(Uri.encode(String.valueOf(k)) + "=" + Uri.encode(String.valueOf(map.get(k))) + "&");

            }
            final String snd = sb.toString();

            // Drops the trailing "&": {a="x y", b=1} builds "a=x%20y&b=1&" and becomes
            // "a=x%20y&b=1"; an empty map gives "".
            data = snd.substring(0, sb.length() > 0 ? sb.length() - 1 : sb.length());
        }
        return this;
    }

    public GWHttp execute() throws IOException {

        if (headers != null) {
            for (final String k : headers.keySet()) {
                connection.setRequestProperty(k, headers.get(k));
            }
        }

        connection.setReadTimeout(readTimeout);

        connection.setConnectTimeout(connectTimeout);
        // Uppercased so that "post" from callers becomes "POST", which setRequestMethod accepts.
        connection.setRequestMethod(method.toUpperCase());
        connection.setDoInput(doInput);

        // A GET never carries a body even when data is set; setDoOutput must come before
        // getOutputStream, which opens the connection itself, so the connect call below then has
        // no further effect.
        if (data != null && !method.equalsIgnoreCase("GET")) {
            connection.setDoOutput(true);
            final OutputStream os = connection.getOutputStream();
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, charset));
            writer.write(data);
            writer.flush();
            writer.close();
        }
        connection.connect();

        return this;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public String getBody(final String... charset) {

        final String cs = charset.length > 0 ? charset[0] : "UTF-8";

        try (final InputStream is = connection.getInputStream();
             final BufferedReader reader = new BufferedReader(new InputStreamReader(is, cs))) {

            // readLine strips line ends, so a reply of "a\nb" is returned as "ab". Any
            // IOException, including the one getInputStream throws for an HTTP error status,
            // yields null after logging.
            String inputLine = reader.readLine();
            StringBuilder result = new StringBuilder();
            while (inputLine != null) {
                result.append(inputLine);
                inputLine = reader.readLine();
            }

            LogUtils.i("GWHttp URl : " + connectUrl);
            LogUtils.i("GWHttp request params : " + data);
            LogUtils.i("GWHttp response : " + result.toString());
            return result.toString();

        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i("GWHttp response : ERROR");
            return null;
        }
    }
}
