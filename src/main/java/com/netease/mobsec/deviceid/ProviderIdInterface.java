/*
 * Client proxy for a remote call that sends a package name and returns the service's string
 * answer.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProviderIdInterface extends IInterface {
    String getProviderId(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements ProviderIdInterface {
        public static class Proxy2 implements ProviderIdInterface {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getProviderId(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    // Writes the token and then the package name as transaction 1; flags 0 make
                    // the caller wait for the answer.
                    data.writeString(packageName);
                    this.remote.transact(1, data, reply, 0);
                    // An exception the service recorded is rethrown before the string is read.
                    reply.readException();
                    // The string is read before finally recycles the parcels.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
