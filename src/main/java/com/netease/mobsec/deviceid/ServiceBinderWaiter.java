/*
 * ServiceConnection that hands the connected IBinder to one thread waiting in takeBinder.
 * onServiceConnected posts an offer to a shared pool, and the waiter blocks on a single-slot queue
 * until that offer lands. Each instance serves one wait.
 */
package com.netease.mobsec.deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ServiceBinderWaiter implements ServiceConnection {

    /**
     * With a core size of 0, tasks queue up and a single worker runs them; up to 3 threads start
     * only once 2048 tasks are waiting. Idle threads end after 60 seconds. DiscardPolicy silently
     * drops tasks when the pool is full, which would leave takeBinder waiting.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(2048), new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Capacity 1: a second binder offered before the first is taken is rejected by offer.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue;
    public boolean connected;

    public ServiceBinderWaiter() {
        this.connected = false;
        this.binderQueue = new LinkedBlockingQueue<>(1);
    }

    // Blocks until the service binder arrives; may only be called once.
    public IBinder takeBinder() throws InterruptedException {
        IBinder taken;
        // A second call throws IllegalStateException, even after the first one returned.
        if (this.connected) {
            throw new IllegalStateException();
        }
        this.connected = true;
        // Blocks with no timeout until a binder is offered; an interrupt ends the wait with
        // InterruptedException, and the instance is still marked as used.
        taken = this.binderQueue.take();
        return taken;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // offer never blocks; a full queue just returns false, and any throwable is
                    // swallowed.
                    ServiceBinderWaiter.this.binderQueue.offer(binder);
                } catch (Throwable th) {
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
