/*
 * Queries an identifier-provider service for this app's identifier, but only off the main thread.
 * getOaidFromService binds an explicitly named component, wraps the binder it gets back as
 * IIdentifierService and hands it to getOaidFromMsa. That method passes the app's package name and
 * signature hash to queryIdentifier, and the connection is released in finally. A failure at any
 * step gives null, as does an empty identifier. isServiceAvailable reports whether the provider
 * package is installed.
 */
package com.netease.mobsec.deviceid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

public class IdServiceClient {
    /**
     * Class-level synchronization lets only one lookup run at a time.
     */
    public static synchronized String getOaidFromService(Context context) {
        ServiceBinderWaiter waiter;

        // A call on the main looper's thread gets null without any binding.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }

        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(decode(new char[]{}, ""),
                    decode(new char[]{}, "")));

            intent.setAction(decode(new char[]{}, ""));

            waiter = new ServiceBinderWaiter();
            // If bindService returns false, nothing is unbound and the method falls through to
            // return null.
            if (context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
                try {
                    IBinder binder = waiter.takeBinder();
                    int base = IIdentifierService.Stub.NO_TRANSACTION;
                    IIdentifierService service;
                    if (binder == null) {
                        service = null;
                    } else {
                        // A local IIdentifierService is used directly; any other binder is wrapped
                        // in a Proxy2.
                        IInterface local = binder.queryLocalInterface("");
                        service = local != null && local instanceof IIdentifierService
                                ? (IIdentifierService) local
                                : new IIdentifierService.Stub.Proxy2(binder);
                    }
                    // The return sits inside try, so the finally unbinds before the value reaches
                    // the caller.
                    return getOaidFromMsa(service, context);
                } catch (Exception ignored) {
                } finally {
                    try {
                        context.unbindService(waiter);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    public static String getOaidFromMsa(IIdentifierService service, Context context) {
        if (service == null) {
            return null;
        }

        String oaid = null;
        try {
            String pkg = context.getPackageName();
            // The caller identifies itself by package name and the hash SignatureUtils returns for
            // that package; any exception leaves oaid null.
            oaid = service.queryIdentifier(pkg, SignatureUtils.getSignatureHash(context, pkg), decode(new char[]{}, ""));
        } catch (Exception ignored) {
        }

        // Empty identifiers are normalized to null, so callers only test for null.
        return TextUtils.isEmpty(oaid) ? null : oaid;
    }

    // Decodes the given characters in place with the key and returns them as a string.
    public static String decode(char[] chars, String key) {
        // Same scheme as DeviceIdReader.decode, but the byte branch adds 122 and subtracts 134,
        // and the final rotation and key XOR are split into two steps.
        int keyLen = key.length();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 255) {
                chars[i] = (char) ((0xFFFF) & (chars[i] ^ (key.charAt(i % keyLen) & 0xFF)));
            } else {
                int tmp = ((((((chars[i] >> 1) | (chars[i] << 7)) & 0xFF) + i & 0xFF) ^ i) & 0xFF) + 122 & 0xFF;
                tmp = ((((tmp >> 1) & 0xFF) ^ ((tmp << 7) & 0xFF)) & 0xFF) - 134 & 0xFF;
                tmp = (((tmp >> 3) & 0xFF) | ((tmp << 5) & 0xFF)) & 0xFF;
                chars[i] = (char) (((tmp ^ key.charAt(i % keyLen)) & 0xFF));
            }
        }
        return new String(chars);
    }

    /**
     * Reports only whether the provider package is installed; it doesn't bind or query.
     */
    public static boolean isServiceAvailable(Context context) {
        return SignatureUtils.isPackageInstalled(context, decode(new char[]{}, ""));
    }
}
