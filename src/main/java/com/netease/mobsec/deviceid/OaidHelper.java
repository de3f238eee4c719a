/*
 * Reads an identifier from a pair of Settings keys, trying Global first and then Secure, and
 * accepts it only when both keys hold non-empty values. Otherwise, if a specific package exposes a
 * matching service, it binds to that service, registers two callbacks and waits up to 3000 ms for
 * them. Any Throwable turns into a null result. decode applies the shared character transform with
 * its own constants.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

public class OaidHelper {
    public static final String oaidKey = decode(new char[]{}, "");
    public static final String limitFlagKey = decode(new char[]{}, "");
    
    public static String getOaid(Context context) {
        OaidResult oaidResult = null;
        try {
            String oaid = Settings.Global.getString(context.getContentResolver(), oaidKey);
            String isTrack = Settings.Global.getString(context.getContentResolver(), limitFlagKey);
            // If either Global value is empty, both are read again from Secure, even one that was
            // already present.
            if (TextUtils.isEmpty(oaid) || TextUtils.isEmpty(isTrack)) {
                oaid = Settings.Secure.getString(context.getContentResolver(), oaidKey);
                isTrack = Settings.Secure.getString(context.getContentResolver(), limitFlagKey);
            }
            // The second value only acts as a presence check; its content is not returned.
            if (!TextUtils.isEmpty(oaid) && !TextUtils.isEmpty(isTrack)) {
                oaidResult = new OaidResult();
                oaidResult.oaid = oaid;
            } else if (isOaidServiceAvailable(context)) {
                oaidResult = fetchOaidService(context);
            }
        } catch (Throwable ignore) {
            oaidResult = null;
        }
        return oaidResult != null ? oaidResult.oaid : null;
    }
    
    public static OaidResult fetchOaidService(Context context) {
        // Created before binding, so the finally block can release its latch on every path.
        OaidWaiter waiter = new OaidWaiter();
        try {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(decode(new char[]{}, ""));
            serviceIntent.setPackage(decode(new char[]{}, ""));
            ServiceBinderWaiter connection = new ServiceBinderWaiter();
            // Flag 1 is Context.BIND_AUTO_CREATE.
            if (context.bindService(serviceIntent, connection, 1)) {
                try {
                    IBinder binder = connection.takeBinder();
                    IOaidService service;
                    if (binder == null) {
                        service = null;
                    } else {
                        // queryLocalInterface returns an object only for an in-process
                        // implementation with a matching descriptor; otherwise Stub.Proxy wraps
                        // the remote binder.
                        IInterface localInterface = binder.queryLocalInterface("");
                        if (localInterface instanceof IOaidService) {
                            service = (IOaidService) localInterface;
                        } else {
                            service = new IOaidService.Stub.Proxy(binder);
                        }
                    }
                    // The result must exist before the listeners are registered, because the id
                    // callback writes into it only when it is non-null.
                    waiter.result = new OaidResult();
                    service.registerListener(waiter.oaidCallback);
                    service.registerLimitListener(waiter.limitCallback);
                    // The latch starts at 2, one count per callback. The wait ends when both have
                    // answered or after 3000 ms, and its boolean result is ignored, so oaid may
                    // still be null.
                    waiter.doneLatch.await(3000L, TimeUnit.MILLISECONDS);
                } catch (Exception ignore) {
                } catch (Throwable t) {
                    // Errors that are not Exceptions unbind and are rethrown; getOaid's Throwable
                    // catch then turns them into null.
                    try {
                        context.unbindService(connection);
                    } catch (Exception ignore) {
                    }
                    throw t;
                }
                // Reached after a normal wait and also after an Exception swallowed above, so the
                // binding is released in both cases.
                context.unbindService(connection);
            }
        } catch (Exception ignore2) {
        } finally {
            // Drives the latch to zero whatever happened.
            waiter.releaseAll();
        }
        // Null when binding failed or failed before the result was created; otherwise a result
        // whose oaid can be null.
        return waiter.result;
    }
    
    // Decodes an obfuscated string constant
    public static String decode(char[] chars, String key) {
        int keyLength = key.length();
        for (int index = 0; index < chars.length; index++) {
            char ch = chars[index];
            if (ch > '\u00ff') {
                chars[index] = (char) ((ch ^ key.charAt(index % keyLength) & 0xff) & 0xffff);
            } else {
                int step1 = ((((ch >> 1 | ch << 7) & 0xff) + index & 0xff ^ index) & 0xff) + 135 & 0xff;
                int step2 = ((step1 >> 1 & 0xff ^ step1 << 7 & 0xff) & 0xff) - 121 & 0xff;
                chars[index] = (char) (((step2 >> 3 & 0xff | step2 << 5 & 0xff) & 0xff ^ key.charAt(index % keyLength)) & 0xff);
            }
        }
        return new String(chars);
    }
    
    /**
     * getPackageInfo throws for a package that is not installed, which gives false. Otherwise the
     * result is true only if at least one service answers the intent.
     */
    public static boolean isOaidServiceAvailable(Context context) {
        boolean available = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(decode(new char[]{}, ""), 0);
            Intent serviceIntent = new Intent(decode(new char[]{}, ""));
            serviceIntent.setPackage(decode(new char[]{}, ""));
            if (!packageManager.queryIntentServices(serviceIntent, 0).isEmpty()) {
                available = true;
            }
            return available;
        } catch (Exception ignore) {
            return false;
        }
    }
    
    /**
     * Mutable holder that the id callback fills in from a Binder thread.
     */
    public static final class OaidResult {
        public String oaid;
    }
}
