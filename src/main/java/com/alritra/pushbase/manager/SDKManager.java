/*
 * Holds push SDK state for the process as a singleton and coordinates push channels, analytics
 * tracking and cached parameters. onApplicationCreate is expected to run before the other calls:
 * it builds the analytics client and creates each SDK class named by ReflectUtil, and without it
 * gasdk stays null and no local-push SDK is found. init then stores the context and params,
 * registers every PushSDK from PushSDKRegister and saves identifying fields as JSON in
 * SharedPreferences. getPushParamsBuilder merges those cached fields with the permission state,
 * the stored user id and the live params, while setUserId and setMessageHanlder pass their values
 * to each channel, with messages routed through HookPushCallback.
 */
package com.alritra.pushbase.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calrivik.log.GASDK2InnerFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.logapi.IGASDK;
import com.alritra.pushbase.R;
import com.alritra.pushbase.callback.IPushMessageCallback;
import com.alritra.pushbase.params.PushEnum;
import com.alritra.pushbase.params.PushParams;
import com.alritra.pushbase.third.PushSDK;
import com.alritra.pushbase.third.SDK;
import com.alritra.pushbase.third.SDKLocalPush;
import com.alritra.pushbase.third.manager.PushSDKRegister;
import com.alritra.pushbase.util.LogUtils;
import com.alritra.pushbase.util.ReflectUtil;
import com.alritra.pushbase.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class SDKManager {
    /**
     * 打开了通知权限
     */
    public final static String PERMISSION_OPEN = "1";
    /**
     * SDK无法获取通知权限状态
     */
    public final static String PERMISSION_UNKNOWN = "2";
    /**
     * Key for the last user id in the SharedPreferences file named after the package; setUserId
     * writes it and getSPUserId reads it.
     */
    private static final String SP_UID = "sp_uid";
    private PushParams pushParams;
    private Context mContext;
    private String userId;

    private IGASDK gasdk;

    /**
     * Filled only by onApplicationCreate with reflectively created SDK objects; getLocalPushSDK
     * searches it.
     */
    private List<SDK> sdks = new ArrayList<>();

    /**
     * One forwarding callback is given to every channel, so replacing pushMessageCallback later
     * takes effect without registering the channels again.
     */
    private final HookPushCallback hookPushCallback = new HookPushCallback();

    private IPushMessageCallback pushMessageCallback;

    /**
     * Reassigned from PushSDKRegister each time init, setUserId or setMessageHanlder runs, so it
     * reflects the registry as of the last such call.
     */
    private List<PushSDK> allSDK = new ArrayList<>();
    private boolean isLogEnable;

    public boolean isLogEnable() {
        return isLogEnable;
    }

    public PushParams getPushParams() {
        return pushParams;
    }

    /**
     * Falls back to the Application from onApplicationCreate when init has not set a context, so
     * SharedPreferences access works in either order; it returns null if neither has run.
     */
    public Context getmContext() {
        if (mContext == null && mApplication != null)
            return mApplication;
        return mContext;
    }

    public static SDKManager getInstance() {
        return Holder.holder;
    }

    private static class Holder {
        private static final SDKManager holder = new SDKManager();
    }


    public void init(Context context, PushParams params) {
        this.mContext = context;
        this.pushParams = params;
        // Dereferences params, so a null value throws here; PushSDKManager.init filters out null
        // before calling.
        isLogEnable = pushParams.isLogEnable();

        allSDK = PushSDKRegister.getInstance().getAllSDK();
        for (PushSDK pushSDK : allSDK) {
            if (pushSDK != null) {
                pushSDK.regist(context, params);
            } else {
                LogUtils.e("No corresponding SDK found in init");
            }
        }
        // The cache is built after channel registration, and its fields come from pushParams and
        // getmContext(), both set above.
        HashMap<String, String> cacheParams = getStringStringHashMap();

        // Replaces the whole stored JSON string rather than merging it with earlier values.
        saveCacheParams(cacheParams);
    }

    /**
     * 初始化GaSdk 埋点
     */
    private void initGASDK(Context context) {
        GAConfiguration configuration = new GAConfiguration.Builder()
                .withContext(context)
                .withBaseUrl(baseUrl())
                .withProjectId(context.getResources().getString(R.string.growsdk_anroid_push_projectId))
                .withClientId(context.getResources().getString(R.string.growsdk_anroid_push_clientId))
                .withGameId(context.getResources().getString(R.string.growsdk_anroid_push_gameId))
                .build();
        this.gasdk = GASDK2InnerFactory.createGASDK(configuration);
    }

    /**
     * Picks the endpoint by which push classes are on the classpath: INTERNATIONAL only when the
     * Firebase class loads and the UPush class does not; both, neither, or UPush alone give
     * INTERNAL.
     */
    private BaseUrl baseUrl() {
        Class<?> clazzFirebase = null, clazzUPush = null;
        try {
            clazzFirebase = Class.forName("com.alritra.growsdk.third.FirebasePush");
        } catch (Exception ignored) {
            LogUtils.i("clazzFirebase:null");
        }
        try {
            clazzUPush = Class.forName("com.alritra.growsdk.third.UPush");
        } catch (Exception e) {
            LogUtils.i("clazzUPush:null");
        }
        if (clazzFirebase != null && clazzUPush == null) {
            LogUtils.i("BaseUrl.INTERNATIONAL");
            return BaseUrl.INTERNATIONAL;
        }
        LogUtils.i("BaseUrl.INTERNAL");
        return BaseUrl.INTERNAL;
    }

    public IGASDK getGasdk() {
        return gasdk;
    }

    public ParamsBuilder getPushParamsBuilder() {
        // Permission is reported as open or unknown, never as closed: a false result from Util
        // maps to PERMISSION_UNKNOWN.
        String p = PERMISSION_UNKNOWN;
        if (Util.getPushPermissionStatus(getInstance().getmContext())) {
            p = PERMISSION_OPEN;
        }
        ParamsBuilder paramsBuilder = ParamsBuilder.newInstance()
                .append("pushPermission", p)
                .append("push_sp_uid", getSPUserId())
                .append("sdk_push_message_type", "message");

        //获取池化保存的域
        HashMap<String, String> cacheParams = getCacheParams();
        // Cached fields are appended even before init sets pushParams, so events sent early in a
        // process still carry the identifiers saved by a previous run; once pushParams exists, the
        // live values and the session id are appended too.
        if (cacheParams != null) {
            paramsBuilder.append(cacheParams);
        }
        if (pushParams != null) {
            paramsBuilder.append("client_id", pushParams.getClientId())
                    .append("app_id", pushParams.getAppId())
                    .append("project_id", pushParams.getProjectId())
                    .append("game_id", pushParams.getGameId())
                    .append("cloud_id", pushParams.getCloudId())
                    .append("package_name", getmContext().getPackageName())
                    .append("sdk_c_version", "1.0.21_20251110-RELEASE")
                    .append("sdk_session_id", pushSessionId);
        }
        return paramsBuilder;
    }

    private static final String SP_CACHE_NAME = "growsdk-push-local";
    private static final String SP_CACHE_KEY = "kvs";

    /**
     * Returns null when there is no context, and also when the stored text fails to parse as a
     * JSON object, so callers must check for null.
     */
    private HashMap<String, String> getCacheParams() {
        HashMap<String, String> hashMap = null;
        Context context = getmContext();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE);
            String apks = sharedPreferences.getString(SP_CACHE_KEY, "");
            hashMap = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(apks);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    hashMap.put(key, value);
                }
            } catch (Exception e) {
                hashMap = null;
            }
        }
        return hashMap;

    }

    private void saveCacheParams(HashMap<String, String> hashMap) {
        Context context = getmContext();
        if (context != null) {
            JSONObject jsonObject = new JSONObject(hashMap);
            String json = jsonObject.toString();
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(SP_CACHE_KEY, json).apply();
        }
    }


    /**
     * Builds the fields that init saves; getPushParamsBuilder appends the same keys live and adds
     * the session id, which is not cached because it changes each process.
     */
    private HashMap<String, String> getStringStringHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("client_id", pushParams.getClientId());
        map.put("app_id", pushParams.getAppId());
        map.put("project_id", pushParams.getProjectId());
        map.put("game_id", pushParams.getGameId());
        map.put("cloud_id", pushParams.getCloudId());
        map.put("package_name", getmContext().getPackageName());
        map.put("sdk_c_version", "1.0.21_20251110-RELEASE");
        return map;
    }

    /**
     * Order of steps: the analytics user id is set first, then each channel gets the id, then it
     * is persisted for getSPUserId. The persisting step needs init or onApplicationCreate to have
     * supplied a context.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        setGAUserId();
        allSDK = PushSDKRegister.getInstance().getAllSDK();
        for (PushSDK pushSDK : allSDK) {
            if (pushSDK != null) {
                pushSDK.setUserId(userId);
            } else {
                LogUtils.e("No corresponding SDK found in setUserId");
            }
        }

        SharedPreferences.Editor sp = getmContext().getSharedPreferences(getmContext().getPackageName(), Context.MODE_PRIVATE).edit();
        sp.putString(SP_UID, userId);
        sp.apply();
    }

    private void setGAUserId() {
        if (gasdk != null) {
            gasdk.setUserId(getUserId());
        } else {
            LogUtils.e("The static method setUserId(String userId) should be called before calling init(Context ctx, PushParams paramsBuilder)");
        }
    }

    /**
     * An empty or null id is replaced with a fixed default string and kept in the field, so gasdk
     * never receives an empty user id.
     */
    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = "GROWSDK-PUSHSDK-DEFAULT-USERID";
        }
        return userId;
    }

    /**
     * Reads the persisted id, which survives restarts unlike the userId field; before any
     * setUserId it returns the same default that getUserId uses.
     */
    public String getSPUserId() {
        SharedPreferences sp = getmContext().getSharedPreferences(getmContext().getPackageName(), Context.MODE_PRIVATE);
        LogUtils.i("sp_uid：" + sp.getString(SP_UID, ""));
        return sp.getString(SP_UID, "GROWSDK-PUSHSDK-DEFAULT-USERID");
    }

    /**
     * The callback is stored before the checks, so a handler set before init is kept, but channels
     * are wired to hookPushCallback only when params exist and name a push channel other than
     * DEFAULT.
     */
    public void setMessageHanlder(IPushMessageCallback callback) {
        this.pushMessageCallback = callback;
        if (pushParams == null) {
            LogUtils.e("The static method setMessageHanlder(IPushMessageCallback callback) should be called before calling" +
                    " init(Context ctx, PushParams paramsBuilder)");
            return;
        }
        if (pushParams.getPush() == PushEnum.DEFAULT) {
            LogUtils.e("The push channel is not set, please set the correct push channel");
            return;
        }
        allSDK = PushSDKRegister.getInstance().getAllSDK();
        for (PushSDK pushSDK : allSDK) {
            if (pushSDK != null) {
                pushSDK.setMessageHanlder(hookPushCallback);
            } else {
                LogUtils.e("No corresponding SDK found in setMessageHanlder");
            }
        }

    }

    /**
     * Set by onApplicationCreate; getmContext uses it as the fallback context.
     */
    private Application mApplication;


    public void onApplicationCreate(Application application) {
        try {
            this.mApplication = application;

            // Runs before the SDK loop and reads the project, client and game ids from the
            // Application's resources.
            initGASDK(application);

            // Each name is instantiated through a public no-arg constructor and cast to SDK. An
            // exception skips that name only, and the loop goes on with the remaining names.
            List<String> classNames = ReflectUtil.getClassName(application);
            for (String className : classNames) {
                try {
                    Class<?> cls = Class.forName(className);
                    SDK pushSDK = (SDK) cls.newInstance();
                    if (pushSDK != null) {
                        pushSDK.onApplicationCreate(application);
                        sdks.add(pushSDK);
                    } else {
                        LogUtils.e("No corresponding SDK found in onApplicationCreate");
                    }
                } catch (Exception e) {
                    LogUtils.e("Failed to load SDK " + className + " in onApplicationCreate");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 需要本地类的sdk获取的时候用这个
     */
    public SDKLocalPush getLocalPushSDK() {
        // Returns the first loaded SDK that is an SDKLocalPush, in the order ReflectUtil listed
        // the names; null when none loaded or onApplicationCreate has not run.
        for (SDK sdk : sdks) {
            if (sdk instanceof SDKLocalPush) {
                return (SDKLocalPush) sdk;
            }
        }
        return null;
    }

    /**
     * Created once when the class is initialized, so every event from one process shares it and a
     * restart yields a new one.
     */
    public static final String pushSessionId = UUID.randomUUID().toString();


    /**
     * Each method reads pushMessageCallback at call time; the channels only receive this hook
     * after setMessageHanlder has stored the callback, and PushSDKManager rejects a null one.
     */
    public class HookPushCallback implements IPushMessageCallback {

        @Override
        public void onMessageReceive(PushEnum push, String message) {
            pushMessageCallback.onMessageReceive(push, message);
        }

        @Override
        public void onMessageClick(PushEnum push, String message) {
            pushMessageCallback.onMessageClick(push, message);

        }

        @Override
        public void onMessageComplete(PushEnum push) {
            pushMessageCallback.onMessageComplete(push);

        }
    }
}
