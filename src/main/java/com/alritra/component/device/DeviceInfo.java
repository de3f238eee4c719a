package com.alritra.component.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alritra.component.listener.UniqueIdListener;
import com.alritra.component.oaid.OaidGetterManager;

import java.util.UUID;

/**
 * Device values read from the Android framework, and the device ids. init(Context) must come
 * first for the values that need a context.
 */
public class DeviceInfo {

    private static final DeviceInfo sInstance = new DeviceInfo();
    private static final String SP_NAME = "component_device_info";
    private static final String KEY_LOCAL_UUID = "local_uuid";

    private volatile Context mContext;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Answers on a new thread once the OAID getter has answered: first the OAID, then the Google
     * advertising id (none without Google Play services), then the device id.
     */
    public void getDeviceId(final UniqueIdListener listener) {
        new Thread(() -> OaidGetterManager.getInstance().getOaid(mContext, (isSupport, oaid, vaid, aaid, errMsg) -> {
            listener.onOAIDAvalid(isSupport, oaid, vaid, aaid);
            listener.onGAID(false, "");
            listener.onDeviceId(TextUtils.isEmpty(getAndroidId()) ? getLocalUUID() : getAndroidId());
        }), "device-id").start();
    }

    /**
     * The source of the device id: "android_id", or "local_uuid" where the system gives none.
     */
    public String getDeviceMetaValue() {
        return TextUtils.isEmpty(getAndroidId()) ? "local_uuid" : "android_id";
    }

    /**
     * A random id made on first use and kept in this app's preferences.
     */
    public synchronized String getLocalUUID() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_LOCAL_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_LOCAL_UUID, uuid).apply();
        }
        return uuid;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getPhoneMaker() {
        return Build.MANUFACTURER;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * The name the user gave the device, else its model.
     */
    public String getDeviceName() {
        String name = mContext == null ? null : Settings.Global.getString(mContext.getContentResolver(), Settings.Global.DEVICE_NAME);
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    /**
     * The operator's MCC+MNC code ("46000"), empty without a network operator.
     */
    public String getCarrier() {
        TelephonyManager tm = mContext == null ? null : (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
    }

    /**
     * "WIFI", "MOBILE" … as the system names the active network, "NONE" without one.
     */
    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public long getVersionCode() {
        PackageInfo info = getPackageInfo(mContext.getPackageName());
        return info == null ? 0 : info.getLongVersionCode();
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo(mContext.getPackageName());
        return info == null ? "" : info.versionName;
    }

    /**
     * The version of Google Play services, empty where they are not installed.
     */
    public String getGooglePlayServiceVersion() {
        PackageInfo info = getPackageInfo("com.google.android.gms");
        return info == null ? "" : info.versionName;
    }

    private String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private PackageInfo getPackageInfo(String packageName) {
        try {
            return mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
