/*
 * Lazily created singleton that holds one OutsideRwdListener, built with double-checked locking on
 * a volatile field. getListener returns the listener that was last set, or null before any
 * setOutsideRwdListener call.
 */
package com.alritra.gamesdk.pay;

/**
 * 控制是否使用外部自己发奖功能
 */
public class OutsideRwdManager {
    private OutsideRwdListener mListener;
    private static volatile OutsideRwdManager mIns = null;

    public static OutsideRwdManager getIns() {
        if (mIns == null) {
            synchronized (OutsideRwdManager.class) {
                if (mIns == null) {
                    mIns = new OutsideRwdManager();
                }
            }
            return mIns;
        }
        return mIns;
    }

    private OutsideRwdManager() {

    }

    public void setOutsideRwdListener(OutsideRwdListener listener) {
        mListener = listener;
    }

    public OutsideRwdListener getListener() {
        return mListener;
    }

}
