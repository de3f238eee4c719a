/*
 * Defines a Binder interface with one call that returns an identifier string, plus a client-side
 * proxy that makes that call across a remote IBinder. The proxy writes an interface token into a
 * request parcel, sends a transaction, rethrows any remote exception from the reply and then reads
 * the string.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IdSupplier2 extends IInterface{
    /**
     * 返回设备标识符。
     */
    String getId() throws RemoteException;

     abstract class IdSupplierStub extends Binder implements IdSupplier2 {
        public static final int TRANSACTION_getId = 0;

        public static class IdSupplierProxy implements IdSupplier2 {
            public IBinder remote;

            public IdSupplierProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.creator.IdsSupplier");
                    if (!this.remote.transact(3, data, reply, 0)) {
                        int transactionId = IdSupplier2.IdSupplierStub.TRANSACTION_getId;
                    }
                    // readException must come before readString because it consumes the reply's
                    // exception header and throws if the service reported a failure.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Recycling in finally returns both pooled parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
