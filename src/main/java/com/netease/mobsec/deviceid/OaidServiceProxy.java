/*
 * Client side of a Binder interface. Each call fills a pooled Parcel with the interface token and
 * arguments, transacts with a fixed code, rethrows any remote exception through readException,
 * reads the reply, and recycles both parcels in finally. Code 1 returns a string; code 2 sends a
 * boolean as an int and reads an int back as a boolean.
 */
package com.netease.mobsec.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class OaidServiceProxy implements IInterface {
    public final IBinder remote;
    
    public OaidServiceProxy(IBinder remote) {
        this.remote = remote;
    }
    
    public boolean setLimitEnabled(boolean enabled) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DeviceIdentifier.decode(new char[]{}, ""));
            _data.writeInt(enabled ? 1 : 0);
            // Flags 0 make a synchronous call that blocks until the reply arrives.
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
            // Any nonzero int is read as true; for example, 2 gives true.
            if (_reply.readInt() != 0) {
                _result = true;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    @Override
    public IBinder asBinder() {
        return remote;
    }
    
    public String getOaid() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DeviceIdentifier.decode(new char[]{}, ""));
            remote.transact(1, _data, _reply, 0);
            _reply.readException();
            // Null when the remote side wrote a null string.
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
