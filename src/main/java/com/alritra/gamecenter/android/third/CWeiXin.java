/*
 * Wraps the WeChat Open SDK for one app. onActivityCreate must run first: it stores the Activity,
 * builds the IWXAPI from the WXAPPID resource and registers it, and most other methods rely on
 * that API or Activity. Login, user-info and re-authorization each send a SendAuth request tagged
 * with a fresh state string, while login first tries a silent refresh using a token kept in
 * SharedPreferences. Share methods build a WXMediaMessage with a thumbnail and send it to the
 * timeline or a chat, and AppPay turns server-issued charge data into a PayReq. Auth-info results,
 * whether from the game server or from re-authorization, are routed by a type tag to one of two
 * listeners, and login and pay progress is reported as GASDK tracking events.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alritra.gamecenter.android.thirdSDK.WeiXinPaySDK;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.ErrorCodeHandler;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.GAUtil;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKBitmapScale;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.WXUtil;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 提供微信的登录、分享、支付以及小程序的调用、分享。
 */
public class CWeiXin {

	/**
	 * 请求微信授权后获取授权信息的回调标记值
	 */
	public static final String GET_WX_INFO_AFTER_AUTH = "get_wx_info_after_auth";

	/**
	 * 直接获取用户绑定的微信第三方授权信息的回调标记值
	 */
	private static final String GET_WX_INFO_DIRECT = "get_wx_info_direct";

	/**
	 * Relative endpoint path; getWXAuthInfoFromServer appends it to SDKWrapper's server base to
	 * form the POST URL.
	 */
	private static final String GET_WX_INFO_URL = "open/v4/user/get_user_wx_info";

	/**
	 * Holds the result of registerApp in onActivityCreate; SendApp, SendPicToWeChat and
	 * SendVideoToWeChat return false at once while it is false.
	 */
	private boolean isInit;

	private static CWeiXin instance;
	/**
	 * Receives the USERINFO passed to getSnsUserInfo, but only after the installed-client check
	 * passes; it is public and is not otherwise read in this class.
	 */
	public GameUtilModel.USERINFO mUserinfo;
	/**
	 * Names the flow that started last: "login", "getSnsUserInfo" or "getAuthInfo". It is public
	 * and is written but never read in this class.
	 */
	public String authType;
	private Activity activity;
	/**
	 * Static, so the last login request that got past the install check is kept and returned by
	 * getLoingData.
	 */
	private static LoginEventData.Login loginData;
	/**
	 * Taken from the WXAuthorizeReq in requestWXAuthorize; receives GET_WX_INFO_AFTER_AUTH results
	 * in onWxAuthInfoCallback.
	 */
	private SDKCallBack.WXAuthorizeListener wxAuthorizeListener;
	/**
	 * Taken from the WeChatAuthInfoReq in getWXAuthInfo; receives GET_WX_INFO_DIRECT results in
	 * onWxAuthInfoCallback.
	 */
	private SDKCallBack.WXAuthInfoListener wxAuthInfoListener;

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI mWeChatApi;

	/**
	 * The last order handed to AppPay, stored even when its pay type is then skipped; exposed
	 * through getPayData.
	 */
	private PayEventData.PayData payData;
	/**
	 * The part before '@' names the flow, and the nanoTime suffix makes each request's value
	 * distinct. Each new auth request overwrites it, so only the latest request's state is held.
	 */
	private String state = null;
	/**
	 * The extData sent with the latest PayReq: "pay" followed by the millisecond clock. It stays
	 * null until AppPay reaches its send step.
	 */
	private String payTransaction = null;
	
	/**
	 * The first call creates the object and later calls return the same one, so every caller using
	 * getInstance shares the fields above.
	 */
	public static CWeiXin getInstance() {
		if (instance == null) {
			instance = new CWeiXin();
		}

		return instance;
	}

