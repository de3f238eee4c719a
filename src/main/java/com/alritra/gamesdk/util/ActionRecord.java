/*
 * Reports a failed or cancelled payment in two steps. It sends a cancel request for the order
 * through PayNetMsgCenter, with a Subscriber that only logs or tracks the reply. Then, if a pay
 * callback is registered, it calls that callback with -1 for CANCEL and 1 for any other reason.
 * The callback is made from the method body, not from the subscriber, so it does not depend on how
 * the request ends. The five-argument overload also records analytics events through GASDKMnanger,
 * and it skips the cancel request and its events when isPaybaceFromClient(paytype) is true.
 */
package com.alritra.gamesdk.util;

import com.calrivik.log.ebarton.EventType;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;

public class ActionRecord {
    /**
     * Reason codes passed as reason; only CANCEL changes the callback result code, and all the
     * others map to 1.
     */
    public static final int FAILED = 0;
    public static final int CANCEL = 1;
    public static final int SMS_FAILED = 2;
    public static final int SMS_TIMEOUT = 3;

    public static final String PAY_EVENT_SUCESS = "支付成功";
    public static final String PAY_EVENT_FAILED = "支付失败";
    public static final String PAY_EVENT_CANCEL = "支付取消";


    public static void cancelOrder(final String platformorderId, String payType, String errInfo, int reason) {
        PayEventData.ChargeCancel order = new PayEventData.ChargeCancel();
        order.orderId = platformorderId;
        order.payType = payType;
        order.errInfo = errInfo;
        // Sent as a decimal string, so CANCEL becomes "1".
        order.reson = reason + "";
        PayNetMsgCenter.getIns().cancelOrder(order,
                Http.addCommonParames(new HashMap<String, String>())).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getMessage(), e);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.i("cancel order : " + platformorderId);
            }
        });
        // Without a registered pay callback, only the cancel request is made.
        if (SDKCallBacks.getIns().getPayCallBack() != null) {
            String callbackData = errInfo;
            // 取消回调 -1，其余回调 1
            int resultCode = 1;
            // Example: reason CANCEL (1) gives -1, while SMS_TIMEOUT (3) or FAILED (0) gives 1.
            if (reason == CANCEL) {
                resultCode = -1;
            }
            // In this mode the callback gets JSON instead of plain errInfo; for example, reason 2
            // with errInfo "x" becomes an object with reason "2" and info "x", and the key order
            // follows the HashMap.
            if (SDKWrapper.getInstance().isForCP()) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("reason", reason + "");
                    map.put("info", errInfo);
                    callbackData = new JSONObject(map).toString();
                } catch (Exception e) {
                    // Fixed fallback so the callback still receives JSON if building the object
                    // throws.
                    callbackData = "{\"reason\":\"-1\",\"info\":\"exception\"}";
                }
            }
            SDKCallBacks.getIns().getPayCallBack().callback(resultCode, callbackData);
        }
    }

    public static void cancelOrder(final String platformorderId, final String paytype, String errInfo, int reason, PayEventData.PayData payData) {
        PayEventData.ChargeCancel order = new PayEventData.ChargeCancel();
        order.orderId = platformorderId;
        order.payType = paytype;
        order.errInfo = errInfo;
        order.reson = reason + "";
        PayEventData.PayReq payReq;
        ProductInfo productInfo;
        // A null payData is replaced by empty objects, so the tracking calls below read null ids
        // and a count of 0 instead of dereferencing null.
        if (payData != null) {
            payReq = payData.payReq;
            productInfo = payData.productInfo;
        } else {
            payReq = new PayEventData.PayReq();
            productInfo = new ProductInfo();
        }
        String sdk_order_track_id = "";
        // The track id comes only from the request extras under sdk_order_track_id; otherwise it
        // stays "".
        if (payReq != null && payReq.extra != null && payReq.extra.containsKey("sdk_order_track_id")) {
            sdk_order_track_id = payReq.extra.get("sdk_order_track_id");
        }
        // When this check fails, neither the cancel request nor its start, success or fail events
        // happen, but the pay callback below still runs.
        if (!SDKWrapper.getInstance().isPaybaceFromClient(paytype)) {
            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_notice_pay_status_start",
                    SDKParamsBuilder.newInstance().append("sdk_product_id", productInfo.prodId)
                            .append("sdk_product_count", String.valueOf(productInfo.prodCount))
                            .append("sdk_product_price", productInfo.prodPrice)
                            .append("sdk_order_id", platformorderId)
                            .append("sdk_pay_type", paytype)
                            .append("sdk_game_order_id", productInfo.appInfo)
                            .append("sdk_order_track_id", sdk_order_track_id)
                            .append("sdk_event_type", "normal"));
            // Unlike the four-argument overload, the request parameters start from the order's
            // extras rather than an empty map.
            HashMap<String, String> params = (payReq != null) ? payReq.extra : new HashMap<String, String>();
            // Final copies so the anonymous subscriber can read them.
            final String orderTrackId = sdk_order_track_id;
            final ProductInfo productInfoCopy = productInfo;
            PayNetMsgCenter.getIns().cancelOrder(order,
                    Http.addCommonParames(params)).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Tags the failed request as abnormal and adds the exception message.
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_notice_pay_status_fail",
                            SDKParamsBuilder
                                    .newInstance().append("sdk_product_id", productInfoCopy.prodId)
                                    .append("sdk_product_count", String.valueOf(productInfoCopy.prodCount))
                                    .append("sdk_product_price", productInfoCopy.prodPrice)
                                    .append("sdk_order_id", platformorderId)
                                    .append("sdk_pay_type", paytype)
                                    .append("sdk_game_order_id", productInfoCopy.appInfo)
                                    .append("sdk_order_track_id", orderTrackId)
                                    .append("sdk_event_type", "abnormal")
                                    .append("sdk_error_msg", e.getMessage()));
                    SDKLog.e(e.getMessage(), e);
                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    // Despite the key names, sdk_error_msg carries the whole reply JSON and
                    // sdk_error_code carries its "code" field, or "" for a null reply.
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_notice_pay_status_succ",
                            SDKParamsBuilder
                                    .newInstance().append("sdk_product_id", productInfoCopy.prodId)
                                    .append("sdk_product_count", String.valueOf(productInfoCopy.prodCount))
                                    .append("sdk_product_price", productInfoCopy.prodPrice)
                                    .append("sdk_order_id", platformorderId)
                                    .append("sdk_pay_type", paytype)
                                    .append("sdk_game_order_id", productInfoCopy.appInfo)
                                    .append("sdk_order_track_id", orderTrackId)
                                    .append("sdk_event_type", "normal")
                                    .append("sdk_error_msg", jsonObject != null ? jsonObject.toString() : "")
                                    .append("sdk_error_code", jsonObject != null ? jsonObject.optString("code") : ""));
                    SDKLog.i("cancel order : " + platformorderId);
                }
            });
        }
        if (SDKCallBacks.getIns().getPayCallBack() != null) {
            String callbackData = errInfo;
            // 取消回调 -1，其余回调 1
            int resultCode = 1;
            if (reason == CANCEL) {
                resultCode = -1;
            }

            if (SDKWrapper.getInstance().isForCP()) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("reason", reason + "");
                    map.put("info", errInfo);
                    callbackData = new JSONObject(map).toString();
                } catch (Exception e) {
                    callbackData = "{\"reason\":\"-1\",\"info\":\"exception\"}";
                }
            }
            // Recorded only when a pay callback is registered, because it sits inside this check;
            // it carries the same code and data that the callback gets.
            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_pay_fail",
                    SDKParamsBuilder.newInstance()
                            .append("sdk_product_id", productInfo.prodId)
                            .append("sdk_product_count", String.valueOf(productInfo.prodCount))
                            .append("sdk_product_price", productInfo.prodPrice)
                            .append("sdk_order_id", platformorderId)
                            .append("sdk_pay_type", paytype)
                            .append("sdk_game_order_id", productInfo.appInfo)
                            .append("sdk_order_track_id", sdk_order_track_id)
                            .append("sdk_event_type", "abnormal")
                            .append("sdk_error_code", String.valueOf(resultCode))
                            .append("sdk_error_msg", callbackData));
            SDKCallBacks.getIns().getPayCallBack().callback(resultCode, callbackData);
        }
    }
}
