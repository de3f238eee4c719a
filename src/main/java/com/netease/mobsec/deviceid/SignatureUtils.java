/*
 * Helpers for the device-id code: a digest of a package's signing certificate, a reflective call
 * to a static two-string method (DeviceIdProvider's property lookups), an in-place string decoder,
 * a quiet close and an install check. The digest algorithm name is decoded once when the class
 * initialises and reused by getSignatureHash.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.security.MessageDigest;

public class SignatureUtils {
    /**
     * Decoded once at class initialisation; an unknown algorithm name makes getSignatureHash
     * return null.
     */
    public static final String digestAlgorithm = SignatureUtils.decrypt(new char[]{}, "");

    // Returns the hex digest of the first signing certificate of the given package, or null.
    public static String getSignatureHash(Context context, String targetPackage) {
        Signature[] signatures = null;
        try {
            // Lookup failures, such as an unknown package, are swallowed, so signatures stays null
            // and the method returns null.
            signatures = context.getPackageManager().getPackageInfo(targetPackage, PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception e) {
        }
        if (signatures == null || signatures.length <= 0) {
            return null;
        }
        // Only the first signature is hashed; any others are ignored.
        byte[] cert = signatures[0].toByteArray();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            byte[] digest = messageDigest.digest(cert);

            StringBuilder sb = new StringBuilder();
            for (byte hash : digest) {
                // OR-ing with 256 always gives three hex digits, and substring keeps the last two
                // with a leading zero: 0x0a becomes 0x10a, then "10a", then "0a".
                sb.append(Integer.toHexString(256 | (hash & 255)).substring(1, 3));
            }
            return sb.toString();
        } catch (Exception e2) {
            return null;
        }
    }

    // Invokes a static (String, String) method looked up by reflection; returns defaultVal on failure.
    public static String invokeStringMethod(String key, String defaultVal) {
        try {
            // The class and method names are decoded on every call; any lookup, invoke or cast
            // failure falls through to defaultVal.
            Class clazz = Class.forName(SignatureUtils.decrypt(new char[]{}, ""));

            Method method = clazz.getMethod(SignatureUtils.decrypt(new char[]{}, ""), new Class[]{String.class, String.class});
            // The receiver argument is ignored for a static method; a non-static target fails and
            // yields defaultVal.
            return (String) method.invoke(clazz, new Object[]{key, defaultVal});
        } catch (Exception e) {
            return defaultVal;
        }
    }

    // Decodes an obfuscated string in place.
    public static String decrypt(char[] encrypted, String keyword) {
        int keywordLength = keyword.length();
        for (int i = 0; i < encrypted.length; i++) {
            char c = encrypted[i];
            if (c > '\u00FF') {
                encrypted[i] = (char) ((c ^ (keyword.charAt(i % keywordLength) & 255)) & '\uFFFF');
            } else {
                int step1 = (((c >> 1 | c << 7) & 255) + i) & 255;
                int step2 = (step1 ^ i) & 255;
                // Same scheme as DeviceIdProvider.decrypt, but this step adds 221 and a later step
                // subtracts 35 (there 0xFE and 2), so data encoded for one does not decode with
                // the other.
                int step3 = (step2 + 221) & 255;
                int step4 = (((step3 >> 1) & 255) ^ ((step3 << 7) & 255)) & 255;
                int step5 = (step4 - 35) & 255;
                int step6 = (((step5 << 5) & 255) | ((step5 >> 3) & 255)) & 255;
                encrypted[i] = (char) ((step6 ^ keyword.charAt(i % keywordLength)) & 255);
            }
        }
        return new String(encrypted);
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is skipped, and exceptions from close are discarded.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetch only basic info; any exception, such as an unknown package, reports
            // not installed.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception ignored) {
            return false;
        }
    }
}
