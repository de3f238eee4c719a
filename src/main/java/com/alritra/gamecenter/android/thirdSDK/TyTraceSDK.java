/*
 * Connects game events to TyTraceReporterManager: launch, user registration, login, order success
 * and client-side payment success. All the wiring happens once in onApplicationCreate through
 * EventBus subscriptions, a registration check and a login listener. The other lifecycle callbacks
 * are empty.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.TyTraceReporterManager;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.UserRegisterManager;

import org.json.JSONObject;

/**
 * 投放渠道监测
 */
public class TyTraceSDK implements SDKLife {

    @Override
    public void onApplicationCreate(Application application) {
        LifeSDKs.get().regist(this);
        // Whatever String comes with a "REPORT_LAUNCH" event is passed to the launch report
        // unchanged.
        EventBus.subscribe("REPORT_LAUNCH", new EventHandler<String>() {
            @Override
            public void call(String param) {
                TyTraceReporterManager.getInstance().onReportLaunch(param);
            }
        });

        // A registration is reported only when the check returns true, and the check's userId is
        // passed on. A false result reports nothing.
        UserRegisterManager.checkUserIsRegister(new UserRegisterManager.userRegisterListener() {
            @Override
            public void call(Boolean isRegister, String userId) {
                if (isRegister) {
                    TyTraceReporterManager.getInstance().onUserRegister(userId);
                }
            }
        });

        // Only resultCode 0 is handled. The user id is read from the "result" object of the JSON
        // text. If that object is missing, nothing is reported. If "userId" is missing, optString
        // yields an empty string, which is still reported. A JSON parse error is printed and
        // otherwise ignored.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int resultCode, String resultData) {
                if (resultCode == 0) {
                    try {
                        JSONObject data = new JSONObject(resultData);
                        JSONObject user = data.optJSONObject("result");
                        if (user != null) {
                            String userId = user.optString("userId");
                            TyTraceReporterManager.getInstance().onUserLogin(userId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // An order success and a client-side payment success carry the same PayData type but go to
        // different reporter methods, onOrderSucc and onPurchase.
        EventBus.subscribe("ORDER_SUCC", new EventHandler<PayEventData.PayData>() {
            @Override
            public void call(PayEventData.PayData data) {
                TyTraceReporterManager.getInstance().onOrderSucc(data);
            }
        });

        EventBus.subscribe("CLIENT_PAY_SUCC", new EventHandler<PayEventData.PayData>() {
            @Override
            public void call(PayEventData.PayData data) {
                TyTraceReporterManager.getInstance().onPurchase(data);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onAttachBaseContext(Context base, Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onActivityResult(GameEventData.ActivityResult result) {

    }
}
