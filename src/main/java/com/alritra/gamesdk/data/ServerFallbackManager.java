/*
 * Supplies an OkHttp interceptor that sends a request once more to a fallback server when it fails
 * with an IOException. Only the scheme, host and port change; path, query, headers and body stay
 * the same. The fallback address is read from config at each failure, not when the interceptor is
 * made.
 */
package com.alritra.gamesdk.data;

import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.util.SDKLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When a request can't reach its server, sends it once more to the fallback server (config
 * "alritra_server_fallback", an address like "https://host/"), if one is set.
 */
public class ServerFallbackManager {
    private static final ServerFallbackManager INS = new ServerFallbackManager();

    public static ServerFallbackManager getInstance() {
        return INS;
    }

    public Interceptor getFallbackInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                try {
                    return chain.proceed(request);
                } catch (IOException e) {
                    // HttpUrl.parse gives null for a missing or malformed address, which rethrows
                    // the original error.
                    HttpUrl fallback = HttpUrl.parse(ThirdSDKManager.getString("alritra_server_fallback"));
                    // A request already aimed at the fallback host is not sent again, so retries
                    // cannot loop; an error from the retry itself goes to the caller.
                    if (fallback == null || TextUtils.equals(fallback.host(), request.url().host())) {
                        throw e;
                    }
                    SDKLog.w("ServerFallbackManager", "retry on " + fallback.host() + ": " + e);
                    // E.g. a failed request to path /open/x?y=1 on the first host goes to the same
                    // path and query on the fallback's host, with the fallback's scheme and port.
                    HttpUrl url = request.url().newBuilder().scheme(fallback.scheme())
                            .host(fallback.host()).port(fallback.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            }
        };
    }
}
