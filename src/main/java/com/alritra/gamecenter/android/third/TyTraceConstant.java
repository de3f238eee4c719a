/*
 * Holds the event names, the price detail key and the integer init modes used by the tracing code
 * as shared constants.
 */
package com.alritra.gamecenter.android.third;

public class TyTraceConstant {

	/**
	 * 注册
	 */
	public static final String REGISTER = "register";

	/**
	 * 登录
	 */
	public static final String LOGIN = "login";

	/**
	 * 初始化
	 */
	public static final String INIT = "init";

	/**
	 * 购买
	 */
	public static final String PURCHASE = "purchase";

	/**
	 * 价格
	 */
	public static final String DETAIL_PRICE = "price";

	/**
	 * INIT_MODE_ERROR is -1, a value none of the other modes use.
	 */
	public static final int INIT_MODE_INIT = 0;

	public static final int INIT_MODE_2 = 2;
	public static final int INIT_MODE_3 = 3;
	public static final int INIT_MODE_4 = 4;
	public static final int INIT_MODE_5 = 5;

	public static final int INIT_MODE_ERROR = -1;
}
