/*
 * Connects AliPayEasy to the SDK's registries. On application create it registers itself under
 * several pay-type keys, one extend key and the lifecycle list. Activity creation initializes the
 * shared AliPayEasy, and pay, command and activity results are forwarded to it. onOrderBack parses
 * the order response and either starts payment with the order info or reports the failure.
 * Depending on the pay flow, that report uses tracking, a dialog and a callback.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.calrivik.log.ebarton.EventType;
import com.alritra.gamecenter.android.third.AliPayEasy;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.pay.PayErrorCodeHandler;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;

public class AliPayEasySDK extends SDKPayImpl implements SDKExtend, SDKLife
{

	/**
	 * Same value as one of the keys registered in onApplicationCreate.
	 */
	public static final String QR_TYPE = "aliqrcode.cn.app";    //支付宝二维码支付

	/**
	 * Static, so every instance of this class shares it. It is set when the class loads and
	 * fetched again in onActivityCreate.
	 */
	private static AliPayEasy aliPayEasy = AliPayEasy.getIns();

	public static String payType = "tuyou.ali";//支付宝纯手机
	@Override
	public void onApplicationCreate(Application application)
	{
		// Each key maps to this same object. onOrderBack starts a payment only if the order's
		// paytype resolves back to it.
		PaySDKs.get().regist("alipay.app", this);//"支付宝旧"
		PaySDKs.get().regist("360.ali", this);
		PaySDKs.get().regist("tuyou.ali", this);//"支付宝纯手机"
		PaySDKs.get().regist("alibig", this);//"支付宝大额"
		PaySDKs.get().regist("teyoutu.ali", this);//"IOS支付宝直连"
		PaySDKs.get().regist("aliqrcode.cn.app", this);//"支付宝二维码支付"
		PaySDKs.get().regist("ali.cn.app", this);
		ExtendSDKs.get().regist("alipay.app", this);
		LifeSDKs.get().regist(this);
	}

	@Override
	public void onActivityCreate(Activity activity)
	{
		// The instance is fetched again and init runs only when both it and the activity are
		// non-null.
		aliPayEasy = AliPayEasy.getIns();
		if (aliPayEasy != null && activity != null) {
			aliPayEasy.init(activity);
		}
	}

	@Override
	public void onResume(Activity activity)
	{
		
	}
	@Override
	public void onPause(Activity activity)
	{
		
	}

	@Override
	public void pay(PayEventData.PayData payData) {
		aliPayEasy.alipay(payData);
	}

	@Override
	public void command(LoginEventData.Login login) {
		aliPayEasy.command(login);
	}

	@Override
	protected void onOrderBack(PayEventData.PayData payData) {
		// payData.obj must hold the response as a String, or the cast throws.
		OrderInfoResult4WX succResult=new OrderInfoResult4WX().parse((String) payData.obj);

		// Failure means the response could not be parsed, its code is not 0, or it has no
		// orderInfo.
		if (succResult == null
				|| succResult.getCode() != 0
				|| succResult.orderInfo == null) {
			// The failure event is tracked only when the response parsed and the request and its
			// pay object exist. Its event name depends on whether the product type is
			// CHARGE_DIRECT.
			if (succResult != null && payData.payReq != null && payData.payReq.pay != null) {
				GASDKMnanger.getGASDK().track(
						EventType.PAY,
						payData.payReq.productType.equals(PayEventData.ProductType.CHARGE_DIRECT)?"sdk_c_pay_fail":"sdk_c_diamond_consume_fail",
						AliPayEasy.getIns().getParamsBuilder(payData)
								.append("sdk_error_msg",TextUtils.isEmpty(succResult.getInfo())? "orderInfoResult.getInfo() is null!":succResult.getInfo())
								.append("sdk_error_code", String.valueOf(getClientOrderErrorCode(succResult.getCode())))
								.append("sdk_event_type", "abnormal")
								.append("sdk_event_tips", "lost_but_toast")
				);

			}

			if (succResult != null ) {
				// Old flow without the one-type flag: it shows a dialog only and invokes no
				// callback. If the code is a risk code, no branch matches, so nothing is shown or
				// reported. A null parse result also reaches no branch.
				if (!isChargeRiskCode(succResult.getCode())
						&& !isNewPayInterface(payData)
						&& !PayManager.getIns().getOneTypeFlag()) {
					DialogFactory.createOneButtonDialog(succResult.getInfo(),
							null);
					return;
				} else if (isNewPayInterface(payData)) {//新支付流程回调
					if (!isChargeRiskCode(succResult.getCode()) && !PayErrorCodeHandler.isOrderCallbackCode(succResult.getCode())) {
						DialogFactory.createOneButtonDialog(succResult.getInfo(), null);
					}
					SDKCallBacks.getIns().getPayCallBack().callback(getClientOrderErrorCode(succResult.getCode()),succResult.getInfo());
					return;
				} else if (payData.payReq != null && payData.payReq.pay != null && PayManager.getIns().getOneTypeFlag()) {
					// The one-type flag is cleared before reporting, and the result goes to the
					// request's own pay object instead of the global callback.
					PayManager.getIns().setPayWithOneType(false);
					if (!isChargeRiskCode(succResult.getCode()) && !PayErrorCodeHandler.isOrderCallbackCode(succResult.getCode())) {
						DialogFactory.createOneButtonDialog(succResult.getInfo(),null);
					}
					payData.payReq.pay.callback(getClientOrderErrorCode(succResult.getCode()),
							succResult.getInfo());
					return;
				}
			}
		}else{
			// Success: the order info is copied onto payData, and payment starts only if this
			// object is registered for its paytype.
			payData.orderInfo = succResult.orderInfo;

			if(PaySDKs.get().getSDK(payData.payType.paytype).equals(this))
				pay(payData);
		}

	}

	@Override
	public void onActivityResult(GameEventData.ActivityResult bean) {
		aliPayEasy.onActivityResult(bean);

	}
}
