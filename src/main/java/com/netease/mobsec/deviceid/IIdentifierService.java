/*
 * Client-side Binder proxy for a remote service with a single call that takes three strings and
 * returns one. Proxy2 wraps the IBinder and writes the interface token and the arguments into a
 * Parcel. It sends transaction code 1, rethrows any exception the remote side reported, and reads
 * back one string.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIdentifierService extends IInterface {
    static abstract class Stub extends Binder implements IIdentifierService {
        public static final int NO_TRANSACTION = 0;

        public static class Proxy2 implements IIdentifierService {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String queryIdentifier(String packageName, String type, String signature) throws RemoteException {
                String result;
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match the descriptor the remote side checks.
                    data.writeInterfaceToken("");
                    // The write order packageName, type, signature must match the order the remote
                    // side reads.
                    data.writeString(packageName);
                    data.writeString(type);
                    data.writeString(signature);
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int transactionCode = Stub.NO_TRANSACTION;
                    }
                    // Throws the exception the remote side wrote into the reply header, if any.
                    reply.readException();
                    // May be null if the service replied with a null string.
                    result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    String queryIdentifier(String packageName, String type, String signature) throws RemoteException;
}
