/*
 * A worker loop that pulls tasks from the shared TrackTaskManager queue and runs them on its own
 * thread until it is stopped.
 */
package com.calrivik.log.thread;

import com.calrivik.log.manager.TrackTaskManager;

/**
 * Runs the queued track tasks until it is stopped.
 */
public class TrackTaskManagerThread implements Runnable {

    private volatile boolean stop = false;

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    @Override
    public void run() {
        while (!stop) {
            try {
                // The 500 ms wait bounds how long a stop request goes unseen when the queue is
                // empty.
                Runnable task = TrackTaskManager.getInstance().takeTrackEventTask(500);
                if (task != null) {
                    task.run();
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // A failing task is printed and the loop goes on to the next one.
                e.printStackTrace();
            }
        }
    }
}
