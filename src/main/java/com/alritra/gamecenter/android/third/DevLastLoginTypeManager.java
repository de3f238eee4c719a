/*
 * Looks up, caches and hands out the login method this device last used, so a login screen can
 * show a hint. queryIfNeeded controls the lookup. It skips when local users exist, and it restores
 * a persisted value when one is stored. Otherwise it waits for a successful device fingerprint and
 * then asks DevLastLoginTypeService. Only a value that DevLastLoginTypeMapper recognizes is kept
 * in mLastLoginType, written to SharedPreferences and pushed to the single registered tip target.
 * Registering a target also pushes the current value at once. Each stage of the query is reported
 * through YDLoginGAReport.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;

import java.lang.ref.WeakReference;

/**
 * 开发者上次登录方式管理器（单例）。
 * <p>
 * 负责调用服务端 open/v4/user/getDevLastLoginType 接口，并缓存"last_login_type_desc"字段（即开发者渠道登录方式，
 * 取值转换为SDK登录方式常量请通过{@link DevLastLoginTypeMapper#toLoginWay(String)}）。
 * 同时负责将该字段转发给已注册的登录tip展示对象。
 * <p>
 * 该接口仅在存在设备指纹 sdk_yidun_device_id 时调用，参数为：
 * Get /open/v4/user/getDevLastLoginType?sdk_yidun_device_id=&appId=&clientId=
 * <p>
 * 本地缓存：服务端返回的 last_login_type_desc 会以原始typeDesc持久化到 SharedPreferences（{@value #SP_NAME}）。
 *
 */
public class DevLastLoginTypeManager {

    private static final String TAG = "DevLastLoginTypeManager";

    /**
     * SharedPreferences 文件名。
     */
    private static final String SP_NAME = "ty_sdk_dev_last_login_type";
    /**
     * 持久化的开发者上次登录方式原始typeDesc（服务端返回的type_desc V值）。
     */
    private static final String SP_KEY_LAST_LOGIN_TYPE = "dev_last_login_type";

    /**
     * Created eagerly, and the private constructor keeps it the only instance, so every caller
     * shares one memory cache and one tip target.
     */
    private static final DevLastLoginTypeManager sInstance = new DevLastLoginTypeManager();

    private final DevLastLoginTypeService mService = new DevLastLoginTypeService();

    /**
     * 服务端上一次返回的 last_login_type_desc（开发者渠道登录方式原始typeDesc，可能为空字符串）。
     * 本地内存缓存，调用 {@link #queryIfNeeded()} 时若本地有持久化值则直接从 SharedPreferences 恢复。
     */
    private String mLastLoginType = "";

    /**
     * 已经注册的登录tip展示对象
     */
    private WeakReference<IShowLastLoginTipAble> mShowLastLoginTipAble = null;

    /**
     * 登录tip展示对象，需要实现本接口，用于接收某次getDevLastLoginType
     * 接口返回的数据，进行UI展示
     */
    public interface IShowLastLoginTipAble {
        /**
         * Receives the raw server value, not the SDK constant. It is either "" or a value the
         * mapper recognizes, such as "wx", so a target needing the SDK login way converts it with
         * DevLastLoginTypeMapper.toLoginWay.
         */
        void showLastLoginTip(String loginTypeDesc);
    }

    public static DevLastLoginTypeManager getInstance() {
        return sInstance;
    }

    private DevLastLoginTypeManager() {
    }

    /**
     * Sends at most one network request per call, and only when nothing local answers it. A cache
     * hit only fills mLastLoginType and dispatches nothing, so a target sees that value through
     * the dispatch in registerShowLoginTipAble.
     */
    public void queryIfNeeded() {
        // 本地有用户列表、不需要重复查询
        if (TyLoginController.getIns().hasLocalUserList()) { 
            return;
        }
        // 先尝试从本地缓存恢复，命中则不再请求
        String cached = readPersistedLastLoginType();
        // persistLastLoginType is only reached after isKnown passed, so a non-empty stored value
        // is always a recognized one and can be reused without asking the server.
        if (!TextUtils.isEmpty(cached)) {
            SDKLog.d(TAG, "queryIfNeeded, hit cache=" + cached);
            mLastLoginType = cached;
            return;
        }
        // 接口请求是否能够成功取决于有没有拿到设备指纹，先判断一下
        SDKAPI.getIns().getFingerPointInfo(new SDKCallBack.FingerPointInfo() {
            @Override
            public void onFingerPointInfo(int code, String id, String token) {
                if (code != 0) {
                    //code 0表示设备指纹 获取成功
                    return;
                }

                // The start event is reported only after the fingerprint succeeded, so a
                // fingerprint failure produces no query events at all.
                reportQueryStart();
                mService.queryDevLastLoginType(new DevLastLoginTypeService.DevLastLoginTypeCallback() {
                    @Override
                    public void onResult(String typeDesc, int code, String msg) {
                        // A failure leaves both mLastLoginType and the persisted value as they
                        // were.
                        if (code != 0) {
                            SDKLog.w(TAG, "query failed, code=" + code + ", msg=" + msg);
                            reportQueryFail(code, msg);
                            return;
                        }

                        // 服务端 V：无历史登录方式
                        if (TextUtils.isEmpty(typeDesc)) {
                            // Memory is reset to "", and nothing is persisted or dispatched, so
                            // the next queryIfNeeded asks the server again.
                            mLastLoginType = "";
                            reportQuerySucc("");
                            return;
                        }

                        // 服务端 V 存在但值不识别：不影响当前界面行为
                        if (!DevLastLoginTypeMapper.isKnown(typeDesc)) {
                            // A value the mapper lacks is still reported raw as a success for
                            // statistics, but it is not kept, persisted or dispatched.
                            mLastLoginType = "";
                            reportQuerySucc(typeDesc);
                            return;
                        }

                        // Memory and storage are set before dispatch, so the tip target and later
                        // getCachedServerLastLoginType calls read the same value.
                        mLastLoginType = typeDesc.trim();
                        persistLastLoginType(mLastLoginType);
                        reportQuerySucc(mLastLoginType);
                        // 立即尝试展示tip
                        dispatchApplyToVisibleSurfaces();
                    }
                });
            }
        });
    }

