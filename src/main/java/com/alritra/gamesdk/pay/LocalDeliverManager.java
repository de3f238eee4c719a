/*
 * Lazily created singleton that holds one LocalDeliverListener, built with double-checked locking
 * on a volatile field so every thread gets the same instance. Each setLocalDeliverListener call
 * replaces the previous listener, and getListener returns it, or null if none was set.
 */
package com.alritra.gamesdk.pay;

/**
 * 持有本地发货监听的单例
 */
public class LocalDeliverManager {
    private LocalDeliverListener mListener;
    private static volatile LocalDeliverManager mIns = null;

    public static LocalDeliverManager getIns() {
        if (mIns == null) {
            synchronized (LocalDeliverManager.class) {
                if (mIns == null) {
                    mIns = new LocalDeliverManager();
                }
            }
            return mIns;
        }
        return mIns;
    }

    private LocalDeliverManager() {

    }

    public void setLocalDeliverListener(LocalDeliverListener listener) {
        mListener = listener;
    }

    public LocalDeliverListener getListener() {
        return mListener;
    }

}
