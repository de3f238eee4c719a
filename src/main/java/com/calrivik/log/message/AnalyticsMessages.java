/*
 * enqueueEventMessage hands each event to the single worker, which stores it through DbAdapter
 * under the size limit GASDKManager reports and then queues a flush unless one is already waiting.
 * flush takes batches from DbAdapter, posts each to mUploadUrl and deletes it once it is accepted.
 * deleteAll runs on the same worker, so it falls in order with stores and flushes. Until init sets
 * the URL, flush sends nothing and events only accumulate.
 */
package com.calrivik.log.message;

import android.content.Context;

import com.calrivik.log.adapter.DbAdapter;
import com.calrivik.log.manager.GASDKManager;
import com.calrivik.log.utils.GASDKLog;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stores each event and then sends the stored ones, oldest first and in batches, to the collector;
 * a batch the collector accepted ({"code":0}) is deleted. A batch that fails stays stored and goes
 * with the next flush, after the next event. All of it runs on one worker thread. One per
 * application.
 */
public class AnalyticsMessages {

    private static final String UPLOAD_PATH = "ga/track";
    private static final int BATCH_EVENTS = 50;
    private static final int BATCH_BYTES = 512 * 1024;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static AnalyticsMessages sInstance;

    private final Context mContext;
    private final DbAdapter mDbAdapter;
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * One daemon thread runs every store, flush and delete in the order they were submitted, so a
     * flush queued behind stores sees their events, and the thread does not keep the process
     * alive.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ga-messages");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * True from the moment a flush is queued until that flush starts, so a burst of events queues
     * only one flush.
     */
    private final AtomicBoolean mFlushQueued = new AtomicBoolean(false);
    private volatile String mUploadUrl;

    private AnalyticsMessages(Context context) {
        mContext = context;
        mDbAdapter = DbAdapter.getInstance(context, context.getPackageName());
    }

    public static synchronized AnalyticsMessages getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new AnalyticsMessages(app);
        }
        return sInstance;
    }

    /**
     * baseUrl: the collector's address, ending with "/".
     */
    public void init(String baseUrl) {
        mUploadUrl = baseUrl + UPLOAD_PATH;
    }

    public void enqueueEventMessage(JSONObject event) {
        mWorker.execute(() -> {
            int result = mDbAdapter.addJSON(event, GASDKManager.getInstance().getMaxCacheSize());
            if (result < 0) {
                GASDKLog.e("event not stored (" + result + "): " + event.optString("event"));
            }
            // Events queued meanwhile are stored before the flush runs and go with it.
            if (mFlushQueued.compareAndSet(false, true)) {
                mWorker.execute(this::flush);
            }
        });
    }

    public void deleteAll() {
        mWorker.execute(mDbAdapter::deleteAllEvents);
    }

    private void flush() {
        // Cleared before sending rather than after, so the early return on a failed post cannot
        // leave the flag set and block every later flush.
        mFlushQueued.set(false);
        String[] batch;
        // generateDataString returns null when nothing is left; otherwise batch[1] is the body
        // that is posted and batch[0] is handed to cleanupEvents once the post is accepted.
        while (mUploadUrl != null && (batch = mDbAdapter.generateDataString(BATCH_EVENTS, BATCH_BYTES)) != null) {
            if (!post(batch[1])) {
                return;
            }
            // Deletion comes only after acceptance, so a crash between the two resends the batch
            // rather than losing it.
            mDbAdapter.cleanupEvents(batch[0]);
        }
    }

    private boolean post(String events) {
        Request request = new Request.Builder().url(mUploadUrl).post(RequestBody.create(JSON, events)).build();
        try (Response response = mClient.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            // Both an HTTP 2xx and a JSON body with code 0 are needed: 200 with {"code":3} is
            // refused and logged, a missing code reads as -1, and a body that is not JSON throws
            // and is caught below.
            if (response.isSuccessful() && new JSONObject(body).optInt("code", -1) == 0) {
                return true;
            }
            GASDKLog.e("upload refused: " + response.code() + " " + body);
        } catch (Exception e) {
            GASDKLog.e("upload failed: " + e);
        }
        return false;
    }
}
