/*
 * Runs a purchase: pay stores the game's callback and asks PayNetMsgCenter for the product. On a
 * usable answer it either gives the result to the new pay UI, orders at once with the only pay
 * type, or shows AlriTraPayTypeDialog. Orders leave as the THIRD_SDK_ORDER event carrying a
 * PayData. The single-type flag is shared state on the one instance.
 */
package com.alritra.gamesdk.pay;

import android.app.Activity;
import android.app.Dialog;

import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.dialog.view.AlriTraPayTypeDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.pay.ui.PayUIManager;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * A purchase: asks the server for the product and its pay types, then hands over to the installed
 * pay screen, or orders with the only pay type, or lets the user choose one (AlriTraPayTypeDialog).
 * The order itself goes out as THIRD_SDK_ORDER to the pay type's plug-in.
 */
public class PayManager {
    private static final PayManager INS = new PayManager();
    /**
     * Set to true only in pay's single-type branch; nothing here sets it back to false.
     */
    private boolean payWithOneType;

    public static PayManager getIns() {
        return INS;
    }

    /**
     * True while a purchase with a single pay type is under way.
     */
    public boolean getOneTypeFlag() {
        return payWithOneType;
    }

    public void setPayWithOneType(boolean oneType) {
        payWithOneType = oneType;
    }

    public void pay(final PayEventData.PayReq req) {
        // Stored before the query, replacing any earlier callback.
        SDKCallBacks.getIns().setPayCallback(req.pay);
        PayNetMsgCenter.getIns().getProductInfo(req).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e("product query failed", e);
                SDKWrapper.getInstance().handledNetworkError(e);
                // A failed query reports code 1 with the exception's message.
                req.pay.callback(1, e.getMessage());
            }

            @Override
            public void onNext(JSONObject json) {
                ProductInfoResult result = new ProductInfoResult().parse(json);
                if (result.getCode() != 0 || result.productInfo == null || result.productInfo.types.isEmpty()) {
                    // Code 0 without a product or with no pay types becomes 1; a non-zero code
                    // such as 30301 is passed on as it is, with the server's info.
                    req.pay.callback(result.getCode() == 0 ? 1 : result.getCode(), result.getInfo());
                    return;
                }
                // The new pay UI takes the whole result, so the flag and the dialog below are
                // skipped.
                if (PayUIManager.getInstance().supportNewPayUI()) {
                    PayUIManager.getInstance().getNewPayUILogic().onChargeBack(result, req);
                    return;
                }
                PayEventData.PayData data = new PayEventData.PayData();
                data.payReq = req;
                data.productInfo = result.productInfo;
                if (data.productInfo.types.size() == 1) {
                    setPayWithOneType(true);
                    data.payType = data.productInfo.types.get(0);
                    EventBus.publish("THIRD_SDK_ORDER", data);
                } else {
                    showPayTypes(data);
                }
            }
        });
    }

    private void showPayTypes(final PayEventData.PayData data) {
        Activity act = SDKWrapper.getInstance().getAct();
        AlriTraPayTypeDialog dialog = new AlriTraPayTypeDialog(act, data, ResourceUtil.getStyleId(act, "sdk_dialog_style"));
        dialog.setListener(new SDKDialog.More() {
            @Override
            public void onButtonClick(Dialog dialog, PayEventData.PayData payData) {
                // The dialog closes before the order goes out, carrying the PayData the dialog
                // hands back.
                dialog.dismiss();
                EventBus.publish("THIRD_SDK_ORDER", payData);
            }

            @Override
            public void onClose() {
                // Closing without choosing reports -1 and "cancel" to the game.
                data.payReq.pay.callback(-1, "cancel");
            }
        });
        dialog.show();
    }
}
