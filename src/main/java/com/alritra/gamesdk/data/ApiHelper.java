package com.alritra.gamesdk.data;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.Http;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Requests to the SDK server and the other servers the SDK calls, through SDKWrapper's HTTP stack
 * (common parameters, the sign "code", user agent, gateway warning). Each answer is a JSON object.
 * The returned Observables run where they are subscribed.
 */
public class ApiHelper {
    private static final ApiHelper INS = new ApiHelper();
    private final Map<String, Service> services = new HashMap<>();

    interface Service {
        @GET
        Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

        @FormUrlEncoded
        @POST
        Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);

        @POST
        Observable<ResponseBody> post(@Url String url, @Body RequestBody body);
    }

    public static ApiHelper getInstance() {
        return INS;
    }

    /**
     * Drops the services built for the old server, after SDKWrapper.updateServer.
     */
    public synchronized void refreshApi() {
        services.clear();
    }

    private synchronized Service service(String url, boolean needEncrypt) {
        String domain = HttpUrl.get(url).resolve("/").toString();
        String key = needEncrypt + domain;
        Service service = services.get(key);
        if (service == null) {
            service = SDKWrapper.getInstance().getRetrofit(needEncrypt, domain).create(Service.class);
            services.put(key, service);
        }
        return service;
    }

    /**
     * A GET with the params in the query; needEncrypt adds the sign.
     */
    public Observable<JSONObject> get(String url, Bundle params, boolean needEncrypt, HashMap<String, String> headers) {
        return toJson(service(url, needEncrypt).get(url, toMap(params),
                headers == null ? new HashMap<String, String>() : headers));
    }

    /**
     * A signed GET on the io scheduler, answered on the main thread.
     */
    public Observable<JSONObject> signedGet(String url, Bundle params) {
        return get(url, params, true, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<JSONObject> post(String url, Bundle params) {
        return post(url, params, true);
    }

    /**
     * A POST: signed, the params and the common ones as a JSON body with the sign "code" in it;
     * unsigned, the params as a form.
     */
    public Observable<JSONObject> post(String url, Bundle params, boolean needEncrypt) {
        if (!needEncrypt) {
            return toJson(service(url, false).post(url, toMap(params)));
        }
        Bundle data = params == null ? new Bundle() : new Bundle(params);
        for (Map.Entry<String, String> entry : Http.addCommonParames(new HashMap<String, String>()).entrySet()) {
            if (!data.containsKey(entry.getKey())) data.putString(entry.getKey(), entry.getValue());
        }
        String domain = HttpUrl.get(url).resolve("/").toString();
        return toJson(SDKWrapper.getInstance().getPostRetrofit(domain, data).create(Service.class)
                .post(url, RequestBody.create(MediaType.parse("application/json"), "{}")));
    }

    /**
     * A POST of the params as a JSON body, unsigned.
     */
    public Observable<JSONObject> plainPost(String url, Bundle params) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(toMap(params)).toString());
        return toJson(service(url, false).post(url, body));
    }

    private static Map<String, String> toMap(Bundle params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                map.put(key, value == null ? "" : String.valueOf(value));
            }
        }
        return map;
    }

    private static Observable<JSONObject> toJson(Observable<ResponseBody> response) {
        return response.map(new Func1<ResponseBody, JSONObject>() {
            @Override
            public JSONObject call(ResponseBody body) {
                try {
                    return new JSONObject(body.string());
                } catch (Exception e) {
                    throw new IllegalStateException("bad answer: " + e.getMessage(), e);
                } finally {
                    body.close();
                }
            }
        });
    }
}
