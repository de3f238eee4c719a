/*
 * Request body that adds payment report fields (strategy id, order id, success, reason, amount,
 * user id, in-app flag) to the device fields inherited from TyTraceDelayRequest; the setters store
 * values without checks.
 */
package com.alritra.gamecenter.android.third;

public class TyTraceCallbackStrategyRequest extends TyTraceDelayRequest {

	// 支付成功后 返回的 规则id
	private String strategy_id;

	// 结果上报的 支付的orderId
	private String order_id;

	// 是否是支付成功
	private boolean is_success;

	// 失败的原因
	private String reason;
	
	// amount
	private String purchaseAmount;
	
	private String userId;
	
	/**
	 * Defaults to "1" unless setIsInAppPurachase changes it; all other fields here stay null or
	 * false until set.
	 */
	private String isInAppPurachase = "1";//是否是应用内付费

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPurchaseAmount() {
		return purchaseAmount;
	}

	public void setPurchaseAmount(String purchaseAmount) {
		this.purchaseAmount = purchaseAmount;
	}

	public String getIsInAppPurachase() {
		return isInAppPurachase;
	}

	public void setIsInAppPurachase(String isInAppPurachase) {
		this.isInAppPurachase = isInAppPurachase;
	}

	public void setOrder_id(String orderId) {
		this.order_id = orderId;
	}

	public String getOrder_id() {
		return order_id;
	}

	/**
	 * Returns false until setIs_success(true) is called, since a boolean field starts as false.
	 */
	public boolean isIs_success() {
		return is_success;
	}

	public void setIs_success(boolean is_success) {
		this.is_success = is_success;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStrategy_id() {
		return strategy_id;
	}

	public void setStrategy_id(String strategy_id) {
		this.strategy_id = strategy_id;
	}
}
