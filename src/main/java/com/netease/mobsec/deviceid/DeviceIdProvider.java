/*
 * Picks one identifier source per device and caches what it returns. The choice tests
 * manufacturer, brand, product, display and system-property strings in a fixed order. getDeviceId
 * is the entry point, and the predicate methods feed its branch chain. The first predicate that
 * holds, together with its SDK-level gate, decides which reader runs, and the branches after it
 * are not tried. Property lookups go through SignatureUtils.invokeStringMethod, and literal
 * strings come from decrypt. The result is stored in two volatile statics, so later calls in the
 * process return it without recomputing.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

public class DeviceIdProvider {
    /**
     * Fixed at class load: true when SDK_INT is at least Q (API 29), the gate most vendor branches
     * in getDeviceId pair with their predicate.
     */
    public static final boolean isAndroidQOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Constant true, so the isVendorOrProperty branch in getDeviceId depends on that predicate
     * alone.
     */
    public static final boolean useLegacyPath = true;
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * manufacturer and brand are the two values matchesVendor compares against; product feeds
     * isProductPrefix.
     */
    public static final String manufacturer = Build.MANUFACTURER;
    public static final String brand = Build.BRAND;
    public static final String product = Build.PRODUCT;

    /**
     * cachedDeviceId is written before hasCachedDeviceId becomes true. Both are volatile, so a
     * thread that sees the flag set without the lock also sees the finished id.
     */
    public static volatile String cachedDeviceId = null;
    public static volatile boolean hasCachedDeviceId = false;

    // Resolves the vendor specific device id once and caches it; must not be called on the main thread.
    public static String getDeviceId(Context context) {
        // Lock-free fast path once a value, possibly the fallback, has been cached.
        if (hasCachedDeviceId) {
            return cachedDeviceId;
        }

        // Double-checked locking on SignatureUtils.class: the flag is tested again inside the
        // lock, so only one thread runs the readers and others wait, then return its result.
        synchronized (SignatureUtils.class) {
            if (!hasCachedDeviceId) {
                // A main-thread call throws before any reader runs and leaves the cache unset, so
                // a later background call can still compute the id.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw new IllegalArgumentException(decrypt(new char[]{}, ""));
                }

                // Default kept when no branch assigns. For example, the marker-file branch on SDK
                // 30 or lower leaves this value untouched.
                String deviceId = decrypt(new char[]{}, "");

                if (hasMarkerFile()) {
                    // On SDK 31 or higher the id is null without the content provider (later
                    // replaced by the fallback), otherwise it is a reflective property lookup.
                    if (sdkVersion >= 31) {
                        if (!DeviceIdentifier.hasContentProvider(context)) {
                            deviceId = null;
                        } else {
                            deviceId = SignatureUtils.invokeStringMethod(DeviceIdentifier.decrypt(new char[]{}, ""), "");
                        }
                    }
                } else if (hasSecureProperty()) {
                    deviceId = DeviceIdentifier.decodeKey();
                } else if (matchesVendor(decrypt(new char[]{}, "")) && isAndroidQOrLater) {
                    deviceId = DeviceIdentifier.readServiceId(context);
                } else if (isLegacyVendor() && sdkVersion >= 30 && !hasVendorProperty()) {
                    deviceId = OaidHelper.getOaid(context);
                } else if (!isSpecialBrand() && !hasVendorProperty() && !hasBuildProperty()) {
                    // Each inner branch needs both its predicate and its SDK gate. If
                    // isVendorBrand holds on SDK 28, isAndroidQOrLater is false and the next test,
                    // hasDisplayMarker, is tried.
                    if (isVendorBrand() && isAndroidQOrLater) {
                        deviceId = DeviceIdentifier.readUdidFromService(context);
                    } else if (hasDisplayMarker() && isAndroidQOrLater) {
                        deviceId = DeviceIdentifier.readCachedId(context);
                    } else if (matchesVendor(decrypt(new char[]{}, "")) && isAndroidQOrLater) {
                        deviceId = DeviceIdentifier.readContentProviderId(context);
                    } else if (isProductPrefix() && sdkVersion >= 21) {
                        // Two-step fallback: use the sync service when the provider is installed,
                        // else the id service if it is available. When neither is present, the
                        // default stays.
                        if (DeviceIdentifier.isProviderInstalledC(context)) {
                            deviceId = DeviceIdentifier.readSyncServiceId(context);
                        } else if (IdServiceClient.isServiceAvailable(context)) {
                            deviceId = IdServiceClient.getOaidFromService(context);
                        }
                    } else if (matchesVendor(decrypt(new char[]{}, "")) && isAndroidQOrLater) {
                        deviceId = DeviceIdentifier.readServiceToken(context);
                    } else if (isVendorOrProperty() && useLegacyPath) {
                        deviceId = DeviceIdentifier.readProviderId(context);
                    } else if (isRootedDevice() && sdkVersion >= 23) {
                        deviceId = DeviceIdentifier.getReflectedId(context);
                    } else if (matchesVendor(decrypt(new char[]{}, "")) && isAndroidQOrLater) {
                        deviceId = DeviceIdentifier.getReflectedDeclaredId(context);
                    } else if (hasHostProperty() && isAndroidQOrLater) {
                        deviceId = DeviceIdentifier.readBinderId(context);
                    } else if (isBrandMatch() && isAndroidQOrLater) {
                        deviceId = DeviceIdentifier.getSecureId(context);
                    } else if (matchesVendor(decrypt(new char[]{}, "")) && isAndroidQOrLater) {
                        deviceId = DeviceIdentifier.getSettingsGlobalId(context);
                    } else if (matchesVendor(decrypt(new char[]{}, "")) && isAndroidQOrLater) {
                        deviceId = DeviceIdentifier.readSystemServiceId(context);
                    } else if (matchesProperty() && isAndroidQOrLater) {
                        deviceId = DeviceIdentifier.getKeyguardId(context);
                    } else if (hasPropertyOrBrand() && sdkVersion >= 32) {
                        deviceId = DeviceIdentifier.readSecureSettingId(context);
                    } else if (checkSystemProperty() && sdkVersion >= 23) {
                        deviceId = DeviceIdReader.getDeviceId(context);
                    }
                } else {
                    // Reached when an earlier outer branch did not match and isSpecialBrand,
                    // hasVendorProperty or hasBuildProperty is true.
                    deviceId = IdentityProvider.readCachedId(context);
                }

                // Null or empty reader results are swapped for the decrypt fallback; decrypt
                // returns a new String, so null is never cached.
                if (TextUtils.isEmpty(deviceId)) {
                    cachedDeviceId = decrypt(new char[]{}, "");
                } else {
                    cachedDeviceId = deviceId;
                }
                // Set last, after cachedDeviceId. If anything above throws, the flag stays false
                // and the next call retries.
                hasCachedDeviceId = true;
            }
        }
        return cachedDeviceId;
    }

    public static boolean hasMarkerFile() {
        String markerPath = decrypt(new char[]{}, "");
        String digestAlg = SignatureUtils.digestAlgorithm;
        try {
            // Any exception from the existence check, such as a SecurityException, is treated as
            // absent.
            return new File(markerPath).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isRootedDevice() {
        // True if any of four names matches manufacturer or brand, or a property lookup is
        // non-empty; evaluation stops at the first true term.
        return matchesVendor(decrypt(new char[]{}, ""))
                || matchesVendor(decrypt(new char[]{}, ""))
                || matchesVendor(decrypt(new char[]{}, ""))
                || matchesVendor(decrypt(new char[]{}, ""))
                || !TextUtils.isEmpty(SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), ""));
    }

    // Decodes an obfuscated string in place.
    public static String decrypt(char[] encrypted, String keyword) {
        // The array is modified in place, so passing the same array twice decodes it twice.
        int keywordLength = keyword.length();
        for (int i = 0; i < encrypted.length; i++) {
            char c = encrypted[i];
            // Chars above 0xFF keep their high byte; only the low byte is XORed with the low byte
            // of the cycling keyword char.
            if (c > 0xff) {
                encrypted[i] = (char) ((c ^ (keyword.charAt(i % keywordLength) & 0xff)) & 0xffff);
            } else {
                // Byte chars go through a pipeline: rotate right by 1 (0x01 becomes 0x80), add the
                // index, XOR the index, then add 0xFE.
                int step1 = (((c >> 1 | c << 7) & 0xff) + i) & 0xff;
                int step2 = (step1 ^ i) & 0xff;
                int step3 = (step2 + 0xfe) & 0xff;
                // The two shifted parts occupy disjoint bits, so this XOR is another rotate right
                // by 1.
                int step4 = (((step3 >> 1) & 0xff) ^ ((step3 << 7) & 0xff)) & 0xff;
                int step5 = (step4 - 2) & 0xff;
                // Rotate left by 5 (the same as rotate right by 3), then XOR with the keyword char
                // and mask to one byte.
                int step6 = (((step5 << 5) & 0xff) | ((step5 >> 3) & 0xff)) & 0xff;
                encrypted[i] = (char) ((step6 ^ keyword.charAt(i % keywordLength)) & 0xff);
            }
        }
        return new String(encrypted);
    }

    public static boolean checkSystemProperty() {
        // True when the property value contains the decoded substring; the match is
        // case-sensitive.
        return SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), "")
                .contains(decrypt(new char[]{}, ""));
    }

    public static boolean matchesVendor(String target) {
        // A null or empty name never matches, even when manufacturer or brand is empty.
        if (target == null || target.isEmpty()) {
            return false;
        }
        // Case-insensitive against either field, so "abc" matches a brand of "ABC".
        return target.equalsIgnoreCase(manufacturer) || target.equalsIgnoreCase(brand);
    }

    public static boolean matchesProperty() {
        String result = SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), "");
        // An empty lookup result returns false before the case-insensitive equality test.
        if (TextUtils.isEmpty(result)) return false;
        return result.equalsIgnoreCase(decrypt(new char[]{}, ""));
    }

    public static boolean hasVendorProperty() {
        // True when the looked-up property is non-empty; hasHostProperty, hasBuildProperty and
        // hasSecureProperty follow the same shape with a different decoded key.
        return !TextUtils.isEmpty(SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), ""));
    }

    public static boolean hasHostProperty() {
        return !TextUtils.isEmpty(SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), ""));
    }

    public static boolean hasBuildProperty() {
        return !TextUtils.isEmpty(SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), ""));
    }

    public static boolean isLegacyVendor() {
        // Either a name match or a non-empty property makes this true.
        return matchesVendor(decrypt(new char[]{}, ""))
                || !TextUtils.isEmpty(SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), ""));
    }

    public static boolean isSpecialBrand() {
        // A true result steers getDeviceId away from the inner chain, into
        // IdentityProvider.readCachedId.
        return matchesVendor(decrypt(new char[]{}, ""))
                || matchesVendor(decrypt(new char[]{}, ""));
    }

    public static boolean isVendorBrand() {
        return matchesVendor(decrypt(new char[]{}, ""))
                || matchesVendor(decrypt(new char[]{}, ""))
                || matchesVendor(decrypt(new char[]{}, ""));
    }

    public static boolean hasDisplayMarker() {
        return matchesVendor(decrypt(new char[]{}, ""))
                || matchesVendor(decrypt(new char[]{}, ""))
                || Build.DISPLAY.toUpperCase()
                .contains(decrypt(new char[]{}, ""));
    }

    public static boolean hasPropertyOrBrand() {
        return !TextUtils.isEmpty(SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), ""))
                || matchesVendor(decrypt(new char[]{}, ""));
    }

    public static boolean isProductPrefix() {
        return matchesVendor(decrypt(new char[]{}, ""))
                || matchesVendor(decrypt(new char[]{}, ""))
                || matchesVendor(decrypt(new char[]{}, ""))
                || product.toUpperCase().startsWith(decrypt(new char[]{}, ""))
                || !TextUtils.isEmpty(SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), ""));
    }

    public static boolean isBrandMatch() {
        return matchesVendor(decrypt(new char[]{}, ""))
                || matchesVendor(decrypt(new char[]{}, ""));
    }

    public static boolean isVendorOrProperty() {
        return matchesVendor(decrypt(new char[]{}, ""))
                || !TextUtils.isEmpty(SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), ""));
    }

    public static boolean hasSecureProperty() {
        return !TextUtils.isEmpty(SignatureUtils.invokeStringMethod(decrypt(new char[]{}, ""), ""));
    }
}
