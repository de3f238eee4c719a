package com.alritra.gamesdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alritra.gamesdk.api.SDKWrapper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Device values for the requests, and the DES step of the request sign.
 */
public class AlriTraUtil {
    /**
     * The key the SDK server shares for the request sign.
     */
    private static final String SIGN_KEY = "zhxf2066";

    /**
     * DES (ECB, PKCS5 padding) of the UTF-8 text under the sign key, in Base64; null gives "".
     */
    public static String desEncodeString(String text) {
        if (text == null) {
            return "";
        }
        try {
            return Base64.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("DES failed", e);
        }
    }

    /**
     * The inverse of desEncodeString, for values the app stored itself; "" for text that is not
     * such a value.
     */
    public static String desDecodeString(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }

    private static Context context() {
        return SDKWrapper.getInstance().getContext();
    }

    public static String getDeviceId() {
        return SDKWrapper.getInstance().getDeviceId();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        Context context = context();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The network operator's name, e.g. the carrier.
     */
    public static String getPhoneType() {
        Context context = context();
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getCpuId() {
        return Build.HARDWARE;
    }

    /**
     * The MD5 of the Wi-Fi MAC; apps see the fixed "02:00:00:00:00:00" since Android 6.
     */
    public static String getEncryptMac() {
        return MD5Util.MD5("02:00:00:00:00:00");
    }

    /*
     * Since Android 10 an app may not read the phone number, IMEI, IMSI or ICCID: they are "".
     */
    public static String getPhoneNum() {
        return "";
    }

    public static String getIMEI() {
        return "";
    }

    public static String getIMEI1() {
        return "";
    }

    public static String getIMEI2() {
        return "";
    }

    public static String getIMSI() {
        return "";
    }

    public static String getICCID() {
        return "";
    }
}
