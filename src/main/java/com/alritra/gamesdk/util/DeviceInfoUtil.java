/*
 * Gathers device properties into two maps: sInfo for values the SDK collects itself and
 * sInfoFromGame for values the game passes in. It reports their union as tracking events. init
 * fills sInfo, then triggerPostOperations waits for the fingerprint and device id callbacks and
 * reports 10 seconds after the last of them. The first report made while sInfo holds data also
 * sends a one-time install event, guarded by a SharedPreferences flag. Chip fields are tried from
 * several sources in turn and fall back to "unknown". The public methods that touch the maps are
 * synchronized on the class.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alritra.component.device.DeviceInfo;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.ReportUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class DeviceInfoUtil {

    /**
     * Values filled by init and putDeviceInfoBySDK.
     */
    private static final Map<String, String> sInfo = new HashMap<>();
    /**
     * Values from putDeviceInfoByGame; on a shared key they override the SDK values in
     * getDeviceInfo.
     */
    private static final Map<String, String> sInfoFromGame = new HashMap<>();

    public static void init() {
        // Because of observeOn, onNext runs on the Android main thread, so the getprop process and
        // the /proc/cpuinfo read below also run there.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        putDeviceInfoBySDK("phone_maker", DeviceInfo.getInstance().getPhoneMaker());
                        putDeviceInfoBySDK("phone_model", DeviceInfo.getInstance().getPhoneModel());
                        putDeviceInfoBySDK("phone_carrier", ReportUtil.formatNetOperator(DeviceInfo.getInstance().getCarrier()));
                        putDeviceInfoBySDK("os_name", "Android");
                        putDeviceInfoBySDK("os_version", DeviceInfo.getInstance().getOsVersion());
                        putDeviceInfoBySDK("sdk_api_version", DeviceInfo.getInstance().getApiLevel());
                        putDeviceInfoBySDK("sdk_device_brand", Build.BRAND);
                        putDeviceInfoBySDK("sdk_device_name", DeviceInfo.getInstance().getDeviceName());
                        putDeviceInfoBySDK("android_id", AlriTraUtil.getAndroidId());

                        // Below API level S the value stays the string "unknown"; from S on it is
                        // the integer from getMPC, for example {"mpc": -1} when reflection fails.
                        String originDeviceLevel = "{\"mpc\": \"unknown\"}";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            originDeviceLevel = "{\"mpc\": " + getMPC() + "}";
                        }
                        putDeviceInfoBySDK("sdk_origin_device_level_info", originDeviceLevel);

                        putDeviceInfoBySDK("sdk_cpu_chip_model", getChipModel());
                        putDeviceInfoBySDK("sdk_cpu_platform", getChipPlatform());
                        putDeviceInfoBySDK("sdk_cpu_manufacturer", getChipManufacturer());

                        putDeviceInfoBySDK("sdk_first_install_time", getFirstInstallTime());
                        putDeviceInfoBySDK("sdk_reinstall_time", getReInstallTime());

                        // Called after every SDK value above is stored, so the delayed report
                        // includes them.
                        triggerPostOperations();
                    }
                });

    }

    /**
     * Returns PackageInfo.lastUpdateTime in milliseconds as a string, or null on failure; null is
     * still stored under its key.
     */
    private static String getReInstallTime() {
        try {
            PackageInfo packageInfo = SDKWrapper.getInstance().getContext().getPackageManager()
                    .getPackageInfo(SDKWrapper.getInstance().getContext().getPackageName(), 0);
            return packageInfo.lastUpdateTime + "";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getReInstallTime, but reads firstInstallTime.
     */
    private static String getFirstInstallTime() {
        try {
            PackageInfo packageInfo = SDKWrapper.getInstance().getContext().getPackageManager()
                    .getPackageInfo(SDKWrapper.getInstance().getContext().getPackageName(), 0);
            return packageInfo.firstInstallTime + "";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each onNext restarts the 10 second debounce timer, so one report fires 10 seconds after the
     * last signal. For example, a fingerprint at t=0 and a device id at t=3 give a single report
     * at t=13. The fingerprint counts only when code is 0, and onOaid sends no signal.
     */
    private static void triggerPostOperations() {
        PublishSubject<Object> subject = PublishSubject.create();
        subject.debounce(10, TimeUnit.SECONDS)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        reportCapture();
                    }
                });

        SDKAPI.getIns().getFingerPointInfo(new SDKCallBack.FingerPointInfo() {
            @Override
            public void onFingerPointInfo(int code, String msg, String deviceId) {
                if (code == 0) {
                    subject.onNext(new Object());
                }
            }
        });

        SDKAPI.getIns().getDeviceId(new SDKCallBack.SimpleDeviceInfoCallback() {

            @Override
            public void onOriginalDeviceID(String deviceID) {
                super.onOriginalDeviceID(deviceID);
                subject.onNext(new Object());

            }

            @Override
            public void onOaid(String oaid) {
                super.onOaid(oaid);
            }
        });
    }

    /**
     * Overwrites existing keys with the game's values and reports at once, independent of the
     * debounce.
     */
    public static synchronized void putDeviceInfoByGame(Map<String, String> info) {
        sInfoFromGame.putAll(info);

        reportCapture();
    }


    /**
     * Returns a new map, so callers cannot change the stored values; game keys win over SDK keys.
     */
    public static synchronized Map<String, String> getDeviceInfo() {
        Map<String, String> result = new HashMap<>(sInfo);
        result.putAll(sInfoFromGame);
        return result;
    }

    public static synchronized void putDeviceInfoBySDK(String key, String value) {
        sInfo.put(key, value);
    }


    /**
     * Sends both maps as flat params plus sdk_extra, the game values as one JSON string, then
     * checks whether the install event is still due.
     */
    public static synchronized void reportCapture() {
        com.calrivik.log.builder.ParamsBuilder newInstance =
                SDKParamsBuilder.newInstance();
        GASDKMnanger.getGASDK().track("sdk_c_device_property_capture", newInstance.append(sInfo).append(sInfoFromGame)
                .append("sdk_extra", convertGameInfoToExtra(sInfoFromGame)).append("sdk_event_type", "normal"));

        reportFirstCaptureIfNeeded();
    }

    /**
     * Skipped when there is no context or sInfo is still empty, so a game report before init does
     * not use up the one-time flag. The flag is set only after the event is tracked.
     */
    private static void reportFirstCaptureIfNeeded() {
        Context context = SDKWrapper.getInstance().getContext();
        if (context == null || sInfo.size() == 0) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("ty_sdk_game_sdk_device_capture", Context.MODE_PRIVATE);
        if (sp.getBoolean("first_capture", false)) { // 已经报过
            return;
        }


        doReportFirstCapture();

        sp.edit().putBoolean("first_capture", true).apply();
    }

    private static void doReportFirstCapture() {
        com.calrivik.log.builder.ParamsBuilder newInstance =
                SDKParamsBuilder.newInstance();
        GASDKMnanger.getGASDK().track("sdk_c_device_install_capture", newInstance.append(sInfo).append(sInfoFromGame)
                .append("sdk_extra", convertGameInfoToExtra(sInfoFromGame)).append("sdk_event_type", "normal"));
    }

    /**
     * A JSONException is rethrown unchecked; keys that repeat in the map cannot occur, so each
     * entry becomes one JSON field.
     */
    private static String convertGameInfoToExtra(Map<String, String> sInfoFromGame) {
        JSONObject extra = new JSONObject();
        for (Map.Entry<String, String> entry : sInfoFromGame.entrySet()) {
            try {
                extra.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }

        return extra.toString();
    }

    /**
     * Order: the ro.soc.manufacturer property, then Build.HARDWARE, then "unknown".
     */
    private static String getChipManufacturer() {
        String chipManufacturer = getProp("ro.soc.manufacturer");
        if (!TextUtils.isEmpty(chipManufacturer)) {
            return chipManufacturer;
        }

        String chipManufacturerFromBuild = Build.HARDWARE;
        if (!TextUtils.isEmpty(chipManufacturerFromBuild)) {
            return chipManufacturerFromBuild;
        }

        return "unknown";
    }

    /**
     * Order: the ro.board.platform property, then Build.HARDWARE, then "unknown".
     */
    private static String getChipPlatform() {
        String chipPlatform = getProp("ro.board.platform");
        if (!TextUtils.isEmpty(chipPlatform)) {
            return chipPlatform;
        }


        String chipPlatformFromBuild = Build.HARDWARE;
        if (!TextUtils.isEmpty(chipPlatformFromBuild)) {
            return chipPlatformFromBuild;
        }


        return "unknown";
    }


    /**
     * Order: Build.SOC_MODEL, then the Hardware line of /proc/cpuinfo, then Build.HARDWARE, then
     * "unknown"; each step moves on only when the result is empty.
     */
    private static String getChipModel() {
        String chipModel = getSoc();
        if (!TextUtils.isEmpty(chipModel)) {
            return chipModel;
        }

        String chipModelFromCpuInfo = readCpuInfoField("Hardware");
        if (!TextUtils.isEmpty(chipModelFromCpuInfo)) {
            return chipModelFromCpuInfo;
        }

        String chipModelFromBuild = Build.HARDWARE;
        if (!TextUtils.isEmpty(chipModelFromBuild)) {
            return chipModelFromBuild;
        }


        return "unknown";
    }

    /**
     * Reads Build.VERSION.MEDIA_PERFORMANCE_CLASS by reflection and returns -1 if the field is
     * missing or not an Integer.
     */
    private static int getMPC() {
        try {
            Class<?> buildVersionClass = Class.forName("android.os.Build$VERSION");
            Field mediaPerformanceClassField = buildVersionClass.getField("MEDIA_PERFORMANCE_CLASS");
            Object mediaPerformanceClass = mediaPerformanceClassField.get(null);
            return mediaPerformanceClass instanceof Integer ? (int) mediaPerformanceClass : -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns an empty string when Build.SOC_MODEL cannot be read, so getChipModel moves on to the
     * next source.
     */
    private static String getSoc() {
        try {
            Class<?> buildClass = Class.forName("android.os.Build");
            Field socModelField = buildClass.getField("SOC_MODEL");
            Object socModel = socModelField.get(null);
            return socModel instanceof String ? (String) socModel : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Matches any line that contains the name, ignoring case, and returns the trimmed text between
     * its first and second colon. For example, "Hardware\t: ABC123" gives "ABC123". It returns an
     * empty string when no line matches or reading fails.
     */
    private static String readCpuInfoField(String fieldName) {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.toLowerCase().contains(fieldName.toLowerCase())) {
                    String[] parts = line.split(":");
                    if (parts.length >= 2) {
                        return parts[1].trim();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Runs the getprop command and returns its first output line trimmed, or an empty string when
     * there is no output or an exception occurs. The process is destroyed in every case.
     */
    private static String getProp(String key) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + key);
            String value;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                value = reader.readLine();
            }
            if (value != null) {
                return value.trim();
            }
        } catch (Exception ignored) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return "";
    }

}