    /**
     * 获取当前缓存的 last_login_type_desc，可能为空。
     */
    public String getCachedServerLastLoginType() {
        // Returns "" until a query or cache hit sets a value, and again after
        // clearCachedLastLoginType.
        return mLastLoginType;
    }

    /**
     * Only one target is held, and a new registration replaces the previous one. The weak
     * reference lets a target such as a view be collected without unregistering it.
     */
    public void registerShowLoginTipAble(IShowLastLoginTipAble showLastLoginTipAble) {
        mShowLastLoginTipAble = new WeakReference<>(showLastLoginTipAble);
        // 立即尝试展示tip
        dispatchApplyToVisibleSurfaces();
    }

    /* ===== 引导UI分发器消费 ===== */

    /**
     * 将当前缓存的 last_login_type（String，可能为空字符串）分发给已注册的登录tip展示对象
     */
    private void dispatchApplyToVisibleSurfaces() {
        // Copied into a local so the null check and get() use the same reference even if a
        // registration happens in between.
        WeakReference<IShowLastLoginTipAble> ref = mShowLastLoginTipAble;
        IShowLastLoginTipAble target = ref != null ? ref.get() : null;
        if (target != null) {
            // The value may be "", for example when a target registers before any query finished,
            // so targets must accept the empty string.
            target.showLastLoginTip(mLastLoginType);
        }
    }

    /* ===== 清理 ===== */

    /**
     * 清理缓存的服务端last_login_type数据（内存+本地持久化缓存）
     */
    public void clearCachedLastLoginType() {
        // Memory is cleared even when no Context is available; only the stored copy depends on
        // one.
        mLastLoginType = "";
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            sp.edit().remove(SP_KEY_LAST_LOGIN_TYPE).apply();
            SDKLog.d(TAG, "clearCachedLastLoginType");
        }
    }

    /* ===== 本地缓存读写（SharedPreferences 持久化） ===== */

    private String readPersistedLastLoginType() {
        SharedPreferences sp = getSharedPreferences();
        if (sp == null) {
            return "";
        }
        // Missing key or missing Context both give "", which queryIfNeeded treats as a cache miss.
        return sp.getString(SP_KEY_LAST_LOGIN_TYPE, "");
    }

    private void persistLastLoginType(String typeDesc) {
        // Empty values are never written, so a stored entry is always a non-empty string.
        if (TextUtils.isEmpty(typeDesc)) {
            return;
        }
        SharedPreferences sp = getSharedPreferences();
        if (sp == null) {
            return;
        }
        sp.edit().putString(SP_KEY_LAST_LOGIN_TYPE, typeDesc).apply();
        SDKLog.d(TAG, "persistLastLoginType=" + typeDesc);
    }

    private SharedPreferences getSharedPreferences() {
        Context context = SDKWrapper.getInstance().getContext();
        // context可能为空，需要判空、避免报错
        if (context == null) {
            SDKLog.w(TAG, "getSharedPreferences, context is null");
            return null;
        }
        // One private file serves read, persist and clear under the same key.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /* ===== GA 上报转发 ===== */

    private void reportQueryStart() {
        YDLoginGAReport.getInstance().reportLastLoginTypeQueryStart();
    }

    /**
     * Receives the raw server value: "" for no history, a recognized value, or an unrecognized
     * one, so reports can tell these three cases apart.
     */
    private void reportQuerySucc(String typeDesc) {
        YDLoginGAReport.getInstance().reportLastLoginTypeQuerySucc(typeDesc);
    }

    private void reportQueryFail(int code, String msg) {
        YDLoginGAReport.getInstance().reportLastLoginTypeQueryFail(code, msg);
    }
}
