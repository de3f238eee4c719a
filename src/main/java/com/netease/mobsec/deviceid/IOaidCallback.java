/*
 * Binder interface for results the OAID service sends back: Stub turns an incoming transaction
 * into a call of onPrimitiveResult or onResult on the local object.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

// The listener that OaidHelper registers with the vendor's OAID service; the service answers
// through it over binder.
public interface IOaidCallback extends IInterface {
    void onPrimitiveResult(int resultCode, long value0, boolean value1, float value2, double value3, String value4) throws RemoteException;

    void onResult(int resultCode, Bundle value) throws RemoteException;

    abstract class Stub extends Binder implements IOaidCallback {
        public static final int TRANSACTION_onPrimitiveResult = 1;
        public static final int TRANSACTION_onResult = 2;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onPrimitiveResult) {
                // The interface token is checked before anything is read; the values must then be
                // read in the order the sender wrote them: int, long, boolean as int, float,
                // double, string.
                data.enforceInterface("");
                onPrimitiveResult(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
            } else if (code == TRANSACTION_onResult) {
                data.enforceInterface("");
                // The bundle is read with this class's loader so that its values can be rebuilt.
                onResult(data.readInt(), data.readBundle(getClass().getClassLoader()));
            } else {
                // Any other code goes to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
            // The reply parcel is null for one-way calls, so nothing is written then.
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}
