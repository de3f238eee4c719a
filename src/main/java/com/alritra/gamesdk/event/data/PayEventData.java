package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

import java.util.HashMap;

public class PayEventData {

    public enum ProductType {
        CHARGE_DIRECT, SUBS, CONSUME_DIAMOND
    }

    /**
     * What the game asked to buy, and whom to tell.
     */
    public static class PayReq {
        public String prodId;
        public String subProdId;
        public String userData;
        public String activityUrl;
        public String payDisFunGroup;
        public String serviceExpandMessage;
        public int num = -1;
        public ProductType productType = ProductType.CHARGE_DIRECT;
        public SDKCallBack.Pay pay;
        public HashMap<String, String> extra = new HashMap<>();
    }

    /**
     * One purchase on its way: the request, the product and its pay types from the server, the pay
     * type chosen, the order placed, and the server's raw answer to the order (obj).
     */
    public static class PayData {
        public PayReq payReq;
        public ProductInfo productInfo;
        public PayType payType;
        public OrderInfo orderInfo;
        public Object obj;
    }

    /**
     * An order the client gives up, with the reason (ActionRecord's codes).
     */
    public static class ChargeCancel {
        public String orderId;
        public String payType;
        public String errInfo;
        public String reson;
    }
}
