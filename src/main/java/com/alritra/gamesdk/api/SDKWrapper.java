/*
 * Holds the SDK's process-wide state and builds the HTTP clients that the login, pay and utility
 * managers use. init must run first: it stores the server, app id and activity, starts those
 * managers and seeds the common request parameters, and later setters add more keys to the same
 * two synchronized maps. Clients from getRetrofit pass each request through interceptors that
 * merge those maps into the query or form body, add a User-Agent, append a signed "code" parameter
 * and log timing. getPostRetrofit instead sends a Bundle as a signed JSON body. Login state stored
 * by saveLoginInfo feeds the uid, token and profile getters until clearLoginInfo resets it.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.component.device.DeviceInfo;
import com.alritra.component.listener.UniqueIdListener;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.SDKIdentifierSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.data.IDMappingManager;
import com.alritra.gamesdk.data.ServerFallbackManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.exception.YiDunCaptchaError;
import com.alritra.gamesdk.exception.YiDunDetectError;
import com.alritra.gamesdk.gameutil.GameUtilManager;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.model.GameUserInfoParam;
import com.alritra.gamesdk.model.PhoneInfo;
import com.alritra.gamesdk.model.ServerLangEnum;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.util.AsyncImageLoader;
import com.alritra.gamesdk.util.Http;
import com.alritra.gamesdk.util.MD5Util;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SystemFirstDns;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SDKWrapper {

    /**
     * Created lazily by getInstance with no locking, so the first call decides which object every
     * later caller shares.
     */
    private static SDKWrapper instance;
    private Dialog curDialog;

    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";
    private static volatile OkHttpClient sBaseClient;
    /**
     * Volatile because device-id callbacks may write it from another thread. It starts as "" so
     * readers never see null before setDeviceId runs.
     */
    private volatile String deviceId = "";
    private volatile String oaid = "";
    private Activity mAct;
    private PhoneInfo phoneInfoInstance;

    private String mAuthCode;
    private LoginInfo loginInfo;
    /**
     * Starts as "0" as the logged-out uid. clearLoginInfo sets it to null, after which getUid
     * tries loginInfo again.
     */
    private String mUid = "0";

    private String topAct;
    private Bundle topData;
    private ConnectivityManager manager;

    private LoginConfig loginConfig;

    private String mAppId;
    private String mClientId;

    /**
     * Always ends in "/" once setServer has run, because Retrofit base URLs built from it must end
     * that way.
     */
    private String mServer;
    private ServerLangEnum mServerLanguage = null;

    private String mExitSDK;

    private volatile String mGaid = null;
    private GameUserInfoParam mGameUserInfo;

    private boolean mLightMode;

    /**
     * Extra parameters merged into GET query strings. It is wrapped as synchronized because
     * setters and interceptor threads touch it at the same time.
     */
    private final Map<String, String> getCommomMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Extra parameters merged into POST requests, either as form fields or as query parameters.
     * addCommonParams writes the same key to both maps, but the addGet and addPost variants write
     * to only one.
     */
    private final Map<String, String> postCommomMap = Collections.synchronizedMap(new HashMap<String, String>());


    private SDKWrapper() {
        mUid = "0";
    }


    public static SDKWrapper getInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    /**
     * The server is set before anything else because manager startup and getRetrofit read
     * getServer. A null server fails in setServer's endsWith call. The language and static
     * parameters are added after the managers are created, so they only appear on requests that
     * interceptors build after this point.
     */
    public void init(Activity act, int appId, String clientId, String server) {
        SDKLog.e("init SDK!");
        SDKLog.d("init server=====>" + server);
        SDKLog.d("init clientId=====>" + clientId);
        SDKLog.d("init appId=====>" + appId);
        setServer(server);

        mAct = act;
        mAppId = String.valueOf(appId);
        mClientId = clientId;

        LoginManager.getInstance().init();
        SDKCallBacks.getIns();
        PayManager.getIns();
        GameUtilManager.getIns();

        ThirdSDKManager.getIns().onActCreate(getAct());

        AsyncImageLoader.getInstance().init(getContext(), "sdk_header_default");

        // 添加语言公共参数
        updateServerLanguage();

        // 加静态的公共参数
        addCommonParams(Http.addStaticCommonParams());
        // Runs after the static parameters are added, so identifier parameters injected here with
        // the same key overwrite them in both maps.
        SDKIdentifierSDKs.get().injectCommonParams();

    }


    /**
     * Defaults to signed requests against the configured server.
     */
    public Retrofit getRetrofit() {
        return getRetrofit(true, null);
    }

    public Retrofit getRetrofit(String domain) {
        return getRetrofit(true, domain);
    }

    /**
     * 获得Retrofit
     * @param needEncrypt 是否需要加密
     */
    public Retrofit getRetrofit(boolean needEncrypt) {
        return getRetrofit(needEncrypt, null);
    }

    /**
     * 获得Retrofit
     * @param needEncrypt 是否需要加密
     */
    public Retrofit getRetrofit(boolean needEncrypt, String domain) {
        // An empty or null domain falls back to the configured server, so getRetrofit(true, null)
        // and getRetrofit(true) target the same base URL.
        String server = getServer();
        if (TextUtils.isEmpty(domain)) {
            domain = server;
        }
        // Retrofit rejects a base URL without a trailing slash, so "host/api" becomes "host/api/"
        // and "host/api/" stays unchanged.
        String server2 = domain.endsWith("/") ? domain : domain + "/";
        OkHttpClient client = getOkHttpClient(needEncrypt);
        // A new Retrofit and a new client are built on every call. Because each client comes from
        // getBaseClient().newBuilder(), they still share one connection pool and dispatcher.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(server2)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        return builder.build();
    }

    /**
     * 创建Retrofit
     */
    public Retrofit getPostRetrofit(String domain, Bundle data) {
        String server = getServer();
        if (TextUtils.isEmpty(domain)) {
            domain = server;
        }
        String server2 = domain.endsWith("/") ? domain : domain + "/";
        // This client skips the common-parameter interceptor, so neither map is merged here. Only
        // the Bundle passed in, plus its signature, becomes the body.
        OkHttpClient client = getPostOkHttpClient(data, true);
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(server2)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        return builder.build();
    }

    /**
     * Turns each Bundle entry into a string field. Bundle.getString returns null for values that
     * are not Strings, so an int or boolean entry is sent as "". A null or empty Bundle gives {}.
     */
    private JSONObject bundle2JSONObject(Bundle bundle) {

        if (bundle == null || bundle.size() == 0) {
            return new JSONObject();
        }

        Set<String> iterator = bundle.keySet();
        JSONObject postParams = new JSONObject();
        for (String key : iterator) {
            try {
                postParams.put(key, bundle.getString(key) != null ? bundle.getString(key) : "");
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
        return postParams;
    }

    /**
     * Empty or null keys are refused and only logged. A null value is stored as "", so the
     * interceptors never add a null value.
     */
    public void addGetCommonParams(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            getCommomMap.put(key, value == null ? "" : value);
        } else {
            SDKLog.e("your key is null please check params");
        }

    }

    /**
     * Applies the same key and value rules as the single-pair version, entry by entry. A null map
     * throws NullPointerException when it is iterated.
     */
    public void addGetCommonParams(HashMap<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey())) {
                getCommomMap.put(entry.getKey(),
                        entry.getValue() == null ? "" : entry.getValue());
            } else {
                SDKLog.e("your key is null please check params");
            }
        }
    }

    public void addPostCommonParams(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            postCommomMap.put(key, value == null ? "" : value);
        } else {
            SDKLog.e("your key is null please check params");
        }
    }

    public void addPostCommonParams(HashMap<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey())) {
                postCommomMap.put(entry.getKey(),
                        entry.getValue() == null ? "" : entry.getValue());
            } else {
                SDKLog.e("your key is null please check params");
            }
        }
    }

    public void addCommonParams(String key, String value) {
        addGetCommonParams(key, value);
        addPostCommonParams(key, value);
    }

    public void addCommonParams(HashMap<String, String> params) {
        addGetCommonParams(params);
        addPostCommonParams(params);
    }

    /**
     * A synchronized map must be locked by hand while it is iterated. Copying under its own lock
     * gives the interceptor a snapshot that a concurrent put cannot disturb mid-loop.
     */
    private static Map<String, String> copyOf(Map<String, String> src) {
        synchronized (src) {
            return new HashMap<>(src);
        }
    }

    /**
     * Built once and cached for the process. Concurrent first calls may each build it, but they
     * produce the same string.
     */
    private static String userAgent;
    private static final String USER_AGENT = "User-Agent";

    private static String getUserAgent(Activity activity) {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        String agent = System.getProperty("http.agent");
        StringBuilder stringBuilder = new StringBuilder();
        int length = agent.length();
        for (int i = 0; i < length; i++) {
            char c = agent.charAt(i);
            if (c > 31 && c < 127) {
                stringBuilder.append(c);
            } else {
                stringBuilder.append(String.format("\\u%04x", (int) c));
            }
        }
        userAgent = stringBuilder.toString();
        return userAgent;
    }

    /**
     * The interceptor order matters. Common parameters are merged first, so the signature computed
     * by encryptInterceptor covers them when they go into the query. After that come the fallback
     * and gateway interceptors. IDMappingManager adjusts the builder before any of these are
     * added.
     */
    private OkHttpClient getOkHttpClient(boolean needEncrypt) {
        OkHttpClient.Builder okhttpBuilder = getBaseClient().newBuilder();

        return IDMappingManager.instance().injectOkhttpClientBuilder(okhttpBuilder)
                .addInterceptor(addCommonParamsInterceptor())
                .addInterceptor(addHeaderIntercept())
                .addInterceptor(encryptInterceptor(needEncrypt))
                .addInterceptor(ServerFallbackManager.getInstance().getFallbackInterceptor())
                .addInterceptor(GatewayWarning.getInstance().getInterceptor())
                .dns(getDns())
                .build();
    }

    /**
     * Uses double-checked locking on a volatile field, so exactly one base client with 20-second
     * connect, write and read timeouts is built and shared by all derived clients.
     */
    private static OkHttpClient getBaseClient() {
        if (sBaseClient == null) {
            synchronized (SDKWrapper.class) {
                if (sBaseClient == null) {
                    sBaseClient = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .build();

                }
            }
        }
        return sBaseClient;
    }

    /**
     * The header interceptor runs before the body interceptor, so the User-Agent is set before the
     * JSON body replaces the original body.
     */
    private OkHttpClient getPostOkHttpClient(final Bundle params, final boolean needEncrypt) {
        OkHttpClient.Builder builder = getBaseClient().newBuilder();
        return builder
                .addInterceptor(addHeaderIntercept())
                .addInterceptor(addRequestBodyCommonParamsAndEncryptInterceptor(params, needEncrypt))
                .dns(getDns())
                .build();
    }

    //get DNS, SystemFirstDns if mEnableDoh is set, otherwise the system DNS
    private Dns getDns() {
        // SDKAPI.mEnableDoh is read each time a client is built, so changing it only affects
        // clients created afterwards.
        if (SDKAPI.mEnableDoh) {
            return SystemFirstDns.getInstance();
        }
        return Dns.SYSTEM;
    }

    /**
     * 增加头部信息
     */
    private Interceptor addHeaderIntercept() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request oldRequest = chain.request();
                // add appends a value rather than replacing one, so a request that already carries
                // a User-Agent ends up with two.
                okhttp3.Headers.Builder newHeadersBuilder = oldRequest.headers().newBuilder();
                newHeadersBuilder.add(USER_AGENT, getUserAgent(mAct));
                return chain.proceed(oldRequest.newBuilder().headers(newHeadersBuilder.build()).build());
            }
        };
    }

    /**
     * 公共参数
     */
    private Interceptor addCommonParamsInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request request;
                String method = originalRequest.method();
                if (METHOD_POST.equals(method)) {
                    // post
                    if (originalRequest.body() instanceof FormBody) {
                        FormBody.Builder newFormBody = new FormBody.Builder();
                        FormBody oidFormBody = (FormBody) originalRequest.body();
                        for (int i = 0; i < oidFormBody.size(); i++) {
                            if (!TextUtils.isEmpty(oidFormBody.encodedName(i))) {
                                String encodedValue = oidFormBody.encodedValue(i) == null ? "" : oidFormBody.encodedValue(i);
                                newFormBody.addEncoded(oidFormBody.encodedName(i), encodedValue);
                            } else {
                                SDKLog.i("[REQUEST].[PARAMS].[POST KEY NULL]",
                                        oidFormBody.encodedName(i) + " = " + oidFormBody.encodedValue(i) + "\n");
                            }
                        }

                        // A snapshot is taken so that a put from another thread during the loop
                        // cannot throw ConcurrentModificationException.
                        Map<String, String> map = copyOf(postCommomMap);
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            if (!TextUtils.isEmpty(entry.getKey())) {
                                newFormBody.addEncoded(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                            } else {
                                SDKLog.i("[REQUEST].[PARAMS].[POST KEY NULL]",
                                        entry.getKey() + " = " + entry.getValue() + "\n");
                            }
                        }
                        request = originalRequest.newBuilder().post(newFormBody.build()).build();
                    } else {
                        // When a POST body is not a form, such as JSON or multipart, the POST
                        // common parameters go into the URL instead. setQueryParameter replaces
                        // any query parameter of the same name, and the original body is
                        // reattached unchanged.
                        HttpUrl.Builder newBuilder = originalRequest.url().newBuilder();
                        Map<String, String> map = copyOf(postCommomMap);
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            if (!TextUtils.isEmpty(entry.getKey())) {
                                String value = entry.getValue() == null ? "" : entry.getValue();
                                newBuilder.setQueryParameter(entry.getKey(),
                                        value);
                            } else {
                                SDKLog.i("[REQUEST].[PARAMS].[POST KEY NULL]",
                                        entry.getKey() + " = " + entry.getValue() + "\n");
                            }
                        }
                        HttpUrl tmpUrl = newBuilder.build();
                        request = originalRequest.newBuilder()
                                .url(tmpUrl).post(originalRequest.body()).build();
                    }
                } else if (METHOD_GET.equals(method)) {
                    // get
                    HttpUrl.Builder newBuilder = originalRequest.url().newBuilder();
                    Map<String, String> map = copyOf(getCommomMap);
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (!TextUtils.isEmpty(entry.getKey())) {
                            // GET values were already turned from null into "" when stored, so
                            // this passes them straight through. setQueryParameter overrides a
                            // same-named parameter that the caller set in the URL.
                            newBuilder.setQueryParameter(
                                    entry.getKey(), entry.getValue());
                        } else {
                            SDKLog.i("[REQUEST].[PARAMS].[GET KEY NULL]",
                                    entry.getKey() + " = " + entry.getValue() + "\n");
                        }
                    }
                    HttpUrl tmpUrl = newBuilder.build();
                    request = originalRequest.newBuilder().url(tmpUrl).build();
                } else {
                    request = originalRequest;
                }
                return chain.proceed(request);
            }
        };
    }


    private Interceptor encryptInterceptor(final boolean needEncrypt) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response;
                Request oldRequest = chain.request();
                HttpUrl oldHttpUrl = oldRequest.url();

                HttpUrl encodedHttpUrl;
                if (needEncrypt) {
                   //对url参数进行编码
                    encodedHttpUrl = encode(oldRequest, oldHttpUrl);
                } else {
                    // Without signing, the URL is rebuilt unchanged, so the logging and timing
                    // below are the same in both modes.
                    encodedHttpUrl = oldRequest.url().newBuilder().build();
                }
                Request newRequest = oldRequest.newBuilder().url(encodedHttpUrl).build();
                String query = encodedHttpUrl.query();
                if (!TextUtils.isEmpty(query)) {
                    SDKLog.i("[REQUEST].[QUERY]", encodedHttpUrl.query());
                }
                SDKLog.i("[REQUEST].[BEGIN]", "\n" + "============REQUEST BEGIN============" + "\n");
                // Each query parameter is logged, including the appended code parameter when
                // signing is on.
                int querySize = encodedHttpUrl.querySize();
                for (int i = 0; i < querySize; i++) {
                    SDKLog.i("[REQUEST].[PARAMS]",
                            encodedHttpUrl.queryParameterName(i) + " = " + encodedHttpUrl
                                    .queryParameterValue(i) + "\n");
                }
                long startTime = System.currentTimeMillis();
                response = chain.proceed(newRequest);
                long endTime = System.currentTimeMillis();
                SDKLog.i("[REQUEST].[END]",
                        "============REQUEST END==============" + " \n" + "cost : " + "[" + (endTime
                                - startTime) + " ms]" + "  \n");
                return response;
            }
        };
    }

    private Interceptor addRequestBodyCommonParamsAndEncryptInterceptor(final Bundle params,
            final boolean needEncrypt) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                if (needEncrypt) {
                    String code = Http.createUrlEncryptCode(params);
                    params.putString("code", code);
                }

                JSONObject postParams = bundle2JSONObject(params);
                // Whatever body the Retrofit call built is discarded. The request is always sent
                // as a POST with this JSON body.
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), postParams.toString());
                Request.Builder builder = chain.request().newBuilder();
                Request oidRequest = builder.post(body).build();

                HttpUrl oldHttpUrl = chain.request().url();
                // Only used for logging. The URL itself is neither signed nor changed.
                HttpUrl newHttpUrl = oldHttpUrl.newBuilder().build();
                if (!TextUtils.isEmpty(newHttpUrl.query())) {
                    SDKLog.i("[REQUEST].[QUERY]", newHttpUrl.query());
                }
                SDKLog.i("[REQUEST].[BEGIN]", "\n" + "============REQUEST BEGIN============" + "\n");
                SDKLog.i("[REQUEST].[PARAMS]", postParams.toString());
                long startTime = System.currentTimeMillis();
                Response response = chain.proceed(oidRequest);
                long endTime = System.currentTimeMillis();
                SDKLog.i("[REQUEST].[END]", "============REQUEST END==============" + " \n"
                        + "cost : " + "[" + (endTime - startTime) + " ms]" + "  \n");
                return response;
            }
        };
    }

    /**
     * Collects the first value of each query name and signs that map. addQueryParameter appends
     * rather than replaces, so a URL that already has a code parameter gets a second one.
     */
    private static HttpUrl encode(Request request, HttpUrl httpUrl) {
        Set<String> queryParameterNames = httpUrl.queryParameterNames();
        final HashMap<String, String> paramsMap = new HashMap<>();
        for (String key : queryParameterNames) {
            paramsMap.put(key, httpUrl.queryParameter(key));
        }
        String code = createUrlEncryptCode(paramsMap);
        return request.url().newBuilder().addQueryParameter("code", code).build();
    }


    /**
     * Sorts the keys so that the signature does not depend on map order. For example, {b=2, a=1}
     * yields "a=1&b=2". That string goes through AlriTraUtil.desEncodeString and the result is
     * MD5-hashed. A null value is appended as the text "null" by StringBuilder, and an empty map
     * signs "".
     */
    private static String createUrlEncryptCode(HashMap<String, String> props) {
        if (props == null) {
            return "";
        }
        StringBuilder signBase = new StringBuilder();
        Set<String> keys = props.keySet();
        int size = keys.size();
        String[] keysArra = new String[size];
        int count = 0;
        for (String key : keys) {
            keysArra[count] = key;
            count++;
        }
        Arrays.sort(keysArra);
        // Acts as a first-item flag, so "&" goes only between pairs and never before the first.
        boolean needZhoucheng = true;
        for (int i = 0; i < size; i++) {
            String key = keysArra[i];
            String value = props.get(key);
            if (needZhoucheng) {
                needZhoucheng = false;
            } else {
                signBase.append("&");
            }
            signBase.append(key).append("=").append(value);
        }
        return MD5Util.MD5(AlriTraUtil.desEncodeString(signBase.toString()));
    }

    /**
     * Overwrites mAppId with the app id from the login response, which changes what isForCP
     * returns afterwards. The uid is set before it is passed to GASDKMnanger and before
     * LOGIN_SUCCESS_DATA is published, so subscribers see a consistent state.
     */
    public void saveLoginInfo(LoginResult result) {
        loginInfo = result.loginInfo;
        mAppId = loginInfo.appId;
        mAuthCode = loginInfo.authorCode;
        mUid = loginInfo.userId;
        mExitSDK = result.exitSDK;
        GASDKMnanger.getInstance().setUserId(mUid);
        EventBus.publish("LOGIN_SUCCESS_DATA", loginInfo);
    }

    public LoginInfo getLoginInfo() {
        // After clearLoginInfo, getUid returns null, so callers get an empty LoginInfo instead of
        // null.
        if (TextUtils.isEmpty(getUid())) {
            return new LoginInfo();
        }
        return loginInfo;
    }

    /**
     * The game user info is reset through setGameUserInfo(null), which rewrites the role and zone
     * common parameters as "" rather than removing them. mAppId and mExitSDK are kept.
     */
    public void clearLoginInfo() {
        loginInfo = null;
        mAuthCode = null;
        mUid = null;
        setGameUserInfo(null);
    }

    public String getForceLoginSDKName() {
        return getInstance().getStringData("alritra_thirdLogin");
    }

    /**
     * The start timestamp is taken but never read. Device, CPU and phone-number values come from
     * AlriTraUtil, and the rest are read from android.os.Build.
     */
    private void phoneInfoInit() {
        @SuppressWarnings("unused")
        long start = System.currentTimeMillis();
        phoneInfoInstance = new PhoneInfo();
        phoneInfoInstance.setDevice(AlriTraUtil.getDeviceId());
        phoneInfoInstance.setPhoneType(AlriTraUtil.getPhoneType());
        phoneInfoInstance.setCpuId(AlriTraUtil.getCpuId());
        phoneInfoInstance.setDeviceName(android.os.Build.MODEL);
        phoneInfoInstance.setPhoneNum(AlriTraUtil.getPhoneNum());
        phoneInfoInstance.setBuildName(Build.ID);
        phoneInfoInstance.setHardwareName(Build.HARDWARE);
        phoneInfoInstance.setOsVersion(Build.VERSION.RELEASE);
        phoneInfoInstance.setOsName("android");
        phoneInfoInstance.setApiLevel(String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * Appends "/" when it is missing, so "host/api" is stored as "host/api/".
     */
    private void setServer(String server) {
        mServer = server.endsWith("/") ? server : server + "/";
    }

    /**
     * The Retrofit instances held by the managers have the old base URL built in, so each of them
     * is told to rebuild after the server changes.
     */
    public void updateServer(String server) {
        setServer(server);
        refreshRetrofitApiServices();
    }

    private void refreshRetrofitApiServices() {
        ApiHelper.getInstance().refreshApi();
        LoginNetMsgCenter.getInstance().refreshApi();
        PayNetMsgCenter.getIns().refreshApi();

        GameUtilManager.getIns().refreshApi();
    }


    public String getStringData(String key) {
        return ThirdSDKManager.getString(key);
    }

    public Dialog getCurDialog() {
        return curDialog;
    }

    public void setCurDialog(Dialog curDialog) {
        this.curDialog = curDialog;
    }

    /**
     * Requires a numeric app id above 9999 that is not 10063. For example, "12345" gives true,
     * while "9999" and "10063" give false. A non-numeric id throws NumberFormatException.
     */
    public boolean isForCP() {
        return !(TextUtils.isEmpty(mAppId)) && (Integer.parseInt(mAppId) > 9999
                && Integer.parseInt(mAppId) != 10063);
    }

    /**
     * Returns true only when the given type is in ThirdSDKManager's special pay-type set. An empty
     * type or an empty or null set gives false.
     */
    public boolean isPaybaceFromClient(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        } else if (ThirdSDKManager.getIns().getSpecialPayType() == null ||
                ThirdSDKManager.getIns().getSpecialPayType().size() <= 0) {
            return false;
        } else if (ThirdSDKManager.getIns().getSpecialPayType().contains(type)) {
            return true;
        }
        return false;
    }

    /**
     * Also publishes the id as the original_deviceid common parameter on both GET and POST
     * requests. A null id is stored in the maps as "".
     */
    public void setDeviceId(String deviceId) {

        this.deviceId = deviceId;
        addCommonParams("original_deviceid", deviceId);
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Only the device id callback is forwarded, always with code 0. The OAID and GAID results are
     * ignored.
     */
    public void getDeviceId(SDKCallBack.Base1 callback) {
        DeviceInfo.getInstance().getDeviceId(new UniqueIdListener() {
            @Override
            public void onOAIDAvalid(boolean b, String s, String s1, String s2) {

            }

            @Override
            public void onDeviceId(String s) {
                callback.callback(0, s);
            }

            @Override
            public void onGAID(boolean b, String s) {

            }
        });
    }

    /**
     * Nothing happens when the callback is null. Each identifier reaches the callback through its
     * own method, in whatever order DeviceInfo reports it.
     */
    public void getDeviceId(SDKCallBack.DeviceInfo deviceInfoCallback) {
        if (deviceInfoCallback != null) {
            DeviceInfo.getInstance().getDeviceId(
                    new UniqueIdListener() {
                        @Override
                        public void onOAIDAvalid(boolean b, String s, String s1, String s2) {
                            deviceInfoCallback.onOaid(s);
                        }

                        @Override
                        public void onDeviceId(String s) {
                            deviceInfoCallback.onOriginalDeviceID(s);
                        }

                        @Override
                        public void onGAID(boolean b, String s) {
                            deviceInfoCallback.onGoogleId(s);
                        }
                    }
            );

            // 获取易盾指纹Id
            SDKExtend sdk = ExtendSDKs.get().getSDK("yidunzhiwen");
            // The fingerprint id is requested only when that extension SDK is registered. Its
            // result reaches onFingerPointId only on code 0 with a non-empty payload, so failures
            // are dropped silently.
            if (sdk != null) {
                LoginEventData.Login param = new LoginEventData.Login();
                param.thirdExtendInfo = "GET_FINGERPOINT_ID";
                param.extend = new SDKCallBack.Extend() {

                    @Override
                    public void callback(int code, String jsonObject) {
                        if (code == 0 && !TextUtils.isEmpty(jsonObject)) {
                            deviceInfoCallback.onFingerPointId(jsonObject);
                        }
                    }
                };

                sdk.command(param);
            }

        }

    }

    /**
     * Delegates only when the registered extension implements YiDunZhiWenAble. Otherwise it
     * reports code 7000000 with an empty JSON object and an empty string, so callers always get a
     * reply.
     */
    public void getYiDunZhiWenInfo(SDKCallBack.FingerPointInfo fingerPointInfoCallback) {
        if (fingerPointInfoCallback == null) {
            return;
        }
        SDKExtend sdk = ExtendSDKs.get().getSDK("yidunzhiwen");
        if (sdk instanceof SDKExtend.YiDunZhiWenAble) {
            ((SDKExtend.YiDunZhiWenAble) sdk).getYiDunZhiWenInfo(fingerPointInfoCallback);
        } else {
            fingerPointInfoCallback.onFingerPointInfo(
                    7000000,
                    new JSONObject().toString(), ""
            );
        }
    }

    /**
     * A null callback is only logged. When the live-detect extension is missing or lacks
     * LiveDetectAble, the callback receives code 7000004 with an error message.
     */
    public void getLiveDetectInfo(SDKCallBack.LiveDetectInfo liveDetectInfoCallback, JSONObject authBizData) {
        if (liveDetectInfoCallback == null) {
            SDKLog.i("liveDetectInfoCallback is null");
            return;
        }
        SDKExtend sdk = ExtendSDKs.get().getSDK("yidunLiveDetect");
        if (sdk instanceof SDKExtend.LiveDetectAble) {
            ((SDKExtend.LiveDetectAble) sdk).detect(liveDetectInfoCallback, authBizData);
        } else {
            liveDetectInfoCallback.onLiveDetectInfo(
                    7000004, "", "yidunLiveDetect sdk not exist");
        }
    }

    /**
     * Empty values are ignored, so an OAID that was already set stays in place and in the common
     * parameters.
     */
    public void setOaid(String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return;
        }
        this.oaid = oaid;
        addCommonParams("oaid", this.oaid);
    }

    public String getOaid() {
        return this.oaid;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getClientId() {
        return mClientId;
    }

    /**
     * Falls back to the literal "defualt_project_id" when the configured value is missing or
     * empty.
     */
    public String getProjectId() {
        if (TextUtils.isEmpty(getStringData("proj_project_id"))) {
            return "defualt_project_id";
        }
        return getStringData("proj_project_id");
    }

    public String getChannelName() {
        return getStringData("alritra_channelName");
    }

    public String getGameName() {
        return getStringData("alritra_gameName");
    }

    public String getSubGameName() {
        return getStringData("alritra_subGameName");
    }

    public String getPackageName() {
        return getStringData("alritra_packageName");
    }

    public String getVersionName() {
        return getStringData("alritra_versionName");
    }

    public String getCloudId() {
        return getStringData("alritra_cloudId");
    }

    public String getGameId() {
        return getStringData("alritra_gameId");
    }

    /**
     * Returns null when no login is stored. getToken and getSnsId return "" in the same case.
     */
    public String getMobile() {
        String mobile = null;
        if (loginInfo != null) {
            mobile = loginInfo.mobile;
        }
        return mobile;
    }

    public String getUserName() {
        String userName = null;
        if (loginInfo != null) {
            userName = loginInfo.userName;
        }
        return userName;
    }

    public String getServer() {
        return mServer;
    }

    /**
     * Built lazily on first use and then cached, so later hardware or OS readings are not
     * refreshed.
     */
    public PhoneInfo getPhoneInfo() {
        if (phoneInfoInstance == null) {
            phoneInfoInit();
        }
        return phoneInfoInstance;
    }

    public void setCurAct(Activity act) {
        mAct = act;
    }

    public Activity getAct() {
        return mAct;
    }

    public Context getContext() {
        return ThirdSDKManager.getIns().getContext();
    }

    /**
     * Refills an empty or null uid from the stored login info. After clearLoginInfo that info is
     * null too, so null is returned.
     */
    public String getUid() {
        if(TextUtils.isEmpty(mUid)) {
           if(loginInfo != null) {
               mUid = loginInfo.userId;
           }
        }

        return mUid;
    }

    public String getToken(){
        return loginInfo != null ? loginInfo.token:"";
    }

    public String getSnsId(){
        return loginInfo != null ? loginInfo.snsId:"";
    }

    public String getExitSDK() {
        return mExitSDK;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setAuthCode(String authCode) {
        mAuthCode = authCode;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    /**
     * An app id resource of exactly "9999" uses the variant of GetAccountDBFile that takes no id.
     * Any other value, including a missing one, is passed along as the id.
     */
    public String getDBFolderPath(Context mContext) {
        if (mContext == null) {
            return null;
        }
        String appId = ResourceUtil.getString(mContext, "alritra_appId");
        if ("9999".equals(appId)) {
            return SDKBufDir.GetAccountDBFile(mContext);
        } else {
            return SDKBufDir.GetAccountDBFile(mContext, appId);
        }
    }

    /**
     * Without a context the network is treated as available, so callers such as
     * handledNetworkError then choose the second error message. The ConnectivityManager is looked
     * up once and reused.
     */
    public boolean isNetAvailable() {
        if (getContext() == null) {
            //没有上下文时直接视为网络可用
            return true;
        }
        if (manager == null) {
            manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo net = manager.getActiveNetworkInfo();

        // Returns true only when there is an active network and it is connected.
        return ((net == null) || !net.isConnected()) ? false : true;
    }

    public void setTopAct(String actName, Bundle data) {
        topAct = actName;
        topData = data;
    }

    public String getTopAct() {
        return topAct;
    }

    public Bundle getTopData() {
        return topData;
    }

    public void setLoginConfig(LoginConfig config) {
        loginConfig = config;
    }

    /**
     * Falls back to LoginManager's locally stored config and caches it, so a later setLoginConfig
     * is needed to replace it.
     */
    public LoginConfig getLoginConfig() {
        if (loginConfig == null) {
            loginConfig = LoginManager.getInstance().getLocalConfig();
        }
        return loginConfig;
    }

    /**
     * Treats timeouts and interrupted I/O, socket failures, bad URLs, DNS failures and TLS
     * handshake failures as network errors. Other IOExceptions, such as HTTP protocol errors, do
     * not count.
     */
    public boolean isNetWorkError(Throwable throwable) {
        return (throwable instanceof InterruptedIOException ||
                throwable instanceof SocketException ||
                throwable instanceof URISyntaxException ||
                throwable instanceof MalformedURLException ||
                throwable instanceof UnknownHostException ||
                throwable instanceof SSLHandshakeException);
    }

    /**
     * Returns true for network errors after logging a message. Handshake failures and a lost
     * connection get the ty_sdk_net_error_1 text, and any other network error gets
     * ty_sdk_net_error_2. The toast is shown only when the SDK is not in overseas mode.
     * Non-network errors return false so the caller can handle them.
     */
    public boolean handledNetworkError(Throwable e) {
        boolean isHandled = true;
        if (isNetWorkError(e)) {
            String msg = null;
            if (e instanceof SSLHandshakeException || !isNetAvailable()) {
                msg = ThirdSDKManager.getString("ty_sdk_net_error_1");
            } else {
                msg = ThirdSDKManager.getString("ty_sdk_net_error_2");
            }
            SDKLog.e(msg);
            if (!SDKAPI.getIns().isOverSea()) {
                SDKToast.Toast(msg);
            }
        } else {
            isHandled = false;
            SDKLog.i("not network error"
                    + e.getClass().getSimpleName()
                    + "\t"
                    + e.toString());
        }
        return isHandled;
    }

    /**
     * Captcha errors count as handled for code 1, which shows a toast, and for code -1, which is
     * silent. Live-detect errors count as handled for 7001002 or 7000004, which show the captcha
     * toast, for 7001003, which shows the overtime toast, and for 7001001, which is silent. Every
     * other code or type returns false.
     */
    public boolean handledCaptchaError(Throwable e) {
        if (e instanceof YiDunCaptchaError) {
            YiDunCaptchaError error = (YiDunCaptchaError) e;
            if (error.getCode() == 1) {
                SDKToast.Toast(ThirdSDKManager.getString("sdk_captcha_error_msg"));
                return true;
            } else if (error.getCode() == -1) {
                return true;
            }
        } else if (e instanceof YiDunDetectError) {
            YiDunDetectError error = (YiDunDetectError) e;
            if (error.getCode() == 7001002
                    || error.getCode() == 7000004) {
                SDKToast.Toast(ThirdSDKManager.getString("sdk_captcha_error_msg"));
                return true;
            } else if (error.getCode() == 7001003) {
                SDKToast.Toast(ThirdSDKManager.getString("sdk_live_detect_overtime_msg"));
                return true;
            } else if (error.getCode() == 7001001) {
                return true;
            }
        }
        return false;
    }

    public void setLightMode(boolean isLightMode) {
        mLightMode = isLightMode;
    }

    public boolean isLightMode() {
        return mLightMode;
    }

    public ServerLangEnum getCurrentServerLanguage() {
        return mServerLanguage;
    }

    /**
     * Setting null keeps the last lang parameter in the common maps, because updateServerLanguage
     * only adds a value and never removes one.
     */
    public void setServerLanguage(ServerLangEnum language) {
        mServerLanguage = language;
        updateServerLanguage();
    }

    private void updateServerLanguage() {
        ServerLangEnum language = getCurrentServerLanguage();
        if (language != null) {
            addCommonParams("lang", language.getValue());
        }
    }

    public void setGAID(String gaid) {
        mGaid = gaid;
    }

    public String getGAID() {
        return mGaid;
    }

    public boolean enableUseGAID4UUID() {
        return "true".equalsIgnoreCase(getStringData("ty_enable_gaid_4_uuid"));
    }

    /**
     * Writes the role and zone ids to both common-parameter maps and to GASDKMnanger's properties.
     * A null param writes "" for each key instead of removing it, so requests keep sending empty
     * values.
     */
    public void setGameUserInfo(GameUserInfoParam param) {

        SDKLog.d("setGameUserInfo, param:" + param);

        mGameUserInfo = param;

        if (mGameUserInfo != null) {
            addCommonParams("sdk_game_role_id", mGameUserInfo.getRoleId());
            addCommonParams("sdk_game_zone_id", mGameUserInfo.getServerId());
            GASDKMnanger.getInstance().addProperty("sdk_game_role_id", mGameUserInfo.getRoleId());
            GASDKMnanger.getInstance().addProperty("sdk_game_zone_id", mGameUserInfo.getServerId());
        } else {
            addCommonParams("sdk_game_role_id", "");
            addCommonParams("sdk_game_zone_id", "");
            GASDKMnanger.getInstance().addProperty("sdk_game_role_id", "");
            GASDKMnanger.getInstance().addProperty("sdk_game_zone_id", "");
        }
    }

    public GameUserInfoParam getGameUserInfo() {
        return mGameUserInfo;
    }

    static {
        // Loads the named native library when the class is first initialised. If the library is
        // missing, an UnsatisfiedLinkError stops SDKWrapper from loading at all.
        System.loadLibrary("nicai");
    }

    /**
     * The GET map is checked first, so a key added through addCommonParams returns its GET value.
     * A key present in neither map returns null.
     */
    public String getCommonParams(String param){
        if(getCommomMap.containsKey(param)){
            return getCommomMap.get(param);
        }else if(postCommomMap.containsKey(param)){
            return postCommomMap.get(param);
        }
        return null;
    }

}
