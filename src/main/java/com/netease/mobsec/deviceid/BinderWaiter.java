/*
 * Hands the IBinder delivered to onServiceConnected over to another thread through a blocking
 * queue, so a caller can bind and then wait for the binder; disconnection is ignored.
 */
package com.netease.mobsec.deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class BinderWaiter implements ServiceConnection {
    public final LinkedBlockingQueue<IBinder> binderQueue;
    public long timeoutMillis;
    public boolean connected = false;
    
    public BinderWaiter(long timeoutMillis) {
        // Capacity 1 holds a single binder, so a second delivery blocks in put until the first one
        // is taken.
        binderQueue = new LinkedBlockingQueue<>(1);
        this.timeoutMillis = timeoutMillis;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // If the binder thread is interrupted while put is blocked, the binder is dropped.
            binderQueue.put(service);
        } catch (InterruptedException e) {
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
    
    }
}