	/**
	 * Must run before any method that touches mWeChatApi or activity, because both are set only
	 * here. Calling it again replaces both and adds one more login listener.
	 */
	public void onActivityCreate(Activity activity) {
		this.activity = activity;
		String appid = ResourceUtil.getString(activity, "WXAPPID");
		mWeChatApi = WXAPIFactory.createWXAPI(activity, appid);
		// 将该app注册到微信
		isInit = mWeChatApi.registerApp(appid);
		// When the listener reports status 3, the stored refresh token is blanked, so the next
		// login() falls back to the full authorization prompt.
		SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
			@Override
			public void callback(int status, String msg) {
				// 登出时清除token
				if (3 == status) {
					clearToken();
				}
			}
		});

	}

	/**
	 * 弹出提示，默认大小
	 * 
	 * @param strTip
	 *            提示信息
	 */
	private void tip(String strTip) {
		SDKToast.Toast(strTip, 0);
	}

	/**
	 * 微信登录函数
	 * 
	 * @param loginData
	 */
	public void login(LoginEventData.Login loginData) {
		// trackId and initParam come from the request's extras and default to empty strings. With
		// a null loginData or missing extras, both stay empty and the channel type falls back to
		// WeiXinPaySDK.sdkName.
		authType = "login";
		String initParam = "";
		String trackId = "";
		if (loginData != null && loginData.extras != null && !TextUtils.isEmpty(loginData.extras.get("sdk_login_track_id"))) {
			trackId = loginData.extras.get("sdk_login_track_id");
		}
		if (loginData != null && loginData.extras != null && loginData.extras.containsKey("sdk_interface_type")) {
			initParam = loginData.extras.get("sdk_interface_type");
		}
		String loginChannelType = WeiXinPaySDK.sdkName;
		if (loginData != null && !TextUtils.isEmpty(loginData.sdkName)) {
			loginChannelType = loginData.sdkName;
		}
		GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_start", GAUtil.appendInternalChannelName(loginData,SDKParamsBuilder.newInstance())
				.append("sdk_event_tips", "login_for_login")
				.append("sdk_login_channel_type", loginChannelType)
				.append("sdk_interface_type", initParam)
				.append("sdk_login_track_id", trackId)
				.append("sdk_event_type", "normal"));
		// With no client installed, login shows a toast, tracks a failure and calls loginFailed
		// with code 5 and the original loginData; no auth request is sent.
		if (!mWeChatApi.isWXAppInstalled()) {
			SDKToast.Toast("没有安装微信客户端");
			GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail", GAUtil.appendInternalChannelName(loginData,SDKParamsBuilder.newInstance())
					.append("sdk_event_tips", "login_for_login")
					.append("sdk_channel_error_msg", "没有安装微信客户端")
					.append("sdk_channel_error_code", "defualt_params")
					.append("sdk_login_channel_type", loginChannelType)
					.append("sdk_interface_type", initParam)
					.append("sdk_login_track_id", trackId)
					.append("sdk_event_type", "abnormal"));

			LoginManager.getInstance().loginFailed(5, "没有安装微信客户端", loginData);
			return;
		}

		String refreshToken = getRefreshToken();
		SDKLog.i("refresh token exists:" + !TextUtils.isEmpty(refreshToken));

		// Stored only after the install check, so a call that fails early leaves getLoingData
		// returning the previous request.
		this.loginData = loginData;

		// getRefreshToken returns an empty string when nothing is stored, and clearToken writes an
		// empty string, so both cases take the prompt path.
		if (TextUtils.isEmpty(refreshToken) || refreshToken.isEmpty()) {
			// 第一次登陆
			authLogin();
		} else {
			// 快速登陆（无弹框）
			GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_succ", GAUtil.appendInternalChannelName(loginData,SDKParamsBuilder.newInstance())
					.append("sdk_event_tips", "login_for_login,silence_login")
					.append("sdk_login_channel_type", loginChannelType)
					.append("sdk_interface_type", initParam)
					.append("sdk_login_track_id", trackId)
					.append("sdk_event_type", "normal"));
			Bundle bundle = new Bundle();
			bundle.putString("weixin_appId", SDKWrapper.getInstance().getStringData("WXAPPID"));
			bundle.putString("refresh_token", getRefreshToken());
			// The token goes out twice: once in the login key after "wx.refresh:" and once in the
			// bundle next to the WeChat app id.
			SDKSnsLogin.getIns().snsLogin("wx.refresh:" + getRefreshToken(), "", bundle, new SDKCallBack.Sns() {
				@Override
				public int callback(int status, String result) {
					JSONObject json = null;
					String refreshToken = null;
					// On status 0 the new token replaces the stored one. optString yields an empty
					// string when "refreshToken" is absent, which clears the stored token and
					// makes the next login prompt again. A parse error is only logged, and 18 is
					// still returned.
					if (0 == status) {
						// 刷新token成功
						// 解析新的refreshToken并保存
						try {
							json = new JSONObject(result).optJSONObject("result");
							refreshToken = json.optString("refreshToken");
							saveRefreshToken(refreshToken);
						} catch (JSONException e) {
							SDKLog.e(e.getMessage(), e);
						}
						return 18;
					} else {
						// 刷新token失败，弹框走正常登录流程
						authLogin();
						return 17;
					}
				}
			}, loginData);

		}
	}

	/**
	 * 授权获取微信用户信息
	 * 
	 * @param userinfo
	 *            用于存储
	 */
	public void getSnsUserInfo(GameUtilModel.USERINFO userinfo) {
		// Unlike login, a missing client here only shows a toast, logs and tracks a failure. No
		// failure callback is made and mUserinfo keeps its old value.
		authType = "getSnsUserInfo";
		GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_start",  SDKParamsBuilder.newInstance()
				.append("sdk_event_tips",  "login_for_snsinfo")
				.append("sdk_login_channel_type", WeiXinPaySDK.sdkName)
				.append("sdk_event_type", "normal"));
		if (!mWeChatApi.isWXAppInstalled()) {
			SDKToast.Toast("没有安装微信客户端");
			SDKLog.e("getSnsUserInfo 没有安装微信客户端");
			GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail", SDKParamsBuilder.newInstance()
					.append("sdk_channel_error_msg", "没有安装微信客户端")
					.append("sdk_channel_error_code", "defualt_params")
					.append("sdk_event_tips",  "login_for_snsinfo")
					.append("sdk_login_channel_type", WeiXinPaySDK.sdkName)
					.append("sdk_event_type", "abnormal"));

			return;
		}

		this.mUserinfo = userinfo;

		// 向微信发送请求授权
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The "getSnsUserInfo@" prefix keeps this request's state apart from the login and
		// re-authorization states.
		state = "getSnsUserInfo@" + String.valueOf(System.nanoTime());
		req.state = state;
		boolean res = mWeChatApi.sendReq(req);
		SDKLog.i("WeChat get user info api called result : " + res);
	}

	/**
	 * 微信登录需要
	 */
	private void authLogin() {
		// Used both for a first login and after a failed refresh. It does no install check of its
		// own, because login() has already made one before either path.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// 在这里加微信授权前的参数，传递给微信后再原封不动的返回回来。
		state = "authLogin@" + String.valueOf(System.nanoTime());
		req.state = state;
		boolean result = mWeChatApi.sendReq(req);
		SDKLog.i("WeChat authLogin api called result : " + result);

	}

	/**
	 * @param titile
	 *            标题 例：test123
	 * @param descrip
	 *            分享描述 例：test123
	 * @param thumb
	 *            分享缩略图的id 例：R.drawable.ic_launcher
	 * @param url
	 *            分享网址 例：http://www.qq.com
	 * @param scene
	 *            分享类型：0.微信朋友圈，非0.微信好友
	 * @param path
	 *            分享缩略图的路径
	 * @return 处理成功为true 反之为false
	 */
	public boolean SendApp(String titile, String descrip, int thumb, String url, int scene, String path) {
		// Checks run in order: registration, installed client, then thumbnail. Each failure
		// returns false before anything is sent, and only the last two show a toast.
		Bitmap thumbBmp = null;
		if (!isInit) {
			SDKLog.e("app registed failed...");
			return false;
		}
		// 检查手机或模拟器是否安装了微信
		if (!mWeChatApi.isWXAppInstalled()) {
			tip("没有安装微信客户端");
			return false;
		}
		SDKLog.i("Send WX web news, Check OK, begin to share...");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = titile;
		msg.description = descrip;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A non-zero resource id takes priority over the file path. The resource is read through
		// SDKWrapper's current Activity, not the one stored here.
		if (thumb != 0) {
			thumbBmp = BitmapFactory.decodeResource(SDKWrapper.getInstance().getAct().getResources(), thumb);
		} else if (path != null && path.length() > 0) {
			thumbBmp = BitmapFactory.decodeFile(path);
		}
		if (thumbBmp == null) {
			SDKLog.e("微信分享用的缩略图为空，分享失败");
			tip("提取缩略图失败，分享失败");
			return false;
		}
		// 缩略图宽度超过48时压缩
		if (thumbBmp.getWidth() > 48) {
			SDKLog.i("缩略图太大，压缩一下");
			thumbBmp = SDKBitmapScale.scaleImg(thumbBmp, 48, 48);
		}
		msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

		req.transaction = this.buildTransaction("webpage");
		req.message = msg;
		// Scene 0 goes to the timeline; any other value, negatives included, goes to a one-to-one
		// chat.
		req.scene = 0 == scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		boolean result = mWeChatApi.sendReq(req);

		if (result) {
			SDKLog.i("Share OK>>>>");
		} else {
			tip("微信分享失败");
			SDKLog.i("Share failed>>>>>");
		}
		return result;
	}

	/**
	 * @param title
	 *            标题
	 * @param decription
	 *            描述
	 * @param thumb
	 *            头像Id
	 * @param path
	 *            图片本地路径
	 * @param scene
	 *            0为分享到朋友圈 非0 好友
	 * @return 是否发起了分享
	 */
	@SuppressWarnings("unused")
	public boolean SendPicToWeChat(String title, String decription, int thumb, String path, int scene) {
		// Only path and scene are passed on, so the result and callbacks are those of the
		// two-argument overload.
		return SendPicToWeChat(path, scene);
	}

	/**
	 * 分享小程序链接
	 *
	 * @param webpageUnSupportVersionLowUrl
	 *            兼容低版本的网页链接
	 * @param miniprogramType
	 *            小程序的类型,具体可查看WXMiniProgramObject类中的定义常量
	 * @param userName
	 *            小程序的原始id
	 * @param path
	 *            要分享的小程序页面路径
	 * @param title
	 *            小程序消息标题
	 * @param description
	 *            小程序消息desc
	 * @param thumbPath
	 *            小程序消息封面图片的本地路径或资源id
	 *
	 */
	public void ShareWXMiniProgram(String webpageUnSupportVersionLowUrl, int miniprogramType, String userName,
			String path, String title, String description, String thumbPath) {
		SDKLog.i("小程序分享");

		// Returns nothing. A thumbnail that cannot be loaded is reported as onWeixinCallback(-3),
		// and then no request is sent.
		WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();

		// 兼容低版本的网页链接
		miniProgramObj.webpageUrl = webpageUnSupportVersionLowUrl;

		// 正式版:0，测试版:1，体验版:2
		miniProgramObj.miniprogramType = miniprogramType;

		// 小程序原始id
		miniProgramObj.userName = userName;

		// 小程序页面路径
		miniProgramObj.path = path;

		WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
		msg.title = title;
		msg.description = description;

		Bitmap thumb = null;
		if (thumbPath != null && thumbPath.length() > 0) {
			thumb = BitmapFactory.decodeFile(thumbPath);
		}
		// 按路径解码失败时，将thumbPath作为资源id处理
		if (thumb == null) {
			try {
				// A null or non-numeric thumbPath throws NumberFormatException here. It is only
				// logged, which leaves thumb null for the check below.
				int imgid = Integer.valueOf(thumbPath);
				thumb = BitmapFactory.decodeResource(activity.getResources(), imgid);
			} catch (NumberFormatException e) {
				SDKLog.e("thumbPath is not a resource id: " + thumbPath);
			}

		}
		if (thumb == null) {
			SDKLog.i("小程序分享失败，提取缩略图失败");
			SDKCallBacks.getIns().onWeixinCallback(-3);
			return;
		}

		// The cover is zoomed through WXUtil.getZoomImage with 120.0, not the 48-pixel limit the
		// other shares use.
		msg.thumbData = WXUtil.bmpToByteArray(WXUtil.getZoomImage(thumb, 120.0), true);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = this.buildTransaction("webpage");
		req.message = msg;
		// Mini-program cards always go to a one-to-one chat; there is no scene parameter.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		mWeChatApi.sendReq(req);
	}

	/*
	 * 启动微信小程序
	 */
	public void LaunchMiniProgram(String userName, String path, int miniprogramType) {
		SDKLog.i("启动小程序");

		// userName is always set, but a null or empty path leaves req.path at its default. The
		// sendReq result is neither checked nor returned.
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		// 填小程序的userName
		req.userName = userName;
		// 1、userName为需要打开的小程序的原始id
		if (!TextUtils.isEmpty(path)) {
			// 2、path为拉起的小程序的路径，选填
			req.path = path;
		}
		req.miniprogramType = miniprogramType;
		// 1、miniprogramType为要拉起的小程序版本，选填
		// 2、正式版:0，测试版:1，体验版:2
		mWeChatApi.sendReq(req);
	}

	/**
	 * 发送图片给微信
	 *
	 * @param path
	 *            分享图片路径
	 * @param scene
	 *            发送到微信的场景，0 分享到朋友圈，非0 分享给好友
	 * @return 是否发起了分享
	 */
	public boolean SendPicToWeChat(String path, int scene) {

		// Reports to onWeixinCallback: -3 when registration failed or the file cannot be decoded,
		// and -2 when WeChat is missing. A failed sendReq only shows a toast and returns false.
		if (!isInit) {
			SDKCallBacks.getIns().onWeixinCallback(-3);
			SDKLog.e("app registed failed...");
			return false;
		}
		// 检查手机或模拟器是否安装了微信
		if (!mWeChatApi.isWXAppInstalled()) {
			SDKCallBacks.getIns().onWeixinCallback(-2);
			tip("没有安装微信客户端");
			return false;
		}
		SDKLog.i("Send WX pic news, Check OK, begin to share...");

		// 初始化一个WXImageObject对象
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			SDKLog.e("bmp error...");
			SDKCallBacks.getIns().onWeixinCallback(-3);
			return false;
		}
		WXImageObject imgObj = new WXImageObject(bmp);

		// 初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图，较短的一边缩放到48
		int size = 48;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// The shorter side becomes 48 and the other side keeps the ratio, using integer division.
		// For example, 1080x720 gives 72x48, and 720x1280 gives 48x85 (61440 / 720 = 85.3,
		// truncated). A square image takes the else branch and becomes 48x48.
		if (width > height) {
			width = width * size / height;
			height = size;
		} else {
			height = height * size / width;
			width = size;
		}
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
		// Recycled only after createScaledBitmap has read its pixels to build the thumbnail.
		bmp.recycle();
		msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = this.buildTransaction("img");
		req.message = msg;

		req.scene = 0 == scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		boolean result = mWeChatApi.sendReq(req);

		if (result) {
			SDKLog.i("Share OK>>>>");
		} else {
			tip("微信分享失败");
			SDKLog.i("Share failed>>>>>");
		}
		return result;
	}

	/**
	 * 代付分享
	 */
	public void helpPay(PayEventData.PayData payData) {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// Shares a fixed webpage card with a fixed title and description to a one-to-one chat;
		// nothing is checked or returned.
		webpage.webpageUrl = "http://www.studio.example";

		// 初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "帮我付个帐";
		msg.description = "帮我买个道具吧";

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = this.buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		mWeChatApi.sendReq(req);
	}

	/*
	 * Generates a unique string as transaction identifier.
	 */
	private String buildTransaction(final String type) {
		// Prefixes the type to the millisecond clock, for example "img" followed by the current
		// millis. A value repeats only if two calls share both a type and a millisecond.
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return type + System.currentTimeMillis();
	}

	/**
	 * 微信支付函数
	 */
	public void AppPay(PayEventData.PayData payData) {

		// Stored before any check, so getPayData reflects this call even when the pay type is not
		// handled.
		this.payData = payData;
		String payType = payData.payType.paytype;
		SDKLog.i("weixinPay paytype is  " + payType);

		GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_start", getParamsBuilder(payData)
				.append("sdk_event_type", "normal"));

		// 仅处理weixin和wxpap支付类型
		if (!("weixin".equals(payType) || "wxpap".equals(payType))) {
			return;
		}

		if (!mWeChatApi.isWXAppInstalled()) {
			tip("没有安装微信客户端");
			GASDKMnanger
					.getGASDK()
					.track(
							EventType.PAY,
							"sdk_c_request_channel_pay_fail",
							getParamsBuilder(payData)
									.append(
											"sdk_channel_error_msg",
											"没有安装微信客户端")
									.append(
											"sdk_channel_error_code",
											"defualt_params")
									.append("sdk_event_type",
											"abnormal"));

			// A second, order-level failure event is named by product type: sdk_c_pay_fail for
			// direct charges, and sdk_c_diamond_consume_fail for anything else.
			GASDKMnanger
					.getGASDK()
					.track(
							EventType.PAY,
							(payData.payReq.productType
									.equals(PayEventData.ProductType.CHARGE_DIRECT) ? "sdk_c_pay_fail"
									: "sdk_c_diamond_consume_fail"),
							getParamsBuilder(payData)
									.append("sdk_error_msg", "没有安装微信客户端")
									.append("sdk_error_code",
											String.valueOf(-1)).append(
											"sdk_event_type",
											"abnormal"));

			SDKCallBacks.getIns().getPayCallBack().callback(
					-1, "没有安装微信客户端");
			return;
		}

		// 将服务端返回的支付参数转换为微信的PayReq
		try {

			// getString throws JSONException for any missing key, and a null chargeData raises
			// NullPointerException. Both paths track a request-fail event and report -1 to the
			// pay callback.
			JSONObject json = payData.orderInfo.chargeData;
			// Seven fields are read from chargeData and copied one for one into the PayReq. The
			// first missing key stops the whole request before anything is sent.
			String appId = json.getString("appid");
			String partnerId = json.getString("partnerid");
			String prepayId = json.getString("prepayid");
			String packageValue = json.getString("package");
			String nonceStr = json.getString("noncestr");
			String timeStamp = json.getString("timestamp");

			String sign = json.getString("sign");
			PayReq req = new PayReq();
			req.appId = appId;
			req.partnerId = partnerId;
			req.prepayId = prepayId;
			req.packageValue = packageValue;
			req.nonceStr = nonceStr;
			req.timeStamp = timeStamp;
			req.sign = sign;

			// A fresh "pay"-prefixed value is both stored and sent as extData, so it can be read
			// back through getPayTransaction.
			payTransaction = buildTransaction("pay");
			SDKLog.i("payTransaction before send req : " + payTransaction);
			req.extData = payTransaction;
			mWeChatApi.sendReq(req);

		} catch (JSONException e) {
			SDKLog.e("WeiXinPay JSON wrong e:" + e);
			SDKCallBacks.getIns().getPayCallBack().callback(-1, String.valueOf(e));
			GASDKMnanger
					.getGASDK()
					.track(EventType.PAY,
							"sdk_c_request_channel_pay_fail",
							getParamsBuilder(payData).append(
									"sdk_channel_error_msg",
									String.valueOf(e)).append(
									"sdk_channel_error_code",
									"defualt_params")
									.append("sdk_event_type",
											"abnormal"));

		} catch (NullPointerException e) {
			SDKLog.e("WeiXinPay JSON wrong e:" + e);
			SDKCallBacks.getIns().getPayCallBack().callback(-1, String.valueOf(e));
			GASDKMnanger
					.getGASDK()
					.track(EventType.PAY,
							"sdk_c_request_channel_pay_fail",
							getParamsBuilder(payData).append(
									"sdk_channel_error_msg",
									String.valueOf(e)).append(
									"sdk_channel_error_code",
									"defualt_params")
									.append("sdk_event_type",
											"abnormal"));

		}
	}

	public String getPayTransaction() {
		return payTransaction;
	}

	public void setPayTransaction(String payTransaction) {
		this.payTransaction = payTransaction;
	}

	public PayEventData.PayData getPayData() {
		return payData;
	}

	/**
	 * 获取之前调用的登录Data
	 */
	public LoginEventData.Login getLoingData() {
		return loginData;
	}

	/**
	 * 获取当前存储的微信state
	 */
	public synchronized String getState() {
		// getState and clearState share the instance lock, so their reads and writes of state do
		// not overlap.
		return state;
	}

	/**
	 * 清除当前的state
	 */
	public synchronized void clearState() {
		state = null;
	}

	private String getRefreshToken() {
		// Reads from preferences named after the package, with the key clientId +
		// "_refresh_token", so each client id keeps its own token. Returns an empty string when
		// none is stored. activity must already be set by onActivityCreate.
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		return preferences.getString(SDKWrapper.getInstance().getClientId() + "_refresh_token", "");
	}

	private void saveRefreshToken(String refreshToken) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		SDKLog.i("save refresh token:key:" + SDKWrapper.getInstance().getClientId() + "_refresh_token");
		// apply() writes to disk in the background but updates the in-memory preferences at once,
		// so an immediate getRefreshToken sees the new value.
		preferences.edit()
				.putString(SDKWrapper.getInstance().getClientId() + "_refresh_token", refreshToken)
				.apply();
	}

	/**
	 * 清除当前存储的token值
	 */
	public void clearToken() {
		SDKLog.i("--clearRefreshToken--");
		// Clearing writes an empty string rather than removing the key; getRefreshToken treats the
		// two the same.
		saveRefreshToken("");
	}

	public void command(String commandId, SDKCallBack.Extend extend) {
		try {
			// commandId is a JSON string such as {"action":"cleanToken"}. Other actions are
			// ignored, and malformed JSON only prints a stack trace.
			JSONObject jsonObject = new JSONObject(commandId);
			String cmd = jsonObject.optString("action");
			if (cmd.equals("cleanToken")) {
				clearToken();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享视频到微信
	 *
	 * @param title
	 *            视频的标题
	 * @param description
	 *            视频的描述内容
	 * @param thumb
	 *            视频的图标id
	 * @param url
	 *            视频的路径地址
	 * @param scene
	 *            分享的位置 0-朋友圈，非0-好友
	 * @param path
	 *            缩略图的本地地址
	 * @return 是否发起了分享
	 *
	 */
	public boolean SendVideoToWeChat(String title, String description, int thumb, String url, int scene, String path) {
		// Follows SendApp's checks and thumbnail rules, reporting -3 and -2 through
		// onWeixinCallback for registration and install failures. A missing thumbnail returns
		// false with no callback or toast.
		Bitmap bmp = null;
		if (!isInit) {
			SDKLog.e("app registed failed...");
			SDKCallBacks.getIns().onWeixinCallback(-3);
			return false;
		}
		if (!mWeChatApi.isWXAppInstalled()) {
			SDKCallBacks.getIns().onWeixinCallback(-2);
			SDKToast.Toast("没有安装微信客户端");
			return false;
		}
		SDKLog.d("Send WX pic news, Check OK, begin to share...");

		WXVideoObject webpage = new WXVideoObject();
		webpage.videoUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		msg.description = description;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		if (thumb != 0) {
			bmp = BitmapFactory.decodeResource(SDKWrapper.getInstance().getAct().getResources(), thumb);
		} else if (path != null && path.length() > 0) {
			bmp = BitmapFactory.decodeFile(path);
		}
		if (bmp == null) {
			SDKLog.e("微信分享用的缩略图为空，分享失败");
			return false;
		}
		// 缩略图宽度超过48时压缩
		if (bmp.getWidth() > 48) {
			SDKLog.d("缩略图太大，压缩一下");
			bmp = SDKBitmapScale.scaleImg(bmp, 48, 48);
		}
		msg.thumbData = WXUtil.bmpToByteArray(bmp, true);

		req.transaction = this.buildTransaction("video");
		req.message = msg;
		req.scene = 0 == scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		boolean result = mWeChatApi.sendReq(req);

		if (result) {
			SDKLog.d("Share OK>>>>");
		} else {
			SDKLog.d("Share failed>>>>>");
		}
		return result;
	}

	/**
	 * 获取微信openId等第三方授权信息的接口，app启动或者用户登录后使用
	 *
	 * @param wxAuthInfoReq
	 *            接口的请求参数
	 */
	public void getWXAuthInfo(WeChatAuthInfoReq wxAuthInfoReq) {

		// The listener is stored before the login check so that the 900101 "user not login" result
		// can reach it.
		wxAuthInfoListener = wxAuthInfoReq.getCallBackListener();
		if(processUserNotLogin(GET_WX_INFO_DIRECT)) {
			return;
		}

		getWXAuthInfoFromServer(formWXAuthBundle(), GET_WX_INFO_DIRECT);
	}

	/**
	 * Builds the form fields for the auth-info POST: the app, client and user ids from SDKWrapper,
	 * plus the WeChat app id from ThirdSDKManager.
	 */
	public Bundle formWXAuthBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("appId", SDKWrapper.getInstance().getAppId());
		bundle.putString("clientId", SDKWrapper.getInstance().getClientId());
		bundle.putString("userId", SDKWrapper.getInstance().getUid());
		bundle.putString("wxAppId", ThirdSDKManager.getString("WXAPPID"));
		return bundle;
	}

	public void getWXAuthInfoFromServer(Bundle bundle, final String type) {
		final String url = SDKWrapper.getInstance().getServer() + GET_WX_INFO_URL;
		// Results arrive asynchronously through the Subscriber. onError reports code 1 with an
		// empty JSON object and the exception message.
		ApiHelper.getInstance().post(url, bundle, true).subscribe(new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				onWxAuthInfoCallback(type, 1, new JSONObject().toString(),
						e.getMessage());
			}

			@Override
			public void onNext(JSONObject response) {
				SDKLog.i("getWXAuthInfoFromServer, info:" + response.toString());
				JSONObject result = response.optJSONObject("result");
				// These defaults make a missing "result" object count as code 1. For example,
				// {"result":{"code":0,"data":{...}}} passes data on with code 0. Code 0 with no
				// data still takes the error branch, where ErrorCodeHandler converts the server
				// code and a -1 from it is reported as 1.
				int code = 1;
				String retInfo = "";
				JSONObject data = null;

				if (result != null) {
					code = result.optInt("code");
					retInfo = result.optString("info");
					data = result.optJSONObject("data");
				}

				if (code == 0 && data != null) {
					onWxAuthInfoCallback(type, 0, data.toString(), retInfo);
				} else {
					int errorCode = ErrorCodeHandler.convertServerWXAuthInfoCode(code);
					if (errorCode == -1) {
						onWxAuthInfoCallback(type, 1, new JSONObject().toString(),
								retInfo);
					} else {
						onWxAuthInfoCallback(type, errorCode, new JSONObject().toString(), retInfo);
					}
				}
			}
		});
	}

	/**
	 * 再次获取用户在微信的multId等授权信息，请求微信授权的接口
	 *
	 * @param req
	 */
	public void requestWXAuthorize(WXAuthorizeReq req) {
		// Login is checked before authType changes, so a logged-out call leaves authType as it was
		// and answers 900101. A missing client answers 900103. Once the request is sent, nothing
		// more is reported from this method.
		wxAuthorizeListener = req.getCallBackListener();
		if (processUserNotLogin(GET_WX_INFO_AFTER_AUTH)) {
			return;
		}
		authType = "getAuthInfo";

		if (!mWeChatApi.isWXAppInstalled()) {
			SDKLog.e("requestWXAuthorize failed, WeChat client is not installed!");
			tip("没有安装微信客户端");
			onWxAuthInfoCallback(GET_WX_INFO_AFTER_AUTH, 900103,
					new JSONObject().toString(), "WeChat client is not installed");
			return;
		}

		SendAuth.Req wxAuthReq = new SendAuth.Req();
		wxAuthReq.scope = "snsapi_userinfo";
		state = "getAuthInfo@" + String.valueOf(System.nanoTime());
		wxAuthReq.state = state;

		boolean result = mWeChatApi.sendReq(wxAuthReq);
		SDKLog.i("WeChat getAuthInfo api called result : " + result);
	}

	public void onWxAuthInfoCallback(String type, int code, String data, String message) {
		// Routes by the type tag. A tag whose listener is null, or any other tag, is only logged;
		// a null type throws from type.equals.
		if (type.equals(GET_WX_INFO_DIRECT) && wxAuthInfoListener != null) {
			wxAuthInfoListener.onWxAuthInfoCallback(code, data, message);
		} else if (type.equals(GET_WX_INFO_AFTER_AUTH) && wxAuthorizeListener != null) {
			wxAuthorizeListener.onWXAuthorizeCallback(code, data, message);
		} else {
			SDKLog.i("type: " + type);
		}
	}


	/**
	 * 判断当前用户是否登陆，没有登陆会返回错误码的提示
	 */
	private Boolean processUserNotLogin(String type) {
		// A uid of "0" is treated the same as an empty one.
		if (TextUtils.isEmpty(SDKWrapper.getInstance().getUid()) || SDKWrapper.getInstance().getUid().equals("0")) {
			onWxAuthInfoCallback(type, 900101, new JSONObject().toString(),
					"user not login");
			return true;
		} else {
			return false;
		}
	}

	public ParamsBuilder getParamsBuilder(PayEventData.PayData payData) {
		// A null payData yields only sdk_pay_type. Otherwise every key is appended, and each null
		// part falls back to an empty string, or to WeiXinPaySDK.sdkName for the pay type.
		if (payData == null) {
			return SDKParamsBuilder.newInstance().append("sdk_pay_type", WeiXinPaySDK.sdkName);
		}
		PayEventData.PayReq payReq = payData.payReq;
		ProductInfo productInfo = payData.productInfo;
		OrderInfo orderInfo = payData.orderInfo;
		String initParam = "";
		String orderTrackId = "";
		if (payReq != null && payReq.extra != null && payReq.extra.containsKey("sdk_interface_type")) {
			initParam = payReq.extra.get("sdk_interface_type");
		}
		// The track id is taken only when the key is present and its value non-null, so the
		// builder never receives null for it.
		if (payReq != null && payReq.extra != null && payReq.extra.containsKey("sdk_order_track_id") && payReq.extra.get("sdk_order_track_id") != null) {
			orderTrackId = payReq.extra.get("sdk_order_track_id");
		}
		return SDKParamsBuilder.newInstance()
				.append("sdk_pay_type",
						orderInfo != null ? orderInfo.chargeType
								: WeiXinPaySDK.sdkName)
				.append("sdk_order_id",
						(orderInfo != null ? orderInfo.platformOrderId : ""))
				.append("sdk_product_id",
						(productInfo != null ? productInfo.prodId : ""))
				.append("sdk_product_count",
						String.valueOf(productInfo != null ? productInfo.prodCount : ""))
				.append("sdk_product_price",
						productInfo != null ? productInfo.prodPrice : "")
				.append("sdk_game_order_id",
						productInfo != null ? productInfo.appInfo : "")
				.append("sdk_order_track_id",orderTrackId )
				.append("sdk_interface_type", initParam);
	}

}
