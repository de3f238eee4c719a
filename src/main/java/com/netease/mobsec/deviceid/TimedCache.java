/*
 * Process-wide single-entry cache whose value expires after a duration the caller gives. put sets
 * the value and deadline together under the write lock, and get reads them under the read lock, so
 * a reader never sees one without the other.
 */
package com.netease.mobsec.deviceid;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TimedCache {
    public static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    
    public static volatile String value;
    public static volatile long expiresAt;
    
    public static String get() {
        lock.readLock().lock();
        
        String result;
        
        try {
           // The value reads as null only strictly after the deadline; for example, put("x", 1000)
           // at t=5000 returns "x" up to and including t=6000.
           if(System.currentTimeMillis() > expiresAt) {
               result = null;
               return result;
           } else {
               result = value;
           }
        } finally {
            lock.readLock().unlock();
        }
        
        return result;
    }
    
    public static void put(String newValue, long duration) {
         lock.writeLock().lock();
        
        try {
            value = newValue;
            expiresAt = System.currentTimeMillis() + duration;
        } catch(Exception ignored) {
            
        } finally {
            lock.writeLock().unlock();
        }
        
    }
}
