package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.alritra.gamesdk.event.data.LoginEventData;

import org.json.JSONObject;

import java.util.Map;

/**
 * Alipay real-name authorization for the command {"action":"ACTION_ALI_REAL_NAME","authInfo":...}:
 * Alipay's AuthTask runs on a worker thread and the answer goes to login.extend on the handler's
 * thread: 0 with Alipay's result when it authorized (9000), -1 when the user left (6001), else 1
 * with Alipay's memo.
 */
public class AliRealName {
    private final Activity act;
    private final Handler handler;

    public AliRealName(Activity act, Handler handler) {
        this.act = act;
        this.handler = handler;
    }

    public void command(final LoginEventData.Login login, JSONObject extendInfo) {
        final String authInfo = extendInfo.optString("authInfo");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new AuthTask(act).authV2(authInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.get("resultStatus");
                        int code = TextUtils.equals(status, "9000") ? 0 : TextUtils.equals(status, "6001") ? -1 : 1;
                        if (login.extend != null) {
                            login.extend.callback(code, code == 0 ? result.get("result") : result.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }
}
