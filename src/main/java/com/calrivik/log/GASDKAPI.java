/*
 * Builds and queues analytics events for one project. The constructor gathers device and
 * configuration values into shared base and properties JSON templates, reads the stored privacy
 * consent and starts a worker thread. The public track and profileTrack calls only hand a task to
 * TrackTaskManager. When that task runs, it copies the templates under their locks, adds event
 * fields and prefixed caller parameters, and hands the result to AnalyticsMessages. Once consent
 * is given, an event still lacking a real device id is held by an IDObserver on IDObservable until
 * the id is known.
 */
package com.calrivik.log;

import android.content.Context;
import android.text.TextUtils;

import com.calrivik.log.adapter.DbAdapter;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.ebarton.ProfileType;
import com.calrivik.log.logapi.IGASDK;
import com.calrivik.log.manager.GAJsonFromatManager;
import com.calrivik.log.manager.TrackTaskManager;
import com.calrivik.log.message.AnalyticsMessages;
import com.calrivik.log.observer.IDObservable;
import com.calrivik.log.thread.TrackTaskManagerThread;
import com.calrivik.log.utils.GASDKLog;
import com.calrivik.log.utils.NetworkUtil;
import com.calrivik.log.utils.SPUtils;
import com.calrivik.log.utils.Utils;
import com.alritra.component.device.DeviceInfo;
import com.alritra.component.listener.UniqueIdListener;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GASDKAPI implements IGASDK {

    /**
     * Null only in the no-argument constructor.
     */
    private final Context mContext;
    private final AnalyticsMessages mMessages;
    private GAConfiguration gasdkConfig;
    /**
     * Common properties template, guarded by its own monitor; every event works on a copy, never
     * on this object.
     */
    private JSONObject properties;
    private JSONObject lib;
    /**
     * Base-field template holding device_id, project_id and client_id, also guarded by its own
     * monitor.
     */
    private JSONObject base;
    /**
     * Decides in postEvent whether an event may be sent with placeholder ids or must wait for a
     * real device id.
     */
    private boolean acceptPrivacy;
    private SPUtils<String> sPUtils;
    private boolean isSdk = false;

    private static final String SDK_VERSION = "2.4.27_0320-RELEASE";

    /**
     * 32 * 1024 * 1024 = 33,554,432; setMaxCacheLogItems can only raise it.
     */
    private long mMaxCacheSize = 32 * 1024 * 1024;
    /**
     * Read into user_id when each queued event is built; profile events that name a subject drop
     * it.
     */
    private String mUserId = "0";

    private TrackTaskManager mTrackTaskManager;
    private TrackTaskManagerThread mTrackTaskManagerThread;

    /**
     * Static, so disabling it stops tracking for every instance, including tasks already queued,
     * because trackEvent checks it when the task runs.
     */
    private static boolean sEnableGA = true;

    public static void setGAEnable(boolean isEnable){
        sEnableGA = isEnable;
    }

    /**
     * Leaves every field at its default with context and messages null; deleteAll tolerates this
     * through its null check.
     */
    GASDKAPI() {
        mContext = null;
        mMessages = null;
    }

    GASDKAPI(Context mContext, GAConfiguration config) {
        gasdkConfig = config;
        this.mContext = mContext;

        // init privacy status
        acceptPrivacy = false;

        // The templates must exist before initPrivacyStatus and initGAJson write into them.
        properties = new JSONObject();
        lib = new JSONObject();
        base = new JSONObject();

        // DeviceInfo is initialised first because the privacy and properties setup below read
        // device values from it.
        DeviceInfo.getInstance().init(mContext);
        DbAdapter.getInstance(mContext, mContext.getApplicationContext().getPackageName());

        // Runs before initGAJson; the keys it writes (ids, sdk_accept_privacy) do not overlap with
        // those initGAJson writes, so neither overwrites the other.
        initPrivacyStatus(mContext);

        // properties json
        initGAJson();

        //mMessages
        mMessages = AnalyticsMessages.getInstance(mContext);
        // Points the message queue at the configured base URL before any event can be enqueued.
        mMessages.init(gasdkConfig.getBaseUrl().getBaseUrl());

        mTrackTaskManager = TrackTaskManager.getInstance();
        // stopTrackTaskThread and resumeTrackTaskThread act on the worker held in this field.
        mTrackTaskManagerThread = new TrackTaskManagerThread();
        Thread thread = new Thread(mTrackTaskManagerThread);
        thread.start();
    }

    @Override
    public boolean isMainProcess() {
        return NetworkUtil.isMainProcess(mContext, NetworkUtil.getMainProcessName(mContext));
    }

    @Override
    public void stopTrackTaskThread() {
        // Only sets the flag on the current worker; the field keeps pointing at it until
        // resumeTrackTaskThread replaces it.
        mTrackTaskManagerThread.setStop(true);
    }
    @Override
    public void resumeTrackTaskThread() {
        // Starts a fresh worker and thread rather than restarting the stopped one.
        mTrackTaskManagerThread = new TrackTaskManagerThread();
        Thread thread = new Thread(mTrackTaskManagerThread);
        thread.start();
    }

    @Override
    public long getMaxCacheSize() {
        return mMaxCacheSize;
    }

    @Override
    public void setMaxCacheLogItems(long maxCacheSize) {
        // Non-positive values are ignored and smaller ones leave the size unchanged: from the 32
        // MiB default, 16 MiB keeps 32 MiB while 64 MiB raises it to 64 MiB.
        if (maxCacheSize > 0) {
            mMaxCacheSize = Math.max(mMaxCacheSize, maxCacheSize);
        }
    }

    @Override
    public void deleteAll() {
        if (mMessages != null) {
            mMessages.deleteAll();
        }
    }

    public void isSDK(boolean isSdk) {
        this.isSdk = isSdk;
        // Rewrites project_id and client_id in the base template at once, so events built
        // afterwards follow the new mode.
        notifyParamsChange();
    }

    @Override
    public void setUserId(String userId) {
        // Not validated; the value is read when each queued event is built, not when track is
        // called.
        mUserId = userId;
    }


    @Override
    public void userAgreePrivacy() {
        acceptPrivacy = true;
        // Stored as the string "true" so initPrivacyStatus can parse it on the next launch;
        // sPUtils must already exist, which the constructor ensures by creating it first.
        sPUtils.put("acceptPrivacy", "true");
        addPropertiesJsonForPrivacy();
    }

    @Override
    public void addCommonParameter(String key, String value) {
        // Goes into the template without the proj_ prefix that per-event parameters get,
        // overwrites any same-named built-in key, and appears only in non-profile events.
        addPropertiesJson(key, value);
    }



    /**
     * 初始化隐私条款同意状态
     */
    private void initPrivacyStatus(Context context) {
        sPUtils = new SPUtils<>(context);
        // Boolean.parseBoolean yields false for a missing or any non-"true" value, so consent then
        // counts as not given.
        boolean accept = Boolean.parseBoolean(sPUtils.get("acceptPrivacy", "false"));
        if (accept) {
            userAgreePrivacy();
        } else {
            addPropertiesJsonNoPrivacy();
        }
    }

    private void notifyParamsChange() {
        // Outside SDK mode empty strings are stored, and generateBaseJson later fills them from
        // GASDKFactory.config.
        if (this.isSdk) {
            addBaseJson("project_id", gasdkConfig.getProjectId());
            addBaseJson("client_id", gasdkConfig.getClientId());
        } else {
            addBaseJson("project_id", "");
            addBaseJson("client_id", "");
        }
    }

    private void initGAJson() {
        GASDKLog.d("initGAJson start " + gasdkConfig.toString());
        addPropertiesJson("sdk_local_uuid", DeviceInfo.getInstance().getLocalUUID());
        addPropertiesJson("game_id", gasdkConfig.getGameId());
        addPropertiesJson("phone_model", DeviceInfo.getInstance().getPhoneModel());
        addPropertiesJson("phone_maker", DeviceInfo.getInstance().getPhoneMaker());
        addPropertiesJson("os_name", "Android");
        addPropertiesJson("os_version", DeviceInfo.getInstance().getOsVersion());
        // Drawn once per instance, so every event from this instance carries the same value, which
        // may be negative.
        addPropertiesJson("sdk_track_id", new SecureRandom().nextInt());
        addPropertiesJson("api_version", DeviceInfo.getInstance().getApiLevel());
        addPropertiesJson("sdk_manifest_version_code", DeviceInfo.getInstance().getVersionCode());
        addPropertiesJson("sdk_manifest_version_name", DeviceInfo.getInstance().getVersionName());
        GASDKLog.d("initGAJson success " + gasdkConfig.toString());
    }

    private void addPropertiesJson(String key, Object value) {
        // The track thread copies properties while the app's threads add to them.
        try {
            // Uses the same monitor as getProperties, so a copy never observes a put halfway
            // through.
            synchronized (properties) {
                properties.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户未同意隐私条款，初始条款
     */
    private void addPropertiesJsonNoPrivacy() {
        // Without consent device_id is the local UUID and the ad ids are fixed placeholders;
        // postEvent sends such events without waiting.
        addBaseJson("device_id", getPreDeviceId());
        addPropertiesJson("oaid", "default_oaid");
        addPropertiesJson("google_id", "default_gaid");
        addPropertiesJson("sdk_accept_privacy", "false");
    }

    private void addPropertiesJsonForPrivacy() {
        // The ids are written by the listener callbacks, not here; events built before a callback
        // fires carry the earlier template values.
        addDeviceIdAndOAIDAndGAID();
        addPropertiesJson("sdk_google_play_service", DeviceInfo.getInstance().getGooglePlayServiceVersion());
        addPropertiesJson("sdk_accept_privacy", "true");
    }

    /**
     * 用户同意了隐私条款 初始化设备ID 和 GAID
     */
    private void addDeviceIdAndOAIDAndGAID() {
        DeviceInfo.getInstance().getDeviceId(new UniqueIdListener() {
            @Override
            public void onDeviceId(String id) {
                GASDKLog.d("addDeviceId success deviceId " + id);
                // Updates the template for future events, then stores the id on IDObservable,
                // where postEvent and IDObserver read it, and posts it there.
                addBaseJson("device_id", id);
                addPropertiesJson("sdk_device_meta", DeviceInfo.getInstance().getDeviceMetaValue());
                IDObservable.getInstance().setGA_DVID(id);
                IDObservable.getInstance().postMessage(id);
            }

            @Override
            public void onGAID(boolean isUpdateSuccess, String gaid) {
                GASDKLog.d("addDeviceId success gaid " + gaid);
                // Also stored on IDObservable, because held events take google_id and oaid from
                // there rather than from the template.
                IDObservable.getInstance().setGA_GAID(gaid);
                addPropertiesJson("google_id", gaid);
            }

            @Override
            public void onOAIDAvalid(boolean isSupported, String oaid, String reqId, String errInfo) {
                GASDKLog.d("addDeviceId success oaid " + oaid);
                IDObservable.getInstance().setGA_OAID(oaid);
                addPropertiesJson("oaid", oaid);
            }
        });
    }

    /**
     * base filed 模型
     */
    private void addBaseJson(String key, Object value) {
        try {
            // Same monitor rule as properties; getBase copies under this lock.
            synchronized (base) {
                base.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one event that waited for the device id. When notified it fills in the ids and
     * enqueues the event once. mConsumed stops repeat sends, and the observer unregisters itself
     * once the event is enqueued.
     */
    private class IDObserver implements Observer {
        /**
         * Blocks a second send when both postEvent's direct call and a notification reach update;
         * update is synchronized, so checking and setting the flag cannot interleave.
         */
        private boolean mConsumed = false;
        private final GAJsonFromatManager build;

        public IDObserver(GAJsonFromatManager build) {
            this.build = build;
        }

        @Override
        public synchronized void update(Observable o, Object arg) {
            if (mConsumed) {
                return;
            }
            try {
                if (o instanceof IDObservable) {
                    // Patches the held event's own copies, not the templates, since the event was
                    // built before the ids were known.
                    build.getGaPropertiesModel().put("google_id", IDObservable.getInstance().getGA_GAID());
                    build.getGaPropertiesModel().put("oaid", IDObservable.getInstance().getGA_OAID());
                    build.getGaBaseFieldModle().put("device_id", IDObservable.getInstance().getGA_DVID());
                    build.getGaPropertiesModel().put("sdk_device_meta", DeviceInfo.getInstance().getDeviceMetaValue());
                    // With no message queue the observer stays registered and unconsumed, so a
                    // later notification can try again.
                    if (mMessages != null) {
                        mMessages.enqueueEventMessage(build.genarateSendJson());
                        mConsumed = true;
                        o.deleteObserver(this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提供默认值
     */
    private String getPreDeviceId() {
        return DeviceInfo.getInstance().getLocalUUID();
    }

    private boolean checkParams(GAJsonFromatManager build) {
        // Ready when device_id lacks "default" (a missing key reads as "default_device_id"), or
        // when the event names a profile subject and so carries no device_id. For example,
        // device_id "default_x" without profile_subject_type returns false.
        return !build.getGaBaseFieldModle().optString("device_id", "default_device_id").contains("default") ||
                build.getGaBaseFieldModle().has("profile_subject_type");
    }

    private void postEvent(JSONObject base, JSONObject lib, JSONObject properties) {
        GAJsonFromatManager build = new GAJsonFromatManager.Builder()
                .withBaseFieldJson(base)//公共字段
                .withLibJson(lib)//内部库字段
                .withPropertiesJson(properties)//properties字段
                .build();

        // Without consent events go out at once with placeholder ids; with consent they wait for a
        // real device id.
        if (acceptPrivacy) {// 用户已送同意隐私政策
            if (checkParams(build)) {
                mMessages.enqueueEventMessage(build.genarateSendJson());
            } else {
                //response observer
                IDObserver observer = new IDObserver(build);
                // Registering first and then checking getGA_DVID covers an id known before this
                // call; the consumed flag keeps a later notification from sending the event again.
                IDObservable.getInstance().addObserver(observer);
                String dvid = IDObservable.getInstance().getGA_DVID();
                if (!TextUtils.isEmpty(dvid) && !dvid.contains("default")) {
                    observer.update(IDObservable.getInstance(), dvid);
                }
            }
        } else {
            mMessages.enqueueEventMessage(build.genarateSendJson());
        }
    }

    private JSONObject generateBaseJson(EventType eventType, String eventName, String profileSubjectType, String profileSubjectPrimary) {
        try {
            // Works on a copy, so event-specific keys never leak into the template or later
            // events.
            JSONObject mBaseJson = getBase();
            mBaseJson.put("event_time", System.currentTimeMillis());
            mBaseJson.put("type", eventType.getEventType());
            mBaseJson.put("user_id", mUserId);
            mBaseJson.put("event", eventName);


            // Empty ids, as stored outside SDK mode, come from GASDKFactory.config, the
            // configuration last passed to GASDKFactory.createGASDK.
            if (mBaseJson.optString("client_id").isEmpty()) {
                mBaseJson.put("client_id", GASDKFactory.config.getClientId());
            }
            if (mBaseJson.optString("project_id").isEmpty()) {
                mBaseJson.put("project_id", GASDKFactory.config.getProjectId());
            }
            // Only when both subject values are non-empty: device_id and user_id are dropped, and
            // profile_subject_type then lets checkParams pass the event.
            if (!TextUtils.isEmpty(profileSubjectPrimary) && !TextUtils.isEmpty(profileSubjectType)) {
                mBaseJson.remove("device_id");
                mBaseJson.remove("user_id");
                mBaseJson.put("profile_subject_type", profileSubjectType);
                mBaseJson.put("profile_subject_primary", profileSubjectPrimary);
            }
            return mBaseJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The caller still receives a non-null object when a put fails.
        return new JSONObject();
    }

    private JSONObject generateLibJson() {
        try {
            JSONObject mLibJson = getLib();
            mLibJson.put("lib_type", "JAVA");
            mLibJson.put("lib_version", SDK_VERSION);
            return mLibJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    private JSONObject generatePropertiesJson(EventType eventType, JSONObject properties) {
        try {
            JSONObject mPropertiesJson;
            // Profile events start empty, with only the base URL and the configuration's
            // properties unprefixed; the template, carrier, network and uuid are left out.
            if (eventType.equals(EventType.PROFILE)) {
                mPropertiesJson = new JSONObject();
                mPropertiesJson.put("ga_ppt_url", gasdkConfig.getBaseUrl().getBaseUrl());
                Utils.mergeJSONObject(gasdkConfig.getPropertiesJson(), mPropertiesJson);
            } else {
                mPropertiesJson = getProperties();
                // Configuration properties get the proj_ prefix before being merged into the
                // template copy.
                Utils.mergeJSONObject(addPrefix(gasdkConfig.getPropertiesJson()), mPropertiesJson);
                mPropertiesJson.put("phone_carrier", DeviceInfo.getInstance().getCarrier());
                mPropertiesJson.put("network", DeviceInfo.getInstance().getNetworkType());
                // A new id for each event: the 36-character UUID minus its four hyphens gives 32
                // hex characters.
                mPropertiesJson.put("uuid", UUID.randomUUID().toString().replace("-", ""));

                if(GASDKFactory.config != null) {
                    mPropertiesJson.put("proj_project_id", GASDKFactory.config.getProjectId());
                    mPropertiesJson.put("proj_client_id", GASDKFactory.config.getClientId());
                }

                if (properties != null) {
                    // Caller parameters are prefixed only for non-profile events; profile
                    // parameters keep their keys.
                    properties = addPrefix(properties);
                }
            }
            if (properties != null) {
                Utils.mergeJSONObject(properties, mPropertiesJson);
            }

            return mPropertiesJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * properties中key添加单独的前缀,埋点需求：避免key-value命名方式，界面区分不出embrace的字段/用户自定义字段/公共字段
     */
    private JSONObject addPrefix(JSONObject properties) throws JSONException {
        // Builds a new object and leaves the input unchanged. Keys starting with sdk_, bi_ or
        // proj_ are kept, others gain proj_: "level" becomes "proj_level" while "sdk_x" stays.
        // Values are read with getString.
        JSONObject json = new JSONObject();
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = properties.getString(key);
            if (key.startsWith("sdk_") || key.startsWith("bi_") || key.startsWith("proj_")) {
                json.put(key, value);
            } else {
                json.put("proj_" + key, value);
            }
        }
        return json;
    }

    private void trackEvent(EventType eventType, String eventName, ParamsBuilder params) {
        // params.toJSONObject() runs when the queued task executes, so changes made to params
        // before then are included.
        trackEvent(eventType, eventName, params.toJSONObject(), null, null);
    }

    private void trackEvent(EventType eventType, String eventName, ParamsBuilder params, String profileSubjectType, String profileSubjectPrimary) {
        trackEvent(eventType, eventName, params.toJSONObject(), profileSubjectType, profileSubjectPrimary);
    }

    private void trackEvent(EventType eventType, String eventName, JSONObject properties, String profileSubjectType, String profileSubjectPrimary) {
        // Checked when the task runs, not when track was called.
        if (!sEnableGA) {
            GASDKLog.e("ga is disabled!!");
            return;
        }
        try {
            JSONObject mBaseJson = generateBaseJson(eventType, eventName, profileSubjectType, profileSubjectPrimary);

            //初始化lib部分
            JSONObject mLibJson = generateLibJson();

            //初始化properties部分
            JSONObject mPropertiesJson = generatePropertiesJson(eventType, properties);

            postEvent(mBaseJson, mLibJson, mPropertiesJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject getProperties() throws JSONException {
        synchronized (properties) {
            // Serialising and reparsing under the lock gives a copy that callers may change
            // freely.
            return new JSONObject(properties.toString());
        }
    }

    private JSONObject getBase() throws JSONException {
        synchronized (base) {
            return new JSONObject(base.toString());
        }
    }

    private JSONObject getLib() throws JSONException {
        // Copied without a lock; nothing in this class writes to lib after construction.
        return new JSONObject(lib.toString());
    }

    @Override
    public void track(String eventName, ParamsBuilder params){
        // Each public tracking method only queues a task; building and sending happen later in
        // trackEvent.
        mTrackTaskManager.addTrackEventTask(() -> trackEvent(EventType.TRACK,eventName,params));
    }

    @Override
    public void track(EventType eventType, String eventName, ParamsBuilder params){
        mTrackTaskManager.addTrackEventTask(() -> trackEvent(eventType,eventName,params));
    }

    @Override
    public void profileTrack(ProfileType eventName, ParamsBuilder params){
        // The ProfileType's getEventType value becomes the event name.
        mTrackTaskManager.addTrackEventTask(() -> trackEvent(EventType.PROFILE,eventName.getEventType(),params));
    }

    @Override
    public void profileTrack(ProfileType eventName, ParamsBuilder params, String profileSubjectType, String profileSubjectPrimary){
        mTrackTaskManager.addTrackEventTask(() -> trackEvent(EventType.PROFILE,eventName.getEventType(),params,profileSubjectType,profileSubjectPrimary));
    }
}
