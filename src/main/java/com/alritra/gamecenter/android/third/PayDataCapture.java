/*
 * Snapshots a PayData for data collection. captureFromPayData computes a pay id, an amount in
 * hundredths and an order id once, and the getters only read them back, since nothing else writes
 * the fields.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.SDKLog;

import java.math.BigDecimal;

public class PayDataCapture {

    /**
     * 数据采集相关
     */
    private String payId;
    private String purchaseAmount;
    private String orderId;

    public static PayDataCapture captureFromPayData(final PayEventData.PayData data){
        PayDataCapture payDataCapture = new PayDataCapture();
        //获取PayId
        payDataCapture.payId = getPayId(data);
        //获取订单的交易金额
        payDataCapture.purchaseAmount = getPurchaseAmountByPayData(data);
        //获取订单ID
        payDataCapture.orderId = getOrderId(data);
        return payDataCapture;
    }

    public String getPayId() {
        return payId;
    }

    public String getPurchaseAmount(){
        return purchaseAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Falls back from the platform order id to the product id, then to the PayData's hash in hex.
     * The result is therefore non-empty for any non-null data.
     */
    private static String getPayId(PayEventData.PayData data){
        String payId = getOrderId(data);
        if(TextUtils.isEmpty(payId)){
            payId = getProductId(data);
        }
        if(TextUtils.isEmpty(payId)){
            payId = Integer.toHexString(data.hashCode());
        }
        return payId;
    }

    private static String getOrderId(PayEventData.PayData data){
        // Returns an empty string when the data or its order is missing; otherwise it returns the
        // platform order id as stored.
        if(data == null || data.orderInfo == null){
            return "";
        }
        return data.orderInfo.platformOrderId;
    }

    private static String getProductId(PayEventData.PayData data){
        if(data.payReq!=null){
            return data.payReq.prodId;
        }
        return "";
    }

    /**
     * 从PayData中，获取交易金额。
     *
     * @return 金额的最小单位（分），无法解析时为空串
     */
    private static String getPurchaseAmountByPayData(PayEventData.PayData data) {
        if(data == null || data.orderInfo == null || data.orderInfo.chargeTotal == null) {
            return "";
        }

        try {
            // chargeTotal is parsed as a decimal and multiplied by 100, and intValue drops any
            // remaining fraction: a total of 12.345 becomes 1234, and 6 becomes 600. A parse
            // failure is swallowed and yields the empty string.
            BigDecimal bigDecimal = new BigDecimal(data.orderInfo.chargeTotal);
            BigDecimal yuanFactor = new BigDecimal(100);

            bigDecimal = bigDecimal.multiply(yuanFactor);

            SDKLog.d("getPurchaseAmountByPayData:"+String.valueOf(bigDecimal.intValue()));
            return String.valueOf(bigDecimal.intValue());
        } catch (Exception e){

        }
        return "";

    }

}
