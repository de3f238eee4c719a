/*
 * Writes analytics lines to disk in the background. log() returns an Observable that runs on the
 * io scheduler, picks the current writing file, appends the text under that file's write lock and
 * emits the path it wrote. moveLog later retires an oversize file under the same lock and then
 * drops the lock entry, so a fresh lock is made on next use. init must set logDir before log or
 * moveLog runs, since both build paths from it.
 */
package com.alritra.gamesdk.log.local;

import com.alritra.gamesdk.util.SDKLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Appends lines to numbered files "log.N" under logDir and renames full ones to "alritra.N". Each
 * path has its own read-write lock, so writers to one file take turns.
 */
public class BiLog {
    private final static String WRITING_LOG_PREFIX = "log.";
    private final static String FINISHED_LOG_PREFIX= "alritra.";

    /**
     * 512,000 bytes. Because writeChars stores two bytes per char, a file reaches this after
     * 256,000 characters.
     */
    private final static long MAX_LEN= 512 * 1000;

    private File logDir;

    /**
     * Holds one lock per file path. getPathLock creates entries on demand and moveLog removes
     * them.
     */
    private final ConcurrentHashMap<String,ReadWriteLock> locks = new ConcurrentHashMap<>();

    private BiLog() {
    }

    public static BiLog get() {
        return BiLog.CREATOR.INSTANCE;
    }

    /**
     * Holder class. Class initialisation creates the single instance lazily and thread-safely on
     * the first call to get().
     */
    private static final class CREATOR {
        private static final BiLog INSTANCE = new BiLog();
    }

    public void init(String logPath) {
        logDir = new File(logPath);
        if (!logDir.exists()) {
            if (logDir.mkdirs())
                SDKLog.i("create sdk log files dir");
        }
    }

    public Observable<String> log(final String log) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String path = getPath();
                ReadWriteLock readWriteLock = getPathLock(path);
                // This lock is taken after getPath has released its read lock, so another writer
                // may pick the same path. The write lock makes such appends run one after the
                // other.
                readWriteLock.writeLock().lock();
                try {
                    File file = new File(path);
                    // Parent directories are created only when the target is not a writable
                    // regular file and its parent is missing. If creating them fails, the
                    // subscriber gets onError.
                    if ((!file.exists() || !file.isFile() || !file.canWrite()) && !file.getParentFile().exists()) {
                        if (!file.getParentFile().mkdirs()) {
                            subscriber.onError(new RuntimeException("file can not write or create parent dir failed : " + file.getAbsolutePath()));
                            return;
                        }
                    }

                    // Mode "rws" writes content and metadata synchronously to the device on each
                    // update.
                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rws");
                    try {
                        // Seeking to the current length makes the write append instead of
                        // overwrite.
                        randomAccessFile.seek(randomAccessFile.length());
                        // writeChars stores each char as two bytes, high byte first, so the file
                        // holds UTF-16 text with no byte-order mark.
                        randomAccessFile.writeChars(log);
                    } finally {
                        randomAccessFile.close();
                    }
                    subscriber.onNext(path);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    /*
                     *
                     *  hack code. so dirty
                     * */
                    if (e instanceof IOException) {
                        // An IOException is not passed on to the subscriber. Instead, the file at
                        // the path is deleted when it is a regular file.
                        File file = new File(path);

                        if (file.isFile() && file.exists() && file.delete())
                            SDKLog.i("IOException ! remove log file at [" + file.getAbsolutePath() + "]");

                    } else {
                        subscriber.onError(e);
                    }
                } finally {
                    readWriteLock.writeLock().unlock();
                }
            }
        }).subscribeOn(Schedulers.io())
                .onBackpressureBuffer(20, new Action0() {
                    // onBackpressureBuffer calls this when its 20-item buffer overflows. The line
                    // being written is reported only in the error log.
                    @Override
                    public void call() {
                        SDKLog.e("write bi log task overflow. abort! [" + log + "]");
                    }
                });
    }

    /**
     * Renames the file only when it is longer than MAX_LEN, giving it one past the highest
     * "alritra." number. Returns the new path, or the given path when nothing was moved.
     */
    public String moveLog(String path) {
        ReadWriteLock readWriteLock = getPathLock(path);
        readWriteLock.writeLock().lock();
        String finished = path;
        try {
            File file = new File(path);
            // Example: a 600,000-byte file, with alritra.1 to alritra.4 present, is renamed to
            // alritra.5. A file of exactly 512,000 bytes stays where it is.
            if (file.exists() && file.isFile() && file.length() > MAX_LEN) {
                int max_num = getMaxNum(FINISHED_LOG_PREFIX) + 1;
                finished = logDir.getAbsolutePath() + File.separator + FINISHED_LOG_PREFIX+max_num;
                if (file.renameTo(new File(finished)))
                    SDKLog.i("move log file [" + path + "] to [" + finished + "] ");
                else
                    finished = path;
            }
        }  catch (Exception e) {
            SDKLog.e(e.getMessage(),e);
        }finally {
            readWriteLock.writeLock().unlock();
            // The lock entry is removed even when no rename happened. Removal uses the same
            // monitor that getPathLock uses to create entries.
            synchronized (locks) {
                locks.remove(path);
            }
        }
        return finished;
    }

    private String getPath() {
        // getMaxNum returns 0 when no name matches, so the first path is log.0.
        int i=getMaxNum(WRITING_LOG_PREFIX);
        final String prefix = logDir.getAbsolutePath() + File.separator + WRITING_LOG_PREFIX;
        String path = prefix + i;
        ReadWriteLock readWriteLock = getPathLock(path);
        readWriteLock.readLock().lock();
        try {
            File file = new File(path);
            // Moves on to the next number when the highest file is empty or at least MAX_LEN.
            // Example: log.3 holding 600,000 bytes gives log.4, while a missing log.3 keeps log.3.
            if (file.exists() && file.isFile() && (file.length() <= 0 || file.length() >= MAX_LEN ))
                path = prefix + (i + 1);
        } catch (Exception e) {
            SDKLog.e(e.getMessage(),e);
            // Any failure while checking the file also moves on to the next number.
            path = prefix + (i + 1);
        }finally {
            readWriteLock.readLock().unlock();
        }
        return path;
    }

    private ReadWriteLock getPathLock(String path) {
        ReadWriteLock lock = locks.get(path);
        if (lock == null) {
            // The path is checked again inside the monitor, so two threads missing the same path
            // create only one lock.
            synchronized (locks) {
                lock = locks.get(path);
                if (lock == null) {
                    lock = new ReentrantReadWriteLock();
                    locks.put(path, lock);
                }
            }
        }
        return lock;
    }

    private int getMaxNum(String prefix) {
        int max = 0;
        // An unset or unreadable directory counts as having no files, which gives 0.
        if (logDir == null || logDir.list() == null)
            return max;
        for (String name : logDir.list()) {
            if (name.startsWith(prefix)) {
                // The number is everything after the first dot, e.g. "alritra.12" gives 12. A name
                // with the prefix but a non-numeric suffix throws NumberFormatException.
                int index = Integer.parseInt(name.substring(name.indexOf(".") + 1));
                if (index > max)
                    max = index;
            }
        }
        return max;
    }
}
