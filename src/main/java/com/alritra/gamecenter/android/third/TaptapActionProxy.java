/*
 * Runs the TapTap SDK initialization with retries and holds event calls until it finishes. All
 * state changes happen on the main thread through runOnMain or mMainHandler, so the fields need no
 * locking. init() checks the client id and token, moves NONE to INITING and calls startInit, which
 * registers a callback tagged with the current attempt number. Success moves to SUCC and flushes
 * the queue; failure retries after a growing delay and finally moves to FAIL and drops the queue.
 * onUserLogin and onPurchase go through runAfterInit, which runs the task now, queues it or drops
 * it depending on the state; onApplicationCreate must run before init because mApp is read there.
 */
package com.alritra.gamecenter.android.third;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapPurchasedEvent;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.initializer.api.TapInitCallback;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.util.SDKLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class TaptapActionProxy {
    private static final String TAG = "TaptapActionProxy";

    // init retry
    private static final long RETRY_INTERVAL_MS = 3000L;
    /**
     * Attempts are numbered 0 to 3, so the SDK is initialized at most four times; the retries wait
     * 3000, 6000 and 9000 ms.
     */
    private static final int MAX_INIT_RETRY = 3;
    /**
     * Caps queued tasks while INITING; the 51st queued task is dropped at once with "taptap
     * pending full".
     */
    private static final int MAX_PENDING = 50;

    // state
    private static final int STATE_NONE = 0;
    private static final int STATE_INITING = 1;
    private static final int STATE_SUCC = 2;
    private static final int STATE_FAIL = 3;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mState = STATE_NONE;
    /**
     * Number of the attempt in flight; callbacks carrying an older number are ignored by
     * isCurrentAttempt.
     */
    private int mInitAttempt;

    private Application mApp;
    private TyTraceReporter.ReporterResult mInitResult;
    private TapTapSdkOptions mSdkOptions;
    private TapInitCallback mInitCallback;

    private String mUserId;

    private final LinkedList<PendingTask> mPending = new LinkedList<>();

    public void onApplicationCreate(Application app) {
        mApp = app;
    }

    public void init(final TyTraceReporter.ReporterResult result) {
        runOnMain(new Runnable() {
            public void run() {
                // Only the first call does anything; any later call returns without invoking its
                // result.
                if (mState != STATE_NONE) {
                    return;
                }
                String clientId = ThirdSDKManager.getString(mApp, "taptap_client_id");
                String token = ThirdSDKManager.getString(mApp, "taptap_client_token");
                SDKLog.d(TAG, "init, clientId:" + clientId);
                // isValidConfig rejects empty values and values starting with "${", so either one
                // ends in FAIL and a false result right away.
                if (!isValidConfig(clientId) || !isValidConfig(token)) {
                    SDKLog.e(TAG, "taptap config missing");
                    mState = STATE_FAIL;
                    result.onResult(false, "taptap config missing");
                    return;
                }
                mState = STATE_INITING;
                mInitResult = result;
                mInitAttempt = 0;
                mSdkOptions = new TapTapSdkOptions(clientId, token, 0);
                mSdkOptions.setEnableLog(SDKLog.bLog());
                startInit();
            }
        });
    }

    private void startInit() {
        // The attempt number is captured so callbacks from this registration can be told apart
        // from later retries.
        final int attempt = mInitAttempt;
        SDKLog.d(TAG, "startInit, attempt:" + attempt);
        // The previous attempt's callback is removed first, so at most one of this class's
        // callbacks stays registered.
        if (mInitCallback != null) {
            TapTapSdk.removeInitCallback(mInitCallback);
        }
        mInitCallback = new TapInitCallback() {
            public void onInitSuccess() {
                // SDK callbacks are moved to the main thread before touching mState or mPending.
                runOnMain(new Runnable() {
                    public void run() {
                        if (!isCurrentAttempt(attempt)) {
                            return;
                        }
                        SDKLog.d(TAG, "onInitSuccess, attempt:" + attempt + ", pending:" + mPending.size() + ", tapDeviceId:" + TapTapEvent.INSTANCE.getDeviceId());
                        mState = STATE_SUCC;
                        mInitResult.onResult(true, "");
                        flushPending();
                    }
                });
            }

            public void onInitFail(final int code, final String msg) {
                runOnMain(new Runnable() {
                    public void run() {
                        if (!isCurrentAttempt(attempt)) {
                            return;
                        }
                        onInitFailed(attempt, "taptap init fail " + code + ":" + msg);
                    }
                });
            }
        };
        TapTapSdk.init(mApp, mSdkOptions);
        TapTapSdk.addInitCallback(mInitCallback);
    }

    /**
     * False once the state left INITING or a retry raised mInitAttempt, which makes late or
     * repeated callbacks no-ops.
     */
    private boolean isCurrentAttempt(int attempt) {
        return mState == STATE_INITING && attempt == mInitAttempt;
    }

    private void onInitFailed(int attempt, String reason) {
        // Example: a failure on attempt 2 sets mInitAttempt to 3 and waits 3 × 3000 = 9000 ms; a
        // failure on attempt 3 fails this test and gives up.
        if (attempt < MAX_INIT_RETRY) {
            mInitAttempt = attempt + 1;
            long delay = mInitAttempt * RETRY_INTERVAL_MS;
            SDKLog.w(TAG, reason + ", retry " + mInitAttempt + "/" + MAX_INIT_RETRY + " after " + delay + "ms");
            mMainHandler.postDelayed(new Runnable() {
                public void run() {
                    startInit();
                }
            }, delay);
            return;
        }
        SDKLog.e(TAG, reason + ", retry exhausted, drop pending:" + mPending.size());
        mState = STATE_FAIL;
        // The callback is unregistered on giving up so later SDK events cannot reach this
        // instance.
        if (mInitCallback != null) {
            TapTapSdk.removeInitCallback(mInitCallback);
            mInitCallback = null;
        }
        mInitResult.onResult(false, reason);
        dropPending(reason);
    }

    public void onUserLogin(final String userId, final TyTraceReporter.ReporterResult result) {
        SDKLog.d(TAG, "onUserLogin, userId:" + userId);
        runAfterInit(new PendingTask("login", result) {
            public void run() {
                setUserId(userId, result);
            }
        });
    }

    private void setUserId(String userId, TyTraceReporter.ReporterResult result) {
        // An empty userId or "0" is rejected with a false result and no SDK call.
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            result.onResult(false, "invalid userId");
            return;
        }
        // Repeating the current userId reports success without calling the SDK again.
        if (userId.equals(mUserId)) {
            SDKLog.d(TAG, "setUserId skip, same userId:" + userId);
            result.onResult(true, "");
            return;
        }
        TapTapEvent.setUserId(userId, new JSONObject());
        mUserId = userId;
        result.onResult(true, "");
    }

    /**
     * The price is parsed before queueing, so bad input fails at once instead of after init. A
     * missing "price" key gives optString's empty string, which BigDecimal rejects and the catch
     * reports as "parse price error".
     */
    public void onPurchase(String detail, final TyTraceReporter.ReporterResult result) {
        final BigDecimal price;
        try {
            JSONObject object = new JSONObject(detail);
            price = new BigDecimal(object.optString("price"));
        } catch (Exception e) {
            SDKLog.e(TAG, "onPurchase, parse error:" + e);
            result.onResult(false, "parse price error");
            return;
        }
        runAfterInit(new PendingTask("purchase", result) {
            public void run() {
                // Each purchase event gets a new random order id, so two calls with the same
                // detail log two separate events.
                String orderId = UUID.randomUUID().toString();
                TapTapEvent.logPurchasedEvent(new TapTapPurchasedEvent(orderId, "default", price.doubleValue(), "CNY", "default", new JSONObject()));
                SDKLog.d(TAG, "onPurchase, price:" + price + ", orderId:" + orderId);
                // Reports the price truncated to an int: "6.99" is logged to TapTap as 6.99 but
                // returned as "6".
                result.onResult(true, String.valueOf(price.intValue()));
            }
        });
    }

    private void runAfterInit(final PendingTask task) {
        runOnMain(new Runnable() {
            public void run() {
                switch (mState) {
                    case STATE_SUCC:
                        task.run();
                        break;
                    case STATE_INITING:
                        if (mPending.size() >= MAX_PENDING) {
                            task.drop("taptap pending full");
                            return;
                        }
                        mPending.add(task);
                        SDKLog.d(TAG, "pending " + task.name + ", size:" + mPending.size());
                        break;
                    // Reached in NONE (init not called yet) and in FAIL; the task's result gets
                    // false with the state number in the reason.
                    default:
                        task.drop("taptap not inited, state=" + mState);
                        break;
                }
            }
        });
    }

    /**
     * Each task is posted separately, so queued tasks run in FIFO order after onInitSuccess
     * returns rather than inside it.
     */
    private void flushPending() {
        while (!mPending.isEmpty()) {
            final PendingTask task = mPending.removeFirst();
            mMainHandler.post(new Runnable() {
                public void run() {
                    task.run();
                }
            });
        }
    }

    private void dropPending(String reason) {
        // The queue is copied and cleared before any drop callback runs, so those callbacks see an
        // empty queue.
        List<PendingTask> drop = new ArrayList<>(mPending);
        mPending.clear();
        for (PendingTask t : drop) {
            t.drop(reason);
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once; from any other thread it is posted and
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private static boolean isValidConfig(String str) {
        return !TextUtils.isEmpty(str) && !str.startsWith("${");
    }

    /**
     * A queued operation with a name for logs and a result that is told either by run() or by
     * drop() with false and a reason.
     */
    private static abstract class PendingTask {
        final String name;
        final TyTraceReporter.ReporterResult result;

        PendingTask(String name, TyTraceReporter.ReporterResult result) {
            this.name = name;
            this.result = result;
        }

        void drop(String reason) {
            SDKLog.w(TAG, "drop " + name + ", reason:" + reason);
            result.onResult(false, reason);
        }

        abstract void run();
    }
}
