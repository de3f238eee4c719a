/*
 * init builds a Retrofit client for the service's base URL. Each public call builds a form from
 * the config's ids and the user's login, adds the citizen fields where identity is checked, and
 * returns an Observable whose result is moved to the main thread. Requests run on RxJava's io
 * scheduler and start when the caller subscribes.
 */
package com.alritra.survey.net;

import android.os.Handler;
import android.os.Looper;

import com.alritra.survey.bean.ReSurveyBean;
import com.alritra.survey.bean.SurveyBean;
import com.alritra.survey.bean.UserInfoBean;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The real-name service's HTTP calls. Each posts a form with the config's ids, the user's id and
 * login token and the device id, and answers the service's JSON ({"code": 0 for success, "error"})
 * on the main thread.
 */
public class SdkNetMsgCenter {
    private static final SdkNetMsgCenter ins = new SdkNetMsgCenter();
    /**
     * Runs observers through a main-looper Handler's post, so subscribers can touch views.
     */
    private final Scheduler mainThread = Schedulers.from(new Handler(Looper.getMainLooper())::post);
    private Api api;

    interface Api {
        @FormUrlEncoded
        @POST("v1/identity/verify")
        Observable<JsonObject> survey(@FieldMap Map<String, String> form);

        @FormUrlEncoded
        @POST("v1/identity/interflow")
        Observable<JsonObject> easySurvey(@FieldMap Map<String, String> form);

        @FormUrlEncoded
        @POST("v1/identity/reverify")
        Observable<JsonObject> reSurvey(@FieldMap Map<String, String> form);
    }

    public static SdkNetMsgCenter getIns() {
        return ins;
    }

    /**
     * Must run before any call, since the calls go through api; Retrofit requires httpServer to
     * end with "/". Connecting and reading each time out after 10 seconds.
     */
    public void init(String httpServer) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // The call adapter subscribes each request on Schedulers.io, so callers need not choose a
        // thread.
        api = new Retrofit.Builder()
                .baseUrl(httpServer)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(Api.class);
    }

    public Observable<JsonObject> survey(SurveyBean bean, Map<String, String> mqttConfig, UserInfoBean user, String deviceId) {
        // The identity fields are added to the same map that form built.
        return api.survey(identity(form(mqttConfig, user, deviceId), bean)).observeOn(mainThread);
    }

    public Observable<JsonObject> easySurvey(Map<String, String> mqttConfig, UserInfoBean user, String deviceId) {
        // Sends the common form only, with no citizen name or id.
        return api.easySurvey(form(mqttConfig, user, deviceId)).observeOn(mainThread);
    }

    public Observable<JsonObject> reSurvey(ReSurveyBean bean, Map<String, String> mqttConfig, UserInfoBean user, String deviceId) {
        return api.reSurvey(identity(form(mqttConfig, user, deviceId), bean)).observeOn(mainThread);
    }

    /**
     * Null values become "" because Retrofit rejects null values in a FieldMap. User id 42, a null
     * token and device "d1" give userId "42", token "" and deviceId "d1".
     */
    private static Map<String, String> form(Map<String, String> mqttConfig, UserInfoBean user, String deviceId) {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, String> id : mqttConfig.entrySet()) {
            form.put(id.getKey(), id.getValue() == null ? "" : id.getValue());
        }
        // These keys are put after the config's ids, so they replace any id of the same name.
        form.put("userId", String.valueOf(user.getUserId()));
        form.put("token", user.getJwtToken() == null ? "" : user.getJwtToken());
        form.put("deviceId", deviceId == null ? "" : deviceId);
        return form;
    }

    /**
     * Changes and returns the given map rather than a copy.
     */
    private static Map<String, String> identity(Map<String, String> form, SurveyBean bean) {
        form.put("citizenId", bean.getCitizenId() == null ? "" : bean.getCitizenId());
        form.put("citizenName", bean.getCitizenName() == null ? "" : bean.getCitizenName());
        return form;
    }
}
