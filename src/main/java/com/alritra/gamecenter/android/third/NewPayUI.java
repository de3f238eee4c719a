/*
 * Drives a purchase once product info arrives. It stores the request and product in the shared
 * payData field, installs one pay callback wrapper, shows the pay-type dialog and may start a
 * default pay type at once. Orders start by publishing THIRD_SDK_ORDER on the EventBus, either
 * from the dialog's button or from thirdSDKPayAuto. Results come back through the wrapper, which
 * forwards codes to the game's callback in payReq.pay, retries another pay type on codes 1 and -1
 * when the charged type allows switching, or reports a cancel. Each new onChargeBack replaces
 * payData, so later callbacks act on the latest request.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.alritra.gamecenter.android.third.dialog.AlriTraNewPayDialog;
import com.alritra.gamecenter.android.third.dialog.AlriTraNewPayWaitingDialog;
import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;
import com.alritra.gamesdk.pay.ui.INewPayUILogic;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.Util;

import java.util.ArrayList;

public class NewPayUI implements INewPayUILogic {

    /**
     * Holds the current request, product, chosen pay type and order. It is read by the wrapper,
     * the dialog callbacks and the retry logic, and it is replaced on each onChargeBack.
     */
    private PayEventData.PayData payData = null;

    /**
     * Built on first use and then reused. It reads the payData field when a result arrives rather
     * than keeping the PayData that existed when it was created.
     */
    private SDKCallBack.Pay payWrapper = null;

    /**
     * Device kind from the last onChargeBack. Tablets use only types whose name contains "code"
     * and phones use only the others, in the default pick, the retry check and the fallback
     * choice.
     */
    private boolean tablet;

    //支付控件
    private Dialog payTypesDialog = null;

    /**
     * Call order matters here: payData must be set and the wrapper installed before the dialog or
     * an auto order can publish anything.
     */
    @Override
    public void onChargeBack(ProductInfoResult productInfoResult,
                             PayEventData.PayReq payReq) {
        SDKLog.d("NewPayUI", "onChargeBack, productInfoResult:" + productInfoResult + ", payReq:" + payReq);
        ProductInfo productInfo = productInfoResult.productInfo;

        // A fresh PayData is made on each call, so payNoDefaultAgain can tell an older PayData
        // from the current one.
        payData = new PayEventData.PayData();
        payData.payReq = payReq;
        payData.productInfo = productInfo;

        GASDKMnanger.getGASDK().track(EventType.PAY,
                "sdk_c_check_pay_type_start",
                getParamsBuilder(payData).append("sdk_event_type", "normal"));

        // The wrapper is installed before any order is published, so the result of an auto-started
        // payment reaches it.
        addPayListenerWrapper();
        ArrayList<PayType> payTypes = payData.productInfo.types;
        tablet = Util.isTablet(AlriTra.getAct());
        PayType defaultPayType = null;
        // Only the leading run of types with isDefault above 0 is scanned, and the first one that
        // fits the device kind is taken. Example: on a phone, [codeA(1), B(1), C(0)] picks B,
        // while [C(0), B(1)] stops at once and picks nothing.
        for (PayType payType : payTypes) {
            if (payType.isDefault > 0) {
                if (!tablet && !payType.paytype.contains("code")) {
                    defaultPayType = payType;
                    break;
                } else if (tablet && payType.paytype.contains("code")) {
                    defaultPayType = payType;
                    break;
                }
            } else {
                // 遇到非默认支付方式即停止查找
                break;
            }
        }

        // The dialog is shown even when a default was found. It is skipped when the activity is
        // not on top, while the auto order below still runs.
        showPayTypesDialog(payData, defaultPayType);

        if (defaultPayType != null) {
            // The order is published only if an SDK is registered for the default's name;
            // otherwise only the failure is logged and tracked.
            boolean autoPay = thirdSDKPayAuto(payData, defaultPayType);
            if (autoPay) {
                GASDKMnanger.getGASDK().track(EventType.PAY,
                        "sdk_c_check_pay_type_succ",
                        getParamsBuilder(payData).append("sdk_event_type", "normal").append("sdk_pay_type", defaultPayType.paytype));
            } else {
                SDKLog.e("try auto pay, but failed, cause no pay type named : " + defaultPayType.paytype);
                GASDKMnanger.getGASDK().track(EventType.PAY,
                        "sdk_c_check_pay_type_fail",
                        getParamsBuilder(payData).append("sdk_event_type", "abnormal")
                                .append("sdk_error_msg", "try auto pay, but failed, cause no pay type named : " + defaultPayType.paytype)
                                .append("sdk_error_code", "defualt_params")
                                .append("sdk_event_tips", "lost_callback"));
            }
        }
    }

    /**
     * Factory hook for the waiting dialog; it does not touch payData or the pay-type dialog.
     */
    @Override
    public Dialog creatPayWaitingDialog(Activity context, ProductInfo productInfo, String titleText, String contentText, int leftButtonTextId) {
        return new AlriTraNewPayWaitingDialog(context, productInfo, titleText, contentText, leftButtonTextId);
    }

    /**
     * Registers the shared wrapper as the global pay callback on every charge, but creates it only
     * once.
     */
    private void addPayListenerWrapper() {
        if (payWrapper == null) {
            payWrapper = new SDKCallBack.Pay() {
                @Override
                public void callback(final int type, final String msg) {
                    // 下单相关的结果码直接透传
                    if (30300 <= type && type <= 30310) {
                        SDKLog.i("====" + type);
                        payData.payReq.pay.callback(type, msg);
                        return;
                    }

                    // Success shows a toast and closes the pay-type dialog. Every other code
                    // outside that range, including 2 and -2, shows the cancel toast before the
                    // switch runs.
                    if (type == 0) {
                        SDKToast.Toast("支付成功");
                        //关闭对话框
                        closePayTypesDialog();
                    } else {
                        String orderId = "";
                        String chargeType = "";
                        String prodId = "";
                        if (payData != null) {
                            if (payData.orderInfo != null) {
                                orderId = payData.orderInfo.platformOrderId;
                                chargeType = payData.orderInfo.chargeType;
                            }
                            if (payData.payReq != null) {
                                prodId = payData.payReq.prodId;
                            }
                        }
                        SDKToast.Toast("订单取消");
                    }

                    // Codes not listed in this switch get only the toast and are not forwarded to
                    // the game.
                    switch (type) {
                        // Code 1 is retried when the charged type allows switching; otherwise it
                        // reaches the game as -1.
                        case 1:
                            boolean needAutoPayAgain = needAutoPayAgain(payData);
                            if (needAutoPayAgain) {
                                autoPayAgain(payData, msg);
                            } else {
                                payData.payReq.pay.callback(-1, msg);
                            }
                            break;
                        // Code -1 is retried the same way; otherwise payCancel reports it only
                        // when the product offers a single pay type.
                        case -1:
                            boolean autoPayAgain = needAutoPayAgain(payData);
                            if (autoPayAgain) {
                                SDKLog.i("自动拉起的支付方式：" + payData.payType.paytype);
                                autoPayAgain(payData, msg);
                            } else {
                                payCancel(msg);
                            }
                            break;
                        case 0:
                        case -2:
                            // 0, -2 and 2 pass through unchanged; for 0 the toast and the dialog
                            // close have already happened above.
                            payData.payReq.pay.callback(type, msg);
                            break;
                        case 2:
                            payData.payReq.pay.callback(type, msg);
                            break;
                    }
                }
            };
        }
        SDKCallBacks.getIns().setPayCallback(payWrapper);
    }

    /**
     * Does nothing if the SDK activity is not on top. The More callbacks decide the outcome:
     * closing reports -1 "cancel" to the game, and a button press starts an order for the chosen
     * type.
     */
    private void showPayTypesDialog(final PayEventData.PayData payData, PayType payType) {
        boolean isTop = Util.isActivityTop(SDKWrapper.getInstance().getAct());
        if (!isTop) {
            SDKLog.e("====>  activity is not top");
            return;
        }

        SDKDialog.More more = new SDKDialog.More() {
            @Override
            public void onClose() {
                GASDKMnanger.getGASDK().track(EventType.PAY,
                        "sdk_c_check_pay_type_fail",
                        getParamsBuilder(payData).append("sdk_event_type", "abnormal")
                                .append("sdk_error_code", "defualt_params")
                                .append("sdk_error_msg", "cancel"));

                // Diamond consumption is tracked under its own event name; every other product
                // type counts as a pay failure.
                if (!payData.payReq.productType.equals(PayEventData.ProductType.CONSUME_DIAMOND)) {
                    GASDKMnanger.getGASDK().track(EventType.PAY,
                            "sdk_c_pay_fail",
                            getParamsBuilder(payData)
                                    .append("sdk_event_type", "abnormal")
                                    .append("sdk_error_msg", "cancel")
                                    .append("sdk_error_code", String.valueOf(-1))
                                    .append("sdk_event_tips", "lost_callback"));
                } else {
                    GASDKMnanger.getGASDK().track(EventType.PAY,
                            "sdk_c_diamond_consume_fail",
                            getParamsBuilder(payData)
                                    .append("sdk_event_type", "abnormal")
                                    .append("sdk_error_msg", "cancel")
                                    .append("sdk_error_code", String.valueOf(-1))
                                    .append("sdk_event_tips", "lost_callback"));
                }
                payData.payReq.pay.callback(-1, "cancel");
            }

            // The payData here is the dialog's argument and not the outer one. If no SDK is
            // registered for its payType, the order is not published and a toast is shown.
            @Override
            public void onButtonClick(Dialog dialog, final PayEventData.PayData payData) {
                PayType payType = payData.payType;
                SDKPayImpl sdk = PaySDKs.get().getSDK(payType.paytype);
                if (sdk != null) {
                    GASDKMnanger.getGASDK().track(EventType.PAY,
                            "sdk_c_check_pay_type_succ",
                            getParamsBuilder(payData).append("sdk_pay_type", payType.paytype).append("sdk_event_type", "normal"));
                } else {
                    GASDKMnanger.getGASDK().track(EventType.PAY,
                            "sdk_c_check_pay_type_fail",
                            getParamsBuilder(payData).append("sdk_pay_type", payType.paytype)
                                    .append("sdk_event_type", "abnormal")
                                    .append("sdk_error_code", "defualt_params")
                                    .append("sdk_error_msg", "pay type [" + payType.paytype + "] not exist"));
                    Toast.makeText(dialog.getContext(), "下单失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                EventBus.publish("THIRD_SDK_ORDER", payData);
            }
        };

        // A dialog left from an activity that is gone has lost its window and is not dismissed.
        if (payTypesDialog != null && payTypesDialog.getWindow().getDecorView().isAttachedToWindow()) {
            closePayTypesDialog();
        }
        // The field is replaced, so closePayTypesDialog only ever acts on the newest dialog.
        payTypesDialog = new AlriTraNewPayDialog(SDKWrapper.getInstance().getAct(), payData,payType,more);
        payTypesDialog.show();
    }

    /**
     * 关闭支付方式选择对话框。
     */
    private void closePayTypesDialog() {
        // The isShowing check means a call made before any dialog exists, or after the user closed
        // it, does nothing.
        if (payTypesDialog != null && payTypesDialog.isShowing()) {
            payTypesDialog.dismiss();
        }
    }

    /**
     * Returns the switchPay flag of the first type whose name equals the order's chargeType and
     * fits the device kind. It returns false when the order, product or type list is missing, when
     * there is only one type, or when no entry matches. Example: chargeType "B" on a phone with
     * [A, B(switchPay true)] gives true.
     */
    private boolean needAutoPayAgain(PayEventData.PayData data) {
        if (data != null && data.orderInfo != null && data.productInfo != null) {
            ProductInfo productInfo = data.productInfo;
            OrderInfo orderInfo = data.orderInfo;
            ArrayList<PayType> payTipList = productInfo.types;
            if (payTipList != null && payTipList.size() > 1) {
                int size = payTipList.size();
                for (int i = 0; i < size; i++) {
                    PayType payType = payTipList.get(i);
                    if (orderInfo.chargeType.equals(payType.paytype) && !orderInfo.chargeType.contains("code") && !tablet) {
                        return payType.switchPay;
                    } else if (orderInfo.chargeType.equals(payType.paytype) && orderInfo.chargeType.contains("code") && tablet) {
                        return payType.switchPay;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reports the cancel with code -1 and relies on payNoDefaultAgain to suppress it when several
     * types exist.
     */
    private void payCancel(String msg) {
        payNoDefaultAgain(payData, msg, -1);
    }

    /**
     * Reports a final failure only for the current PayData. A null data throws on equals, which is
     * caught and logged, so nothing is reported.
     */
    private void payNoDefaultAgain(PayEventData.PayData data, String msg, int errorCode) {
        boolean isCurrent;
        try {
            isCurrent = data.equals(payData);
        } catch (NullPointerException e) {
            SDKLog.e(e.getMessage(), e);
            return;
        }
        if (!isCurrent || payData.productInfo.types.size() > 1) {
            //当前的支付订单数据已经不是最新的支付数据了
            //或当前的支付方式有多个可用
            return;
        }
        GASDKMnanger.getGASDK().track(EventType.PAY,
                "sdk_c_pay_fail",
                getParamsBuilder(data).append("sdk_error_msg", msg)
                        .append("sdk_error_code", String.valueOf(errorCode))
                        .append("sdk_event_type", "abnormal"));

        payData.payReq.pay.callback(errorCode, msg);
    }

    /**
     * Picks a replacement for the pay type that just failed. The candidate must have another name
     * and fit the device kind. Its isDefault must be above 0 and not above the failed type's; if
     * equal, it must come later in the list than the failed type. The
     * highest such value wins, and on a tie the earliest index. Example: failed X(3) with Y(1) and
     * Z(2) picks Z. If nothing qualifies or its SDK is missing, msg is only logged.
     */
    public void autoPayAgain(PayEventData.PayData data, String msg) {
        SDKLog.i("auto pay again with msg:" + msg);
        PayType payType = data.payType;
        ProductInfo productInfo = data.productInfo;

        //validate
        if (payType == null || (productInfo == null || productInfo.types == null || productInfo.types.size() <= 0)) {
            // Without a failed type or a non-empty type list there is nothing to choose from, so
            // msg is shown in a one-button dialog rather than only logged.
            showErrorMsgDialog(msg);
            return;
        }

        int targetPayIndex = -1;
        if (productInfo.types.size() > 1) {
            int lastMaxIsDefault = 0;
            // Stays -1 when the failed name is absent from the list, which lets every equal-ranked
            // candidate qualify.
            int failedIndex = -1;
            for (int i = 0; i < productInfo.types.size(); i++) {
                if (payType.paytype.equals(productInfo.types.get(i).paytype)) {
                    failedIndex = i;
                    break;
                }
            }
            for (int i = 0; i < productInfo.types.size(); i++) {
                PayType newPayType = productInfo.types.get(i);
                // The two branches differ only in the device check. Because lastMaxIsDefault must
                // be strictly exceeded, a later candidate of the same rank never replaces an
                // earlier one. Example on a phone: failed X(2) at index 1 in [A(2), X(2), B(2),
                // C(1)] picks B, since A comes before X and C ranks below B.
                if (!payType.paytype.equals(newPayType.paytype)
                        && newPayType.isDefault > lastMaxIsDefault
                        && (payType.isDefault > newPayType.isDefault || (payType.isDefault == newPayType.isDefault && i > failedIndex))
                        && !newPayType.paytype.contains("code") && !tablet) {
                    lastMaxIsDefault = newPayType.isDefault;
                    targetPayIndex = i;
                } else if (!payType.paytype.equals(newPayType.paytype)
                        && newPayType.isDefault > lastMaxIsDefault
                        && (payType.isDefault > newPayType.isDefault || (payType.isDefault == newPayType.isDefault && i > failedIndex))
                        && newPayType.paytype.contains("code") && tablet) {
                    lastMaxIsDefault = newPayType.isDefault;
                    targetPayIndex = i;
                }
            }
            if (targetPayIndex > -1) {
                PayType targetPayType = productInfo.types.get(targetPayIndex);
                // thirdSDKPayAuto sets data.payType to the target, so a further failure retries
                // from that type and lower ranks.
                boolean autoPay = thirdSDKPayAuto(data, targetPayType);
                if (!autoPay) {
                    SDKLog.i(msg);
                }
            } else {
                SDKLog.i(msg);
            }
        } else {
            SDKLog.i(msg);
        }
    }

    private void showErrorMsgDialog(String msg) {
        // msg is shown only when the SDK activity is on top; otherwise it is dropped after the log
        // line.
        boolean isTop = Util.isActivityTop(SDKWrapper.getInstance().getAct());
        if (!isTop) {
            SDKLog.e("====>  activity is not top");
            return;
        }

        DialogFactory.createOneButtonDialog(msg, null);
    }

    /**
     * payType is set before publishing, so the order handler and later retry logic see which type
     * was tried. With no SDK registered for the name, data is left unchanged and false is
     * returned.
     */
    private boolean thirdSDKPayAuto(PayEventData.PayData data, PayType payType) {
        SDKPayImpl sdkPay = PaySDKs.get().getSDK(payType.paytype);
        if (sdkPay != null) {
            SDKLog.i("third SDK Pay Auto : " + payType.paytype);
            data.payType = payType;
            EventBus.publish("THIRD_SDK_ORDER", data);
            return true;
        } else {
            SDKLog.i("try third SDK Pay Auto failed, cause pay type [" + payType.paytype + "] not exist");
            return false;
        }
    }

    /**
     * Builds the common tracking fields from the request and the product, using an empty string
     * for each missing piece, so it works for any non-null PayData.
     */
    private ParamsBuilder getParamsBuilder(PayEventData.PayData data) {
        PayEventData.PayReq payReq = data.payReq;
        ProductInfo mProductInfo = data.productInfo;
        // Both values come from payReq.extra; a missing request, map or key yields an empty
        // string.
        String interfaceType = payReq != null && payReq.extra != null && payReq.extra.containsKey("sdk_interface_type")
                ? payReq.extra.get("sdk_interface_type") : "";

        String website = payReq != null && payReq.extra != null && payReq.extra.containsKey("sdk_order_track_id")
                ? payReq.extra.get("sdk_order_track_id") : "";

        return SDKParamsBuilder.newInstance()
                .append("sdk_product_id", mProductInfo != null ? mProductInfo.prodId : "")
                .append("sdk_product_count", mProductInfo != null ? String.valueOf(mProductInfo.prodCount) : "")
                .append("sdk_product_price", mProductInfo != null ? mProductInfo.prodPrice : "")
                .append("sdk_game_order_id", mProductInfo != null ? mProductInfo.appInfo : "")
                .append("sdk_order_track_id", website)
                .append("sdk_interface_type", interfaceType);
    }
}
