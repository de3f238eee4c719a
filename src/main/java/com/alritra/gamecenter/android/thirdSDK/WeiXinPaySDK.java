/*
 * Adapts the shared CWeiXin helper to the game SDK's pay, login, extend and destroy roles.
 * onApplicationCreate fetches the helper and registers this object in the SDK registries, and must
 * run first because every other method uses cWeiXin. onActivityCreate subscribes event-bus
 * handlers that forward WeChat share, mini-program and user-info events to the helper. Login, pay,
 * command, exit and WeChat authorization calls go straight to the helper. onOrderBack parses the
 * server's order reply and either starts the WeChat payment or reports the failure through
 * tracking, dialogs and pay callbacks.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.calrivik.log.ebarton.EventType;
import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamecenter.android.thirdSDK.manager.DestroySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.event.data.WeixinShareData;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.pay.PayErrorCodeHandler;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;

import java.util.HashMap;

public class WeiXinPaySDK extends SDKPayImpl implements SDKLogin, SDKExtend, SDKDestroy, SDKExtend.RequestWXAuthInfo {

    /**
     * Used as a registry key in onApplicationCreate and compared against the forced-login name in
     * switchLogin; it is not final, so reassigning it changes both.
     */
    public static String sdkName = "weixin";

    /**
     * Null until onApplicationCreate assigns it; only the event handlers below check for null.
     */
    private CWeiXin cWeiXin;

    @Override
    public void onActivityCreate(Activity activity) {
        // Each handler drops its event when cWeiXin is null, copying the event's fields into the
        // matching CWeiXin call.
        EventBus.subscribe("WEIXIN_SHARE_URL",
                new EventHandler<WeixinShareData.UrlData>() {

                    @Override
                    public void call(WeixinShareData.UrlData data) {
                        if (cWeiXin != null) {
                            cWeiXin.SendApp(data.title, data.des, data.picRes, data.url, data.type,
                                    data.picResPath);
                        }
                    }
                });

        EventBus.subscribe("WEIXIN_SHARE_PICTURE",
                new EventHandler<WeixinShareData.PicData>() {

                    @Override
                    public void call(WeixinShareData.PicData data) {
                        if (cWeiXin != null) {
                            cWeiXin.SendPicToWeChat(data.path, data.type);
                        }
                    }
                });

        EventBus.subscribe("NET_SET_USERINFO_WEIXIN",
                new EventHandler<GameUtilModel.USERINFO>() {

                    @Override
                    public void call(GameUtilModel.USERINFO data) {
                        if (cWeiXin != null) {
                            cWeiXin.getSnsUserInfo(data);
                        }
                    }
                });

        EventBus.subscribe("WEIXIN_SHARE_MINI",
                new EventHandler<WeixinShareData.MiniData>() {
                    @Override
                    public void call(WeixinShareData.MiniData data) {
                        if (cWeiXin != null) {
                            cWeiXin.ShareWXMiniProgram(data.url, data.miniProgramType, data.appId, data.miniPath, data.title, data.des, data.picResPath);
                        }
                    }
                });

        EventBus.subscribe("WEIXIN_LAUNCH_MINI",
                new EventHandler<WeixinShareData.MiniData>() {
                    @Override
                    public void call(WeixinShareData.MiniData data) {
                        if (cWeiXin != null) {
                            cWeiXin.LaunchMiniProgram(data.appId, data.miniPath, data.miniProgramType);
                        }
                    }
                });

        EventBus.subscribe("WEIXIN_SHARE_VIDEO", new EventHandler<WeixinShareData.UrlData>() {
            @Override
            public void call(WeixinShareData.UrlData data) {
                if (cWeiXin != null) {
                    cWeiXin.SendVideoToWeChat(data.title, data.des, data.picRes, data.url, data.type,
                            data.picResPath);
                }
            }
        });

        // Runs after the subscriptions and has no null check, so onApplicationCreate must already
        // have set cWeiXin.
        cWeiXin.onActivityCreate(activity);
    }

    /**
     * Nothing is released here; the handlers subscribed in onActivityCreate stay registered.
     */
    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void login(LoginEventData.Login login) {
        cWeiXin.login(login);
    }

    @Override
    public void switchLogin(LoginEventData.Login login) {
        // The token is cleared before the branch, so a switch drops the WeChat token even when
        // falling back to the Alritra login.
        cWeiXin.clearToken();
        // The check is case-insensitive and accepts either registered name. A null forced-login
        // name makes both tests false and goes to the Alritra login.
        if (sdkName.equalsIgnoreCase(SDKWrapper.getInstance().getForceLoginSDKName()) ||
                "weixinPay".equalsIgnoreCase(SDKWrapper.getInstance().getForceLoginSDKName())) {
            // Goes through this class's login, which hands off to cWeiXin.login.
            this.login(login);
        } else {
            LoginManager.getInstance().switchAlritra();
        }
    }

    @Override
    public void pay(PayEventData.PayData data) {
        // onOrderBack only reaches this after copying the server's orderInfo into data.
        cWeiXin.AppPay(data);
    }

    @Override
    public void onApplicationCreate(Application application) {
        // "weixin" is registered for pay, login and destroy, while "weixinPay" is registered for
        // login, extend and destroy. Only "weixinPay" resolves to the extend role and only
        // "weixin" to the pay role.
        cWeiXin = CWeiXin.getInstance();
        PaySDKs.get().regist(sdkName, this);
        LoginSDKs.get().regist(sdkName, this);
        LoginSDKs.get().regist("weixinPay", this);
        ExtendSDKs.get().regist("weixinPay", this);
        DestroySDKs.get().regist("weixinPay", this);
        DestroySDKs.get().regist("weixin", this);
    }

    @Override
    protected void onOrderBack(PayEventData.PayData data) {
        // data.obj must hold the server reply as a String, or the cast throws ClassCastException.
        OrderInfoResult4WX result = new OrderInfoResult4WX()
                .parse((String) data.obj);
        // Success needs both a zero code and a non-null orderInfo; a zero code with no orderInfo
        // takes the failure path.
        if (result.getCode() == 0 && result.orderInfo != null) {
            data.orderInfo = result.orderInfo;
            // The order info is attached either way, but payment starts only when the registry
            // maps this pay type to this instance.
            if (PaySDKs.get().getSDK(data.payType.paytype).equals(this)) {
                pay(data);
            }
        } else {
            if (data.payReq != null && data.payReq.pay != null) {
                // The event name follows the product type: CHARGE_DIRECT gives "sdk_c_pay_fail",
                // any other type gives "sdk_c_diamond_consume_fail". Tracking is skipped when the
                // request or its pay callback is missing.
                GASDKMnanger.getGASDK().track(EventType.PAY, data.payReq.productType.equals(PayEventData.ProductType.CHARGE_DIRECT) ?
                                "sdk_c_pay_fail" : "sdk_c_diamond_consume_fail",
                        CWeiXin.getInstance().getParamsBuilder(data)
                                .append("sdk_error_msg", result.getInfo())
                                .append("sdk_error_code", String.valueOf(getClientOrderErrorCode(result.getCode())))
                                .append("sdk_event_type", "abnormal")
                                .append("sdk_event_tips", "lost_but_toast"));
            }
            if (result != null) {
                // A plain dialog shows only for a non-risk code on the old interface with the
                // one-type flag off. With a risk code on the old interface and the flag off, no
                // dialog and no callback occur. The same happens when the flag is on but the
                // request has no pay callback.
                if (!isChargeRiskCode(result.getCode()) &&
                        !isNewPayInterface(data) && !PayManager.getIns().getOneTypeFlag()) {
                    DialogFactory.createOneButtonDialog(result.getInfo(), null);
                } else {
                    if (isNewPayInterface(data)) {
                        // Risk codes and order-callback codes suppress the dialog, but the
                        // callback below still fires.
                        if (!isChargeRiskCode(result.getCode()) && !PayErrorCodeHandler.isOrderCallbackCode(result.getCode())) {
                            DialogFactory.createOneButtonDialog(result.getInfo(), null);
                        }
                        // The global pay callback gets the mapped client error code, not the raw
                        // server code.
                        SDKCallBacks.getIns().getPayCallBack().callback(getClientOrderErrorCode(result.getCode()), result.getInfo());
                    } else if (data.payReq != null && data.payReq.pay != null && PayManager.getIns().getOneTypeFlag()) {
                        // The one-type flag is cleared before the dialog and callback, so a later
                        // order starts with it off.
                        PayManager.getIns().setPayWithOneType(false);
                        if (!isChargeRiskCode(result.getCode()) && !PayErrorCodeHandler.isOrderCallbackCode(result.getCode())) {
                            DialogFactory.createOneButtonDialog(result.getInfo(), null);
                        }
                        // This path reports through the request's own callback instead of the
                        // global one.
                        data.payReq.pay.callback(getClientOrderErrorCode(result.getCode()), result.getInfo());
                    }
                }
            }
        }
    }

    @Override
    public void command(LoginEventData.Login login) {
        cWeiXin.command(login.thirdExtendInfo, login.extend);
    }

    @Override
    protected HashMap<String, String> getExtraParamsMap() {
        // WXAPPID is added to the parent's map and replaces any existing "wxappId" entry.
        HashMap<String, String> map = super.getExtraParamsMap();
        map.put("wxappId", getString("WXAPPID"));
        return map;
    }

    @Override
    public void exit(LoginEventData.Login... logins) {
        // Exit only clears the WeChat token; no other state is reset.
        cWeiXin.clearToken();
    }

    @Override
    public void getWXAuthInfo(WeChatAuthInfoReq req) {
        cWeiXin.getWXAuthInfo(req);
    }

    @Override
    public void requestWXAuthorize(WXAuthorizeReq weChatAuthInfo) {
        cWeiXin.requestWXAuthorize(weChatAuthInfo);
    }
}
