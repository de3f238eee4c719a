package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.PayErrorCodeHandler;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.pay.ui.PayUIManager;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import java.util.HashMap;

import rx.Subscriber;

/**
 * A pay way (registered in PaySDKs under its pay types). ThirdSDKManager hands it the
 * THIRD_SDK_ORDER of its pay type: order() places the order with the server and gives the answer
 * (payData.obj, the JSON text) to onOrderBack, which pays.
 */
public abstract class SDKPayImpl extends SDKBase {

    public abstract void pay(PayEventData.PayData payData);

    protected abstract void onOrderBack(PayEventData.PayData payData);

    /**
     * The pay way's own order parameters.
     */
    protected HashMap<String, String> getExtraParamsMap() {
        return new HashMap<>();
    }

    public void order(final PayEventData.PayData payData) {
        PayNetMsgCenter.getIns().createOrder(payData, getExtraParamsMap()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e("order failed", e);
                SDKWrapper.getInstance().handledNetworkError(e);
                if (payData.payReq != null && payData.payReq.pay != null) {
                    payData.payReq.pay.callback(1, e.getMessage());
                }
            }

            @Override
            public void onNext(JSONObject json) {
                payData.obj = json.toString();
                JSONObject result = json.optJSONObject("result");
                if (result != null && result.optInt("code", -1) == 0) {
                    payData.orderInfo = new OrderInfoResult4WX().parse(payData.obj.toString()).orderInfo;
                    EventBus.publish("ORDER_SUCC", payData);
                }
                onOrderBack(payData);
            }
        });
    }

    /**
     * The code the game gets for an order refusal: the ones meant for it as they are, else 1.
     */
    protected int getClientOrderErrorCode(int serverCode) {
        return PayErrorCodeHandler.isOrderCallbackCode(serverCode) ? serverCode : 1;
    }

    /**
     * A refusal by the server's risk control, which the game shows itself.
     */
    protected boolean isChargeRiskCode(int code) {
        return PayErrorCodeHandler.isOrderCallbackCode(code);
    }

    /**
     * Whether the purchase goes through an installed pay screen (which reports through the global
     * pay callback).
     */
    protected boolean isNewPayInterface(PayEventData.PayData payData) {
        return PayUIManager.getInstance().supportNewPayUI();
    }
}
