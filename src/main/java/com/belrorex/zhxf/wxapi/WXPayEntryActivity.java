/*
 * Receives the WeChat SDK's payment result, checks that it belongs to the transaction the game
 * SDK's WeChat helper started, then reports the outcome and finishes. onCreate and onNewIntent
 * both hand the intent to the WeChat API object, which calls back into onResp. onResp reads the
 * pending transaction and order data held by the CWeiXin singleton, clears the transaction, and
 * tracks an analytics event. For some failure codes it also cancels the order through
 * ActionRecord. The activity has no UI of its own and finishes once the response is handled.
 */
package com.belrorex.zhxf.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calrivik.log.ebarton.EventType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate; onNewIntent relies on it already being set.
	 */
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app id comes from the SDK's string data under WXAPPID, and handleIntent then
        // dispatches any request or response in the launching intent to onReq or onResp on this
        // activity.
        api = WXAPIFactory.createWXAPI(this, SDKWrapper.getInstance().getStringData("WXAPPID"));
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
        Log.d("WXPayEntryActivity", "onNewIntent");
        super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent just delivered when
		// the running activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
    
    @Override
    public void onReq(BaseReq req) { }
    
    /*
     * 拉起微信支付的唯一返回处, BaseResp 抽象出来的返回
    */
    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXPayEntryActivity", "onResp errCode="+resp.errCode);
    	SDKLog.d("onPayFinish, errCode" + resp.errCode);

        // Only pay responses are cast to PayResp; any other command type is just logged before
        // finishing.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp payResp = (PayResp) resp;
            SDKLog.i("payTransaction after resp : " + payResp.extData);
            // extData echoes what was sent with the pay request, so it must equal the transaction
            // CWeiXin recorded; a response that does not match is dropped without touching the
            // order.
            if (!TextUtils.equals(payResp.extData, CWeiXin.getInstance().getPayTransaction())) {
                SDKLog.i("transaction error : " + payResp.extData);
                finish();
                return;
            }
            // Clearing the transaction means the same non-null extData cannot match again if the
            // response is delivered a second time.
            CWeiXin.getInstance().setPayTransaction(null);
            if (CWeiXin.getInstance().getPayData() != null) {

                PayEventData.PayData payData = CWeiXin.getInstance().getPayData();
                String platformOrderId = payData.orderInfo.platformOrderId;
                String chargeType = payData.orderInfo.chargeType;

                switch (resp.errCode){
                    case BaseResp.ErrCode.ERR_OK:
                        // Success only tracks the event and asks for the order status through
                        // QueryOrder; nothing here marks the order as paid.
                        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_succ", CWeiXin.getInstance().getParamsBuilder(payData)
                                .append("sdk_event_type", "normal"));
                        new QueryOrder().queryOrderStatus(CWeiXin.getInstance().getPayData());
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail", CWeiXin.getInstance().getParamsBuilder(payData)
                                .append("sdk_channel_error_code", String.valueOf(resp.errCode))
                                .append("sdk_channel_error_msg", resp.errStr)
                                .append("sdk_event_type", "abnormal"));
                        // Both failure branches cancel the order with the error code in the reason
                        // text, and differ only in the numeric argument and the toast shown.
                        ActionRecord.cancelOrder(platformOrderId, chargeType, "交易状态码:" + resp.errCode, 0, CWeiXin.getInstance().getPayData());
                        SDKToast.Toast("订单处理中，请稍后....");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail", CWeiXin.getInstance().getParamsBuilder(payData)
                                .append("sdk_channel_error_code", String.valueOf(resp.errCode))
                                .append("sdk_channel_error_msg", resp.errStr)
                                .append("sdk_event_type", "abnormal"));
                        ActionRecord.cancelOrder(platformOrderId, chargeType, "交易状态码:" + resp.errCode, 1, CWeiXin.getInstance().getPayData());
                        SDKToast.Toast("订单取消");
                        break;
                    default:
                        // Any other code is tracked as a lost callback with no cancel and no
                        // toast, so the order is left as it was.
                        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail", CWeiXin.getInstance().getParamsBuilder(payData)
                                .append("sdk_channel_error_code", String.valueOf(resp.errCode))
                                .append("sdk_channel_error_msg", resp.errStr)
                                .append("sdk_event_tips", "lost_callback")
                                .append("sdk_event_type", "abnormal"));
                        break;
                }
            } else {
                SDKLog.e("weixin pay code : [" + resp.errCode + "]\t\tand payData == null");
            }
        } else {
            SDKLog.i("weixin command : [" + resp.getType() + "]");
        }

        // Every response reaches this finish() except an extData mismatch, which finishes and
        // returns early.
        finish();
	}
}
