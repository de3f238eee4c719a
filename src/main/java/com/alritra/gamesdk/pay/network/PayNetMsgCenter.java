package com.alritra.gamesdk.pay.network;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ServerApi;
import com.alritra.gamesdk.event.data.PayEventData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * The pay requests to the SDK server (signed GETs under open/v4/pay/), on the io scheduler,
 * answered on the main thread.
 */
public class PayNetMsgCenter extends ServerApi {
    private static final PayNetMsgCenter INS = new PayNetMsgCenter();

    public static PayNetMsgCenter getIns() {
        return INS;
    }

    private static Bundle request(PayEventData.PayReq req) {
        Bundle params = new Bundle();
        params.putString("prodId", req.prodId);
        params.putString("subProdId", req.subProdId);
        params.putString("userData", req.userData);
        params.putString("activityUrl", req.activityUrl);
        params.putString("payDisFunGroup", req.payDisFunGroup);
        params.putString("serviceExpandMessage", req.serviceExpandMessage);
        params.putString("num", String.valueOf(req.num));
        params.putString("productType", req.productType.name());
        params.putString("userId", SDKWrapper.getInstance().getUid());
        return params;
    }

    /**
     * The product and its pay types: result {code, info, product {...}} (ProductInfoResult).
     */
    public Observable<JSONObject> getProductInfo(PayEventData.PayReq req) {
        return get("open/v4/pay/getProductInfo", request(req), req.extra);
    }

    /**
     * Places the order for the chosen pay type: result {code, info, orderId, chargeType,
     * chargeTotal, chargeData} (OrderInfoResult4WX).
     */
    public Observable<JSONObject> createOrder(PayEventData.PayData data, HashMap<String, String> extra) {
        Bundle params = request(data.payReq);
        params.putString("payType", data.payType.paytype);
        if (data.payReq.extra != null) extra.putAll(data.payReq.extra);
        return get("open/v4/pay/createOrder", params, extra);
    }

    /**
     * An order's state: result {code, info, orderId, status "paid"/"unpaid"/"canceled"}.
     */
    public Observable<JSONObject> queryOrder(String orderId) {
        Bundle params = new Bundle();
        params.putString("orderId", orderId);
        return get("open/v4/pay/queryOrder", params, null);
    }

    /**
     * Gives up an order: result {code, info}.
     */
    public Observable<JSONObject> cancelOrder(PayEventData.ChargeCancel cancel, HashMap<String, String> extra) {
        Bundle params = new Bundle();
        params.putString("orderId", cancel.orderId);
        params.putString("payType", cancel.payType);
        params.putString("errInfo", cancel.errInfo);
        params.putString("reason", cancel.reson);
        return get("open/v4/pay/cancelOrder", params, extra);
    }
}
