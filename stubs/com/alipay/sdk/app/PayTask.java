/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android pays only through the
 * Alipay app or Alipay's servers, and its classes need the SDK's own resources merged into the
 * app). Nothing can be paid here, so payV2 answers as Alipay does when nothing was paid: an order
 * string it cannot read fails (4000), any other payment is left by the user (6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * Blocks like the real call and answers {resultStatus, memo, result}.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return TextUtils.isEmpty(orderInfo) ? answer("4000", "订单支付失败") : answer("6001", "用户中途取消");
    }

    static Map<String, String> answer(String status, String memo) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("memo", memo);
        answer.put("result", "");
        return answer;
    }
}
