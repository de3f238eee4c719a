/*
 * Derives a normalized http or https origin from the game's start URL and compares other URLs
 * against it, so callers can tell whether a URL shares its scheme, host and port. It also builds a
 * scheme-and-host match pattern that is handed on elsewhere.
 */
package com.garlarel.zhxfshell;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

final class GameOriginPolicy {

    private final String origin;
    private final String matchPattern;

    GameOriginPolicy(String startUrl) {
        origin = originOf(startUrl);
        if (origin == null) throw new IllegalArgumentException("Invalid game origin");
        URI uri = URI.create(startUrl);
        String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        String host = uri.getHost().toLowerCase(Locale.ROOT);
        matchPattern = scheme + "://" + host + "/*";
    }

    String getOrigin() { return origin; }

    String getMatchPattern() { return matchPattern; }

    boolean allows(String url) {
        return origin.equals(originOf(url));
    }

    private static String originOf(String value) {
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null || uri.getRawUserInfo() != null) return null;
            scheme = scheme.toLowerCase(Locale.ROOT);
            if (!"https".equals(scheme) && !"http".equals(scheme)) return null;
            int port = uri.getPort();
            boolean defaultPort = port == -1 || ("https".equals(scheme) ? port == 443 : port == 80);
            return scheme + "://" + host.toLowerCase(Locale.ROOT) + (defaultPort ? "" : ":" + port);
        } catch (URISyntaxException | NullPointerException exception) {
            return null;
        }
    }
}
