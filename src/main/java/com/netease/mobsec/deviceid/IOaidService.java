/*
 * Proxy is the client side of the service: registerListener and registerLimitListener each send
 * the callback's binder to the remote object as transaction 1 or 2 and wait until it returns.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// The vendor's OAID service that answers through listeners (see OaidHelper and OaidWaiter).
public interface IOaidService extends IInterface {
    void registerListener(IOaidCallback callback) throws RemoteException;

    void registerLimitListener(IOaidCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IOaidService {
        public static class Proxy implements IOaidService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerListener(IOaidCallback callback) throws RemoteException {
                register(1, callback);
            }

            @Override
            public void registerLimitListener(IOaidCallback callback) throws RemoteException {
                register(2, callback);
            }

            /**
             * Runs one blocking transaction carrying the token and then the callback's binder, or
             * null when there is no callback; flags 0 make the caller wait for the reply.
             */
            public void register(int code, IOaidCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    this.remote.transact(code, data, reply, 0);
                    // Rethrows here an exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool whether the call worked or threw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
