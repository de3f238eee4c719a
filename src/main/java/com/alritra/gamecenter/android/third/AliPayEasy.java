/*
 * Runs an Alipay payment for one order passed in as PayData and reports each stage to analytics.
 * The singleton from getIns needs init with an Activity first; init stores the Activity and
 * creates the Handler that receives PayTask results. alipay saves the order in fields, then takes
 * one of three routes: a server withhold that already succeeded goes straight to order polling,
 * the QR-code type opens AlriTraAliCodeActivity, and any other type sends the order string from
 * chargeData to PayTask on a worker thread. AliHandler turns the PayTask result into a success
 * query or a cancellation. onStartQuery, onStopQuery and onActivityResult serve the QR-code route
 * through the same saved fields.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AlipayApi;
import com.alipay.sdk.app.PayTask;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.alritra.gamecenter.android.thirdSDK.AliPayEasySDK;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.pay.ui.PayUIManager;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.Base64;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayEasy {
    private static final String ALGORITHM = "RSA";
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final int SDK_AUTH_FLAG = 2;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Signature algorithm sign() uses over the UTF-8 bytes of the order string.
     */
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    /**
     * Static and set by init; PayTask and AliRealName both run against this Activity, so init must
     * come before alipay or command.
     */
    private static Activity _act;
    /**
     * Platform order id of the order in progress. It becomes out_trade_no in getOrderInfo and the
     * key passed to cancelOrder. Each alipay call overwrites it, so only the latest order can be
     * cancelled.
     */
    private static String T_ID = "";
    private AliHandler aliHandler;
    private String _paytype = "";
    private PayEventData.PayData payData;
    public static AliPayEasy alipay = null;
    private OrderInfo orderInfo = null;

    /**
     * Creates the instance lazily on first call. Calling the static PartnerConfig.init then makes
     * Java load PartnerConfig's static fields at that point.
     */
    public static AliPayEasy getIns() {
        if (alipay == null) {
            alipay = new AliPayEasy();
            PartnerConfig.init();
        }
        return alipay;
    }

    /**
     * The no-argument Handler attaches to the Looper of the calling thread, so PayTask results are
     * handled on that thread. The app is registered only when a non-empty ty_alipay_app_id is
     * configured.
     */
    public void init(Activity act) {
        _act = act;
        aliHandler = new AliHandler();
        String alipayAppId = SDKWrapper.getInstance().getStringData("ty_alipay_app_id");
        if (!TextUtils.isEmpty(alipayAppId)) {
            AlipayApi.registerApp(act, alipayAppId);
        }
    }

    public void alipay(PayEventData.PayData payData) {
        this.payData = payData;
        this.orderInfo = payData.orderInfo;
        T_ID = orderInfo.platformOrderId;
        this._paytype = orderInfo.chargeType;

        // The start event is tracked before the route is chosen, so every call logs it, including
        // withhold and QR-code orders.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_start", getParamsBuilder(payData).append("sdk_event_tips", this._paytype).append("sdk_event_type", "normal"));

        // A withhold the server has already completed needs no client payment. The order is
        // tracked as succeeded and the server is polled for its final state.
        if (serverWithHoldingSucc(payData)) {
            SDKLog.d("serverWithHoldingSucc, true");
            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_succ", getParamsBuilder(payData).append("sdk_event_tips", this._paytype).append("sdk_event_type", "normal"));
            new QueryOrder().queryOrderStatus(payData);
            return;
        }
        // Scan-to-pay goes through AlriTraAliCodeActivity instead of PayTask. The outcome comes back
        // through onStartQuery and onActivityResult.
        if ("aliqrcode.cn.app".equals(_paytype)) {
            SDKLog.i("orderInfo " + orderInfo.toString());
            String codeUrl = payData.orderInfo.chargeData.optString("qr_code");
            AlriTraAliCodeActivity.pay(SDKWrapper.getInstance().getAct(), codeUrl, payData.productInfo.prodPrice, payData.productInfo.prodName, orderInfo.platformOrderId);
            SDKLog.i("ali code url is " + codeUrl);
            return;
        }
        // Default route. ali_config is preferred and 360ali_config is the fallback. If both are
        // missing, optString gives "" and pay runs with an empty string. If chargeData is null,
        // nothing further happens and no callback fires from here.
        JSONObject alipay_chargedata = payData.orderInfo.chargeData;
        if (alipay_chargedata != null) {
            String alipayConfig = alipay_chargedata.optString("ali_config");
            if (TextUtils.isEmpty(alipayConfig)) {
                alipayConfig = alipay_chargedata.optString("360ali_config");
            }
            pay(alipayConfig);
        }
    }

    /**
     * String.valueOf makes both a numeric 10000 and the text "10000" match. For example,
     * {"withhold_pay_status":10000} returns true, {"withhold_pay_status":"9000"} returns false,
     * and a missing key returns false.
     */
    private boolean serverWithHoldingSucc(PayEventData.PayData payData) {
        OrderInfo orderInfo = payData.orderInfo;
        if (orderInfo.chargeData != null) {
            if (orderInfo.chargeData.has("withhold_pay_status")) {
                return "10000".equals(String.valueOf(orderInfo.chargeData.opt("withhold_pay_status")));
            }
        }
        return false;
    }

    /**
     * Builds the unsigned order string, signs it with PartnerConfig.RSA_PRIVATE, URL-encodes only
     * the signature, and appends sign and sign_type. The subject fills both the subject and body
     * fields, and the body argument fills total_fee.
     */
    private void payByDataForTuyou(String subject, String body) {
        // 完整的符合支付宝参数规范的订单信息
        String payInfo = getOrderInfo(subject, subject, body);
        SDKLog.i("orderInfo:[" + payInfo + "]");

        String sign = sign(payInfo, PartnerConfig.RSA_PRIVATE);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        payInfo += "&sign=\"" + sign + "\"" + "&" + getSignType();
        pay(payInfo);
    }

    private void payByDataFor360(String payData) {
        SDKLog.d("360.ali paydata===>" + payData);
        pay(payData);
    }

    /**
     * PayTask.payV2 blocks until the user leaves the cashier, so it runs on a new thread. The
     * result map reaches the UI side only through aliHandler, as a message whose what is
     * SDK_PAY_FLAG.
     */
    private void pay(final String payData) {
        SDKLog.i("AliPayEasy", payData);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(_act);
                SDKLog.i("aliPay versin " + alipay.getVersion());
                Map<String, String> result = alipay.payV2(payData, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                aliHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Only messages tagged SDK_PAY_FLAG are handled; any other what value is dropped. Status 9000
     * tracks success and starts polling the order. Every other status is tracked as a failure with
     * its code and text. 8000 then only shows a processing toast and leaves the order open, while
     * any other code cancels the order through ActionRecord, with the code included in the reason.
     */
    private class AliHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                Map map = (Map) msg.obj;
                String result = (String) map.get("result");
                String resultStatus = (String) map.get("resultStatus");
                if (TextUtils.equals(resultStatus, "9000")) {
                    // With the new pay UI, success and cancel toasts are suppressed; the 8000
                    // toast is always shown.
                    if (!PayUIManager.getInstance().supportNewPayUI()) {
                        SDKToast.Toast("支付成功");
                    }
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_succ", getParamsBuilder(payData).append("sdk_event_tips", _paytype).append("sdk_event_type", "normal"));
                    new QueryOrder().queryOrderStatus(payData);
                } else {
                    GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail", getParamsBuilder(payData).append("sdk_event_tips", _paytype).append("sdk_channel_error_code", resultStatus).append("sdk_channel_error_msg", result).append("sdk_event_type", "abnormal"));
                    if (resultStatus.equals("8000")) {
                        SDKToast.Toast("订单处理中，请稍后....");
                    } else {
                        ActionRecord.cancelOrder(T_ID, _paytype, "交易状态码:" + resultStatus, 1, payData);
                        if (!PayUIManager.getInstance().supportNewPayUI()) {
                            SDKToast.Toast("订单取消");
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles login extension data. Only the ACTION_ALI_REAL_NAME action is acted on, and
     * AliRealName gets the shared Activity and handler. Null or empty extension info is ignored,
     * and malformed JSON is only logged.
     */
    public void command(LoginEventData.Login data) {
        if (data != null && !TextUtils.isEmpty(data.thirdExtendInfo)) {
            try {
                JSONObject extendInfo = new JSONObject(data.thirdExtendInfo);
                String action = extendInfo.optString("action");
                if (action.equals("ACTION_ALI_REAL_NAME")) {
                    AliRealName realName = new AliRealName(_act, aliHandler);
                    realName.command(data, extendInfo);
                }
            } catch (JSONException e) {
                SDKLog.e(e.getMessage());
            }
        }
    }

    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Joins key="value" pairs with &. For example, T_ID "A1" gives out_trade_no="A1". notify_url
     * is the SDK server base with v1/pay/alinewpay/callback appended. The result is what sign()
     * signs, so its exact text must not change after signing.
     */
    private String getOrderInfo(String subject, String body, String price) {
        String orderInfo = "partner=" + "\"" + PartnerConfig.PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + PartnerConfig.SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + T_ID + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&notify_url=" + "\"" + SDKWrapper.getInstance().getServer() + "v1/pay/alinewpay/callback" + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;
    }

    /**
     * Decodes the Base64 PKCS8 private key, signs the UTF-8 bytes with SHA1WithRSA, and returns
     * the signature in Base64. Any failure, such as a key that does not decode or parse, is
     * printed and the method returns null.
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            java.security.Signature signature = java.security.Signature
                    .getInstance(SIGN_ALGORITHMS);

            signature.initSign(priKey);
            signature.update(content.getBytes(DEFAULT_CHARSET));

            byte[] signed = signature.sign();

            return Base64.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Static merchant values read by getOrderInfo and payByDataForTuyou. PARTNER and SELLER fill
     * the partner and seller_id fields, and RSA_PRIVATE is the key passed to sign().
     */
    static class PartnerConfig {
        public static final String ALIPAY_PLUGIN_NAME = "20121018133442msp.apk";
        // 合作商户ID
        public static String PARTNER = "YOUR_ALIPAY_PARTNER_ID";

        // 商户私钥，PKCS8格式
        public static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

        // 收款支付宝账号，一般情况下收款账号就是签约账号。
        public static String SELLER = "YOUR_ALIPAY_PARTNER_ID";
        public static String SELLER_ID;
        public static String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCStnZ2gtxZW8GdetfCxwiz7jkdXF9RFaEV7GyUuXEvC9ss5di6SWHkieKccJhBCOULujkADKDXO2uEurjIRIQMufAjaBbNNSIoMa+u72R252BQrocvhILmd2hUur9P+s4dPg3lFqAEPiJtrEJQo/AnxnhFqm7scnl+BuMfYA0nwwIDAQAB";

        public static void init() {
        }
    }

    /**
     * String keys for name=value pairs.
     */
    final class AlixDefine {

        public final static String VERSION = "version";
        public final static String split = "&";
        public final static String partner = "partner";
        public final static String sign = "sign";
        public final static String sign_type = "sign_type";
        public final static String charset = "charset";
        public final static String SID = "sid";
        public final static String action = "action";
        public final static String actionUpdate = "update";
        public final static String platform = "platform";
        public final static String KEY = "key";
        public final static String IMSI = "imsi";
        public final static String IMEI = "imei";
        public final static String DEVICE = "device";
        public final static String URL = "URL";
        public final static String AlixPay = "AlixPay";
        public final static String data = "data";
        public final static String USER_AGENT = "user_agent";
    }

    /**
     * Request codes: RQF_PAY is 1 and RQF_INSTALL_CHECK is 2.
     */
    final class AlixId {
        public static final int BASE_ID = 0;
        public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
        public static final int RQF_PAY = BASE_ID + 1;
    }

    /**
     * Only request code 2024070801 with RESULT_CANCELED is handled: the user closed the QR-code
     * page, so the current order is cancelled. A successful result needs no action here, because
     * onStartQuery's callbacks report it.
     */
    public void onActivityResult(GameEventData.ActivityResult activityResult) {
        if (activityResult != null) {
            SDKLog.d("onActivityResult, requestCode:" + activityResult.requestCode);
            SDKLog.d("onActivityResult, resultCode:" + activityResult.resultCode);
            SDKLog.d("onActivityResult, data:" + activityResult.data);

            if (activityResult.requestCode == 2024070801) {
                if (activityResult.resultCode == Activity.RESULT_CANCELED) {
                    ActionRecord.cancelOrder(T_ID, _paytype, "关闭扫码页面", 1, payData);
                }
            }
        }
    }

    /**
     * Wraps both the global pay callback and the request's own callback, and then starts polling.
     * Whichever callback fires sets the QR Activity result (RESULT_OK only when the code is 0),
     * finishes the Activity if it is still alive, and then passes the code on to the callback it
     * replaced. With no saved payData, no callback is wrapped and polling does not start.
     */
    public void onStartQuery(AlriTraAliCodeActivity alriTraAliCodeActivity, QueryOrder queryOrder) {
        SDKLog.d("onStartQuery, payData:" + payData);
        if (payData != null) {
            final SDKCallBack.Pay payCallBack = SDKCallBacks.getIns().getPayCallBack();
            SDKCallBacks.getIns().setPayCallback(new SDKCallBack.Pay() {
                @Override
                public void callback(int code, String message) {
                    SDKLog.d("AliPayEasy, onStartQuery, code:" + code + ",msg:" + message);
                    alriTraAliCodeActivity.setResult(code == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                    if (!alriTraAliCodeActivity.isFinishing() && !alriTraAliCodeActivity.isDestroyed()) {
                        alriTraAliCodeActivity.finish();
                    }
                    if (payCallBack != null) {
                        payCallBack.callback(code, message);
                    }
                }
            });
            if (payData.payReq != null) {
                final SDKCallBack.Pay pay = payData.payReq.pay;
                payData.payReq.pay = new SDKCallBack.Pay() {
                    @Override
                    public void callback(int code, String message) {
                        SDKLog.d("AliPayEasy, onStartQuery in pay, code:" + code + ",msg:" + message);
                        alriTraAliCodeActivity.setResult(code == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                        if (!alriTraAliCodeActivity.isFinishing() && !alriTraAliCodeActivity.isDestroyed()) {
                            alriTraAliCodeActivity.finish();
                        }
                        if (pay != null) {
                            pay.callback(code, message);
                        }
                    }
                };
            }
            queryOrder.queryOrderStatus(payData);
        }
    }

    /**
     * Stops the polling that onStartQuery started on the same QueryOrder.
     */
    public void onStopQuery(QueryOrder queryOrder) {
        SDKLog.d("onStopQuery, queryOrder:" + queryOrder);
        queryOrder.abortQuery();
    }

    /**
     * With null payData, only sdk_pay_type is set, taken from AliPayEasySDK.payType. Otherwise
     * every key is appended, and each falls back to "" when its source object is null.
     */
    public ParamsBuilder getParamsBuilder(PayEventData.PayData payData) {
        if (payData == null) {
            return SDKParamsBuilder.newInstance().append("sdk_pay_type", AliPayEasySDK.payType);
        }
        PayEventData.PayReq payReq = payData.payReq;
        ProductInfo productInfo = payData.productInfo;
        OrderInfo orderInfo = payData.orderInfo;
        // Both extras are "" when payReq, its extra map, or the key is missing. The track id also
        // becomes "" when its key maps to null.
        String extra = (payReq == null || payReq.extra == null || !payReq.extra.containsKey("sdk_interface_type")) ? "" : payReq.extra.get("sdk_interface_type");
        String orderTrackId = (payReq == null || payReq.extra == null || !payReq.extra.containsKey("sdk_order_track_id") || payReq.extra.get("sdk_order_track_id") == null) ? "" : payReq.extra.get("sdk_order_track_id");
        return SDKParamsBuilder.newInstance()
                .append("sdk_pay_type", orderInfo != null ? orderInfo.chargeType : AliPayEasySDK.payType)
                .append("sdk_order_id", orderInfo != null ? orderInfo.platformOrderId : "")
                .append("sdk_product_id", productInfo != null ? productInfo.prodId : "")
                .append("sdk_product_count", String.valueOf(productInfo != null ? productInfo.prodCount : ""))
                .append("sdk_product_price", productInfo != null ? productInfo.prodPrice : "")
                .append("sdk_game_order_id", productInfo != null ? productInfo.appInfo : "")
                .append("sdk_order_track_id", orderTrackId)
                .append("sdk_interface_type", extra);
    }
}
