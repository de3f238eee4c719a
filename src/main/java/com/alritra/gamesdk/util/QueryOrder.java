/*
 * Polls an order's status with one request per round and a fixed delay on the main-thread handler
 * between rounds. The polling ends with a report, or silently on abort. tries counts requests
 * across rounds, so the cap covers failed and unpaid answers alike. aborted stops both the pending
 * rounds and the handling of answers still in flight.
 */
package com.alritra.gamesdk.util;

import android.os.Handler;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Asks the server every INTERVAL_MS whether an order is paid, up to MAX_TRIES times, and reports the
 * outcome to the pay callback (the global one, else the request's): 0 paid (after CLIENT_PAY_SUCC),
 * -1 canceled, 2 still unconfirmed. abortQuery stops asking, without a report.
 */
public class QueryOrder {
    private static final long INTERVAL_MS = 2000;
    private static final int MAX_TRIES = 30;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean aborted;
    private int tries;

    public void queryOrderStatus(final PayEventData.PayData payData) {
        // A call after abortQuery, or for data without an order, does nothing and reports nothing.
        if (aborted || payData == null || payData.orderInfo == null) {
            return;
        }
        // The count goes up before the request is sent, so the thirtieth answer that isn't final
        // ends the polling with code 2.
        tries++;
        PayNetMsgCenter.getIns().queryOrder(payData.orderInfo.platformOrderId).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request counts as a try, just like an unpaid answer, and is retried
                // rather than reported.
                SDKLog.w("QueryOrder", "query failed: " + e);
                next(payData);
            }

            @Override
            public void onNext(JSONObject json) {
                JSONObject result = json.optJSONObject("result");
                String status = result == null ? "" : result.optString("status");
                // An answer that arrives after abortQuery is dropped, because removing handler
                // callbacks can't stop a request already sent.
                if (aborted) {
                    return;
                }
                if ("paid".equals(status)) {
                    EventBus.publish("CLIENT_PAY_SUCC", payData);
                    report(payData, 0, "支付成功");
                } else if ("canceled".equals(status)) {
                    report(payData, -1, "支付取消");
                } else {
                    // Any other status, including "unpaid", an empty status or a missing result,
                    // leads to another query later.
                    next(payData);
                }
            }
        });
    }

    private void next(final PayEventData.PayData payData) {
        if (aborted) {
            return;
        }
        // With 30 tries 2000 ms apart, polling gives up after 29 waits, which is about 58 seconds
        // plus the time the requests take.
        if (tries >= MAX_TRIES) {
            report(payData, 2, "支付结果确认中");
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryOrderStatus(payData);
            }
        }, INTERVAL_MS);
    }

    private static void report(PayEventData.PayData payData, int code, String msg) {
        SDKCallBack.Pay pay = SDKCallBacks.getIns().getPayCallBack();
        // The global pay callback takes priority over the request's own; with neither one set, the
        // outcome is dropped.
        if (pay == null && payData.payReq != null) {
            pay = payData.payReq.pay;
        }
        if (pay != null) {
            pay.callback(code, msg);
        }
    }

    public void abortQuery() {
        aborted = true;
        // This drops the pending next round. This QueryOrder can't be restarted, because aborted
        // is never reset.
        handler.removeCallbacksAndMessages(null);
    }
}
