/*
 * Serves WebView requests by replaying them against a fixed remote origin over HttpURLConnection.
 * respond reduces the request URL to path plus query. fetch opens the connection with the original
 * method and filtered headers. The status, bare MIME type, selected response headers and body
 * stream are then wrapped in a WebResourceResponse. Any failure becomes an empty 502 Bad Gateway
 * response. The connection stays open while WebView reads the body and is disconnected when that
 * stream is closed, or at once when there is no body.
 */
package com.garlarel.zhxfshell;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Same-origin bridge that forwards WebView requests to the remote origin. */
final class RemoteOriginProxy {
    private static final String TAG = "ZhxfWebShell";
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 30_000;
    private static final String REMOTE_ORIGIN = "http://172.16.41.214:8082";
    /**
     * Only these names, plus Set-Cookie and, for 200 or 206, Content-Length, are copied back; the
     * content type reaches WebView only as the MIME type argument.
     */
    private static final String[] FORWARDED_RESPONSE_HEADERS = {
            "Cache-Control", "ETag", "Last-Modified", "Expires", "Date", "Accept-Ranges",
            "Content-Range"
    };
    /**
     * Compared in lower case. The conditional validators are dropped, so the remote never receives
     * a conditional request from this proxy, and accept-encoding is replaced by identity.
     */
    private static final String[] SKIPPED_REQUEST_HEADERS = {
            "host", "connection", "accept-encoding", "content-length",
            "if-none-match", "if-modified-since"
    };

    /**
     * Catches every Exception, including a malformed target URL, and answers 502 with empty
     * headers and no body.
     */
    WebResourceResponse respond(WebResourceRequest request) {
        String target = buildTarget(request);
        try {
            return fetch(target, request.getMethod(), request.getRequestHeaders());
        } catch (Exception error) {
            Log.w(TAG, "proxy request failed: " + target, error);
            return new WebResourceResponse("text/plain", "utf-8", 502, "Bad Gateway",
                    new LinkedHashMap<>(), null);
        }
    }

    private WebResourceResponse fetch(
            String target, String method, Map<String, String> incomingHeaders) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) buildRemoteUrl(target).openConnection();
        try {
            connection.setRequestMethod(method);
            // Redirects are followed inside the connection, so WebView sees only the final status
            // and body.
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            forwardRequestHeaders(connection, incomingHeaders);

            // getResponseCode sends the request, so every request property must be set before this
            // line.
            int code = connection.getResponseCode();
            String mimeType = bareMimeType(connection.getContentType());
            Map<String, String> headers = buildResponseHeaders(connection, code);
            // 204 and 304 carry no body, so the connection is released here and the response has a
            // null stream.
            if (code == HttpURLConnection.HTTP_NO_CONTENT
                    || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                connection.disconnect();
                return new WebResourceResponse(mimeType, null, code,
                        connection.getResponseMessage(), headers, null);
            }

            // For status 400 and above the error stream is used; it can be null when the server
            // sent no body, and wrapBody then disconnects.
            InputStream body =
                    code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new WebResourceResponse(mimeType, null, code, connection.getResponseMessage(),
                    headers, wrapBody(body, connection));
        } catch (IOException | RuntimeException error) {
            connection.disconnect();
            throw error;
        }
    }

    private void forwardRequestHeaders(
            HttpURLConnection connection, Map<String, String> incomingHeaders) {
        // Forces an uncompressed body, since the stream reaches WebView unchanged and no
        // Content-Encoding header is forwarded.
        connection.setRequestProperty("Accept-Encoding", "identity");
        if (incomingHeaders == null) return;
        for (Map.Entry<String, String> header : incomingHeaders.entrySet()) {
            String name = header.getKey();
            String value = header.getValue();
            // Entries with a null name or value, or a skipped name, are not sent.
            if (name != null && value != null && !isSkippedRequestHeader(name)) {
                connection.setRequestProperty(name, value);
            }
        }
    }

    private Map<String, String> buildResponseHeaders(HttpURLConnection connection, int code) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : FORWARDED_RESPONSE_HEADERS) {
            String value = connection.getHeaderField(name);
            if (value != null) headers.put(name, value);
        }
        String cookie = connection.getHeaderField("Set-Cookie");
        if (cookie != null) headers.put("Set-Cookie", cookie);

        // getContentLengthLong gives -1 when the size is unknown, for example with a chunked
        // reply, so no length is added then.
        if ((code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL)
                && connection.getContentLengthLong() >= 0) {
            headers.put("Content-Length", String.valueOf(connection.getContentLengthLong()));
        }
        return headers;
    }

    /**
     * A null source releases the connection at once.
     */
    private InputStream wrapBody(InputStream source, HttpURLConnection connection) {
        if (source == null) {
            connection.disconnect();
            return null;
        }
        // Closing the body also releases the connection.
        return new FilterInputStream(source) {
            @Override public void close() throws IOException {
                try { super.close(); } finally { connection.disconnect(); }
            }
        };
    }

    /**
     * Keeps only path and query; for example, a URL with path /a/b and query x=1 gives /a/b?x=1,
     * and an empty path gives /.
     */
    private String buildTarget(WebResourceRequest request) {
        String path = request.getUrl().getPath();
        String query = request.getUrl().getQuery();
        StringBuilder target = new StringBuilder(path == null || path.isEmpty() ? "/" : path);
        if (query != null && !query.isEmpty()) target.append('?').append(query);
        return target.toString();
    }

    private URL buildRemoteUrl(String target) throws MalformedURLException {
        return new URL(REMOTE_ORIGIN + target);
    }

    /**
     * Drops parameters: "text/html; charset=utf-8" gives "text/html", and ";charset=x" gives null.
     * The charset is not kept, and fetch passes a null encoding.
     */
    private String bareMimeType(String contentType) {
        if (contentType == null) return null;
        int separator = contentType.indexOf(';');
        String mimeType = separator >= 0 ? contentType.substring(0, separator) : contentType;
        mimeType = mimeType.trim();
        return mimeType.isEmpty() ? null : mimeType;
    }

    private boolean isSkippedRequestHeader(String name) {
        // Locale.ROOT keeps lower-casing independent of the device language.
        String normalized = name.toLowerCase(Locale.ROOT);
        for (String skipped : SKIPPED_REQUEST_HEADERS) if (skipped.equals(normalized)) return true;
        return false;
    }
}
