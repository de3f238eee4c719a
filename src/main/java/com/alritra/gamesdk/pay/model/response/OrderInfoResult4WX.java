/*
 * Reads an order answer into an OrderInfo, and leaves orderInfo null when the JSON has no orderId
 * key.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.OrderInfo;

import org.json.JSONObject;

/**
 * The answer to an order: result {code, info, orderId, chargeType, chargeTotal, chargeData}.
 */
public class OrderInfoResult4WX extends ResultBase<OrderInfoResult4WX> {
    public OrderInfo orderInfo;

    @Override
    protected void parseResult(JSONObject json) {
        // A present orderId key is enough to build an OrderInfo, even when its value is empty.
        if (!json.has("orderId")) {
            return;
        }
        orderInfo = new OrderInfo();
        orderInfo.platformOrderId = json.optString("orderId");
        orderInfo.chargeType = json.optString("chargeType");
        orderInfo.chargeTotal = json.optString("chargeTotal");
        orderInfo.chargeData = json.optJSONObject("chargeData");
        // Once orderInfo exists its chargeData is never null: a missing or non-object value
        // becomes an empty JSONObject.
        if (orderInfo.chargeData == null) {
            orderInfo.chargeData = new JSONObject();
        }
    }
}
