/*
 * Provides extra SDK operations, most of which build a JSON object with an "action" key and send
 * its string form to SDKAPI.thirdExtend. thirdExtend replies through an SDKCallBack.Extend. Where
 * the caller supplies an ExtendCallBack, a reply code of 0 becomes a success carrying the reply
 * text, and any other code becomes -1 with the text as the error; the other methods only log the
 * reply. jumpSpecialUrl is different: it opens a URL through an ACTION_VIEW intent. A single
 * instance is created lazily through a holder class and made available to the package through
 * getIns().
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.model.QueryAllProductDetailsParams;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAPIImpl implements ExtendAPI {
    /**
     * This is a holder class: INS is built when CREATOR is first used, on the first getIns() call.
     * The JVM's class initialisation ensures it is built only once.
     */
    private static final class CREATOR {
        private static final ExtendAPI INS = new ExtendAPIImpl();
    }

    protected static ExtendAPI getIns() {
        return CREATOR.INS;
    }


    @Override
    public void queryAllProductDetailsAsync(QueryAllProductDetailsParams params, ExtendCallBack<String> cb) {
        // A null params is reported as -1 with "miss param" if a callback exists, and nothing is
        // sent to thirdExtend.
        if (params == null) {
            if (cb != null) {
                cb.onResult(-1, null, "miss param");
            }
            return;
        }
        // A null callback is replaced by one that only logs, so the code below can call it without
        // checking for null.
        if (cb == null) {
            cb = new ExtendCallBack<String>() {
                @Override
                public void onResult(int code, String skuDetailsList, String msg) {
                    SDKLog.d("code:" + code + ",result:" + skuDetailsList + ",errorMsg:" + msg);
                }
            };
        }
        final ExtendCallBack callBack = cb;
        final String action;
        // The SUBS product type selects the subscription SKU action. Every other type uses the
        // general SKU list action.
        if (params.getType() == PayEventData.ProductType.SUBS) {
            action = "ACTION_GET_SUBS_SKU_DETAILS_LIST";
        } else {
            action = "ACTION_GET_SKU_DETAILS_LIST";
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
            // This error path can call cb directly because cb is non-null at this point.
            cb.onResult(-1, null, e.getMessage());
            return;
        }
        SDKAPI.getIns().thirdExtend(obj.toString(), new SDKCallBack.Extend() {
            @Override
            public void callback(int code, String msg) {
                // On success the reply text is delivered as the result with a null message. Any
                // non-zero code delivers -1, a null result and the reply text as the message.
                if (code == 0) {
                    callBack.onResult(0, msg, null);
                } else {
                    callBack.onResult(-1, null, msg);
                }
            }
        });
    }

    @Override
    public void getTiktokOpenExtraInfo(final ExtendCallBack<String> callBack) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "ACTION_GET_OPEN_EXTRA_INFO");
            SDKAPI.getIns().thirdExtend(obj.toString(), new SDKCallBack.Extend() {
                @Override
                public void callback(int code, String result) {
                    // On success the result is paired with an empty message. Any other code
                    // delivers -1, an empty result and the reply text as the error.
                    if (code == 0) {
                        callBack.onResult(0, result, "");
                    } else {
                        callBack.onResult(-1, "", result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(String name, JSONObject param) {
        SDKLog.d("onEvent, name:" + name + ", param:" + param);
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "onEvent");
            obj.put("name", name);
            // param is put as a JSONObject, so it is nested as an object in the sent string rather
            // than quoted as text.
            obj.put("param", param);
            SDKAPI.getIns().thirdExtend(obj.toString(), new SDKCallBack.Extend() {
                @Override
                public void callback(int code, String msg) {
                    SDKLog.d("onEvent,code:" + code + ",msg:" + msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jumpSpecialUrl(Activity act, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Any exception from parsing the URL or starting the activity, such as having no app
            // that handles the VIEW intent, is only printed.
            intent.setData(Uri.parse(url));
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void configLoginWay(String loginWayFlags) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "yd_config_login_way");
            // loginWayFlags is sent as a string under "flag". The reply is only logged.
            obj.put("flag", loginWayFlags);
            SDKAPI.getIns().thirdExtend(obj.toString(), new SDKCallBack.Extend() {
                @Override
                public void callback(int code, String msg) {
                    SDKLog.d("configLoginWay, code:" + code + ", msg:" + msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportGameUserInfoToChannel(JSONObject gameUserInfo, final ExtendCallBack<String> callBack) {
        SDKLog.d("reportGameUserInfoToChannel, gameUserInfo:" + gameUserInfo);
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "ACTION_REPORT_GAME_USER_INFO");
            // The reply is logged first. It then reaches callBack with the same 0 or -1 mapping as
            // the other result-returning actions.
            obj.put("param", gameUserInfo);
            SDKAPI.getIns().thirdExtend(obj.toString(), new SDKCallBack.Extend() {
                @Override
                public void callback(int code, String msg) {
                    SDKLog.d("reportGameUserInfoToChannel,code:" + code + ",msg:" + msg);
                    if (code == 0) {
                        callBack.onResult(0, msg, "");
                    } else {
                        callBack.onResult(-1, "", msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
