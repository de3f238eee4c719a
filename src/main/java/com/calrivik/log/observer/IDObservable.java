/*
 * A process-wide holder of three ids that any thread may set and read; the setters only store, and
 * observers hear something only when postMessage is called.
 */
package com.calrivik.log.observer;

import java.util.Observable;

/**
 * Holds the device id, GAID and OAID once known, and tells the events waiting for the device id.
 */
public class IDObservable extends Observable {

    private static final IDObservable sInstance = new IDObservable();

    private volatile String gaDvid;
    private volatile String gaGaid;
    private volatile String gaOaid;

    private IDObservable() {
    }

    public static IDObservable getInstance() {
        return sInstance;
    }

    public String getGA_DVID() {
        return gaDvid;
    }

    public void setGA_DVID(String dvid) {
        gaDvid = dvid;
    }

    public String getGA_GAID() {
        return gaGaid;
    }

    public void setGA_GAID(String gaid) {
        gaGaid = gaid;
    }

    public String getGA_OAID() {
        return gaOaid;
    }

    public void setGA_OAID(String oaid) {
        gaOaid = oaid;
    }

    public void postMessage(String message) {
        // notifyObservers does nothing unless setChanged ran first; observers are then called on
        // the caller's thread.
        setChanged();
        notifyObservers(message);
    }
}
