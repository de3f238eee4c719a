package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * An order the server placed: its id, the pay type it was placed for and that way's data.
 */
public class OrderInfo {
    public String platformOrderId;
    public String chargeType;
    public String chargeTotal;
    public JSONObject chargeData;

    @Override
    public String toString() {
        return "OrderInfo{platformOrderId=" + platformOrderId + ", chargeType=" + chargeType
                + ", chargeTotal=" + chargeTotal + ", chargeData=" + chargeData + "}";
    }
}
