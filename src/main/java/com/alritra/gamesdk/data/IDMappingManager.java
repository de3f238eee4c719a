/*
 * Adds an OkHttp interceptor that puts the current device id and user id on every outgoing request
 * as headers. The ids are read from SDKWrapper for each request, not when the client is built, so
 * an id that becomes known after the client exists is sent from the next request on.
 */
package com.alritra.gamesdk.data;

import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the SDK server which device and user a request comes from (headers "ty-device-id" and
 * "ty-uid"), once they are known.
 */
public class IDMappingManager {
    private static final IDMappingManager INS = new IDMappingManager();

    public static IDMappingManager instance() {
        return INS;
    }

    public OkHttpClient.Builder injectOkhttpClientBuilder(OkHttpClient.Builder builder) {
        return builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                String deviceId = SDKWrapper.getInstance().getDeviceId();
                String uid = SDKWrapper.getInstance().getUid();
                // A null or empty id sends no header at all; header() replaces any value the
                // request already had under that name.
                if (!TextUtils.isEmpty(deviceId)) request.header("ty-device-id", deviceId);
                if (!TextUtils.isEmpty(uid)) request.header("ty-uid", uid);
                return chain.proceed(request.build());
            }
        });
    }
}
