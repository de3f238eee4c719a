/*
 * Declares a binder interface with one call that returns a device id string, plus a client-side
 * Proxy2 that forwards that call to a remote binder. A caller wraps an IBinder in Proxy2 and calls
 * getDeviceId, which writes the interface token, issues transaction 1, rethrows any remote
 * exception and reads the string reply.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdInterface extends IInterface {
    String getDeviceId() throws RemoteException;

    abstract class Stub extends Binder implements IDeviceIdInterface {
        public static final int transactionBase = 0;

        public static class Proxy2 implements IDeviceIdInterface {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match the descriptor the remote side enforces, or the service
                    // rejects the call.
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    IBinder binder = this.remote;
                    // A false return from transact doesn't end the call; the reply is still
                    // checked and read.
                    if (!binder.transact(1, data, reply, 0)) {
                        int base = Stub.transactionBase;
                    }
                    // Rethrows an exception the service wrote into the reply before the string is
                    // read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
