/*
 * Reads a device identifier string from the first of three sources that yields one. It first tries
 * a string lookup through SignatureUtils. If that is empty and a given package is installed, it
 * binds that package's service, wraps the returned binder as IOaidService2, asks it for the id and
 * unbinds. If the package is absent, it instead gets a binder by reflectively calling a static
 * method and sends it a raw transaction. Failures give null rather than an exception, except a
 * non-Exception Throwable raised during the service call.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

public class DeviceIdReader {
    public static String getDeviceId(Context context) {
        // A non-empty value here ends the lookup before any service is bound.
        String deviceId = SignatureUtils.invokeStringMethod(decode(new char[]{}, ""), "");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        boolean installed = SignatureUtils.isPackageInstalled(context, decode(new char[]{}, ""));
        String result = null;
        // Every path inside this branch returns, so the reflective fallback runs only when the
        // package is absent; a failed bindService returns null.
        if (installed) {
            ServiceBinderWaiter waiter;
            try {
                Intent intent = new Intent(decode(new char[]{}, ""));
                intent.setPackage(decode(new char[]{}, ""));
                waiter = new ServiceBinderWaiter();
                if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
                    return result;
                }
                try {
                    // When the waiter yields null, service stays null and getId throws a
                    // NullPointerException, which the catch below turns into an unbind and a null
                    // result.
                    IBinder binder = waiter.takeBinder();
                    int base = IOaidService2.Stub.NO_TRANSACTION;
                    IOaidService2 service;
                    if (binder == null) {
                        service = null;
                    } else {
                        // A local IOaidService2 implementation is used directly; anything else is
                        // wrapped in a Proxy2 that marshals the call over the binder.
                        IInterface local = binder.queryLocalInterface("");
                        service = local != null && local instanceof IOaidService2
                                ? (IOaidService2) local
                                : new IOaidService2.Stub.Proxy2(binder);
                    }
                    result = service.getId();
                } catch (Exception e) {
                    context.unbindService(waiter);
                    return result;
                } catch (Throwable e) {
                    try {
                        context.unbindService(waiter);
                    } catch (Exception ignored) {
                    }
                    throw e;
                }
            } catch (Exception e) {
                return result;
            }
            // After a successful call the connection is released; an unbind failure still returns
            // the id already read.
            try {
                context.unbindService(waiter);
                return result;
            } catch (Exception e) {
                return result;
            }
        }

        // Fall back to a binder obtained through reflection.
        IBinder binder = null;
        try {
            // Calls a static method taking one String on a decoded class name; any reflective
            // failure leaves binder null, so the method returns null.
            binder = (IBinder) Class.forName(decode(new char[]{}, ""))
                    .getDeclaredMethod(decode(new char[]{}, ""), String.class)
                    .invoke(null, decode(new char[]{}, ""));
        } catch (Exception ignored) {
        }
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Sends transaction code 4 with an empty request and takes the reply's first
                // string as the id; a RemoteException leaves result null.
                binder.transact(4, data, reply, 0);
                result = reply.readString();
            } catch (RemoteException ignored) {
            } finally {
                // Both parcels return to the pool whether or not transact succeeded.
                data.recycle();
                reply.recycle();
            }
        }
        return result;
    }

    // Decodes the given characters in place with the key and returns them as a string.
    public static String decode(char[] chars, String key) {
        // Characters above 0xFF are XORed with the low byte of the key character cycled by i %
        // length, e.g. 0x0141 with key 'A' (0x41) gives 0x0100. Other characters go through
        // byte-wide rotate, add and XOR steps, and the output is masked to 8 bits. The key must be
        // non-empty whenever chars is non-empty, since i % 0 throws ArithmeticException.
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > '\u00ff') {
                chars[i] = (char) ('\uffff' & (chars[i] ^ (key.charAt(i % length) & 255)));
            } else {
                int tmp = ((((((chars[i] >> 1) | (chars[i] << 7)) & 255) + i & 255) ^ i) & 255) + 1 & 255;
                tmp = ((((tmp >> 1) & 255) ^ ((tmp << 7) & 255)) & 255) - 255 & 255;
                chars[i] = (char) (((((tmp >> 3) & 255) | ((tmp << 5) & 255)) & 255 ^ key.charAt(i % length)) & 255);
            }
        }
        return new String(chars);
    }
}
