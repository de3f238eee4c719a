/*
 * Client-side binding for a remote identifier service with two calls: whether the service supports
 * the identifier, and the identifier string itself. Proxy2 wraps an IBinder. Each call writes the
 * same interface token and sends its transaction code, 2 for the support check and 1 for the id.
 * It then rethrows any exception the service recorded and decodes the reply. Parcels are obtained
 * per call and recycled in finally.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenDeviceIdentifierService extends IInterface {
    boolean isSupported() throws RemoteException;

    String getOaid() throws RemoteException;

    abstract class Stub extends Binder implements IOpenDeviceIdentifierService {
        public static final int transactionBase = 0;

        public static class Proxy2 implements IOpenDeviceIdentifierService {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    IBinder binder = this.remote;
                    boolean supported = false;
                    // A false return from transact doesn't short-circuit; the reply is still
                    // parsed.
                    if (!binder.transact(2, data, reply, 0)) {
                        int base = Stub.transactionBase;
                    }
                    // A service-side exception is rethrown here, before the result is read.
                    reply.readException();
                    // The boolean travels as an int: any non-zero value, e.g. 1, means supported,
                    // and 0 means not.
                    if (reply.readInt() != 0) {
                        supported = true;
                    }
                    return supported;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    IBinder binder = this.remote;
                    if (!binder.transact(1, data, reply, 0)) {
                        int base = Stub.transactionBase;
                    }
                    reply.readException();
                    // A null string in the reply passes straight through to the caller.
                    return reply.readString();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
