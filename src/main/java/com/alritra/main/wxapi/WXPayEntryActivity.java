/*
 * Receives the WeChat Open SDK's callback after a payment and turns the result into analytics
 * events and order actions. onCreate builds an IWXAPI from the app id held by SDKWrapper and
 * passes it the launching intent; onNewIntent does the same for a later intent, so onResp runs for
 * each delivered response. onResp acts only on pay responses whose extData matches the transaction
 * CWeiXin holds, clears that transaction, then branches on errCode using CWeiXin's pay data. Every
 * path through onResp ends by finishing the activity.
 */
package com.alritra.main.wxapi;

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
	 * Created in onCreate and reused by onNewIntent, which relies on onCreate having already run
	 * on this instance.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this,
				SDKWrapper.getInstance().getStringData("WXAPPID"));

		// handleIntent reads the SDK payload from the intent and calls back onReq or onResp on
		// this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("WXPayEntryActivity", "onNewIntent");
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest intent, so later reads see this
		// response rather than the first one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests coming from WeChat are ignored; only pay responses drive any work here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onResp errCode=" + resp.errCode);
		SDKLog.d("onPayFinish, errCode" + resp.errCode);

		// Responses of any other type skip all order handling, are only logged, and still finish
		// the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PayResp payResp = (PayResp) resp;
			SDKLog.i("payTransaction after resp : " + payResp.extData);
			// extData carries the value sent with the pay request, so comparing it with the
			// pending transaction drops responses that belong to another payment. TextUtils.equals
			// treats two nulls as equal.
			if (!TextUtils.equals(payResp.extData, CWeiXin.getInstance().getPayTransaction())){
				SDKLog.i("transaction error : " + payResp.extData);
				finish();
				return;
			}
			// Clearing the pending transaction means a second delivery of the same response no
			// longer matches the check above and is finished without being tracked again.
			CWeiXin.getInstance().setPayTransaction(null);
			if (CWeiXin.getInstance().getPayData() != null) {
				PayEventData.PayData payData = CWeiXin.getInstance().getPayData();
				String platformOrderId = payData.orderInfo.platformOrderId;
				String chargeType = payData.orderInfo.chargeType;
				// In the WeChat SDK, errCode 0 means success, -1 a general error and -2 a user
				// cancel; any other code is only tracked and is tagged lost_callback, with no
				// order action.
				switch (resp.errCode) {
					case 0:
						GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_succ",
								CWeiXin.getInstance().getParamsBuilder(payData)
										.append("sdk_event_type", "normal"));
						// Success triggers an order status query that uses the pay data CWeiXin
						// still holds.
						QueryOrder query = new QueryOrder();
						query.queryOrderStatus(CWeiXin.getInstance().getPayData());
						break;
					case -1:
						GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail",
								CWeiXin.getInstance().getParamsBuilder(payData)
										.append("sdk_channel_error_code", String.valueOf(resp.errCode))
										.append("sdk_channel_error_msg", resp.errStr)
										.append("sdk_event_type", "abnormal"));
						// Both failure codes cancel the order through ActionRecord with the status
						// code in the reason text; they differ only in the numeric flag (0 here, 1
						// for -2) and the toast shown.
						ActionRecord.cancelOrder(platformOrderId, chargeType, "交易状态码:" + resp.errCode, 0, CWeiXin.getInstance().getPayData());
						SDKToast.Toast("订单处理中，请稍后....");

						break;
					case -2:
						GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail",
								CWeiXin.getInstance().getParamsBuilder(payData)
										.append("sdk_channel_error_code", String.valueOf(resp.errCode))
										.append("sdk_channel_error_msg", resp.errStr)
										.append("sdk_event_type", "abnormal"));
						ActionRecord.cancelOrder(platformOrderId, chargeType, "交易状态码:" + resp.errCode, 1, CWeiXin.getInstance().getPayData());
						SDKToast.Toast("订单取消");
						break;
					default:
						GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail",
								CWeiXin.getInstance().getParamsBuilder(payData)
										.append("sdk_channel_error_code", String.valueOf(resp.errCode))
										.append("sdk_channel_error_msg", resp.errStr)
										.append("sdk_event_tips", "lost_callback")
										.append("sdk_event_type", "abnormal"));
						break;
				}
			} else {
				// Without pay data there is nothing to track or cancel, so only the code is
				// logged.
				SDKLog.e("weixin pay code : ["+resp.errCode+"]\t\tand payData == null");
			}
		}else{
			SDKLog.i("weixin command : [5]");
		}
		finish();

	}
}
