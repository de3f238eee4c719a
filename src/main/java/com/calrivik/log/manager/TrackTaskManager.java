package com.calrivik.log.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The queue of track tasks that the TrackTaskManagerThread workers run in order.
 */
public class TrackTaskManager {

    private static final TrackTaskManager sInstance = new TrackTaskManager();

    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    private TrackTaskManager() {
    }

    public static TrackTaskManager getInstance() {
        return sInstance;
    }

    public void addTrackEventTask(Runnable task) {
        tasks.add(task);
    }

    /**
     * The oldest task, waiting up to the given time; null when none came.
     */
    public Runnable takeTrackEventTask(long timeoutMillis) throws InterruptedException {
        return tasks.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
