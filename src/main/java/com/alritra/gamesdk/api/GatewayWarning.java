/*
 * Provides an OkHttp interceptor that watches three user endpoints for HTTP 429 responses with a
 * JSON body. When the body's result.code is 100504, it shows the server's info text in a
 * one-button dialog. The singleton holds the URL keywords and an mIsShowing flag that every
 * interceptor it returns shares; the flag stops a second dialog from opening while it is set. The
 * body has to be read in full to parse it, so it is rebuilt from the read text and passed on, and
 * later handlers can still read it. Dialog work is posted to the main looper because intercept can
 * run off the UI thread.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.util.ActivityTaskStackUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 接口限流弹框信息处理拦截器
 */
public class GatewayWarning {

    /**
     * Created eagerly when the class loads. The instance initialiser that fills urlKeywords runs
     * as part of this construction.
     */
    private static final GatewayWarning sIns = new GatewayWarning();
    /**
     * Set true once the dialog is created. It is cleared by the button, by onClose, or by the
     * one-second timer.
     */
    private boolean mIsShowing = false;

    private GatewayWarning() {}

    public static GatewayWarning getInstance() {
        return sIns;
    }

    //关心的url关键字
    private final List<String> urlKeywords = new ArrayList<>();
    {
        urlKeywords.add("open/v3/user/processSnsId");   //三方登录
        urlKeywords.add("open/v4/user/createGuest");    //游客登录
        urlKeywords.add("open/v4/user/loginByToken");   //普通登录
    }

    /**
     * 得到okhttp拦截器
     * @return Interceptor
     */
    public Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The request is always sent unchanged. Only the response is inspected.
                Response response = chain.proceed(request);
                ResponseBody body = response.body();
                // Only status 429 (Too Many Requests) with a body is examined. Every other
                // response is returned untouched.
                if (response.code() == 429 && body != null) {
                    if (isJsonResponse(body.contentType()) && shouldIntercept(request.url().toString())) {
                        // string() reads the one-shot body in full, so a replacement body must be
                        // built from bodyContent before returning.
                        String bodyContent = body.string();
                        // The content type is still available after the body is read, and it is
                        // reused for the rebuilt body.
                        MediaType contentType = body.contentType();
                        try {
                            JSONObject json = new JSONObject(bodyContent);
                            JSONObject result = json.optJSONObject("result");
                            if (result != null) {
                                // A missing code becomes -1, which never matches, so no dialog
                                // appears. A missing info gives an empty dialog message.
                                int code = result.optInt("code", -1);
                                final String info = result.optString("info", "");
                                SDKLog.d("GatewayWarning, url:" + request.url().url());
                                SDKLog.d("GatewayWarning, code:" + code + ", info:" + info);
                                // 直接在这里弹框
                                if (code == 100504) {
                                    // After 300 ms on the main thread, this looks up the
                                    // foreground activity as it is at that moment and falls back
                                    // to SDKWrapper's activity if there is none.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Activity act = ActivityTaskStackUtil.getForegroundActivity();
                                            if (act == null) {
                                                act = SDKWrapper.getInstance().getAct();
                                            }
                                            SDKLog.d("GatewayWarning, activity " + act + ", mIsShowing:" + mIsShowing);
                                            // If there is no activity, or mIsShowing is already
                                            // set, the warning is dropped and not queued for
                                            // later.
                                            if (act != null && !mIsShowing) {
                                                final Activity activity = act;
                                                act.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogFactory.createOneButtonDialog(activity, info, new SDKDialog.One() {
                                                            @Override
                                                            public void onButtonClick(Dialog dialog) {
                                                                dialog.cancel();
                                                                mIsShowing = false;
                                                            }

                                                            @Override
                                                            public void onClose() {
                                                                mIsShowing = false;
                                                            }
                                                        });
                                                        mIsShowing = true;
                                                    }
                                                });
                                                // Separately from the dialog, the flag is cleared
                                                // one second after this point. A later 429 can
                                                // therefore open another dialog even if the first is
                                                // still visible.
                                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mIsShowing = false;
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    }, 300);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The response is rebuilt from the saved text even when parsing fails,
                        // because the original body has already been read.
                        return response.newBuilder().body(ResponseBody.create(contentType, bodyContent)).build();
                    }
                }
                return response;
            }
        };
    }

    /**
     * A keyword matches if it appears anywhere in the full URL string, including the host and
     * query.
     */
    private boolean shouldIntercept(String url) {
        for (String keyword : urlKeywords) {
            if (url.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type and subtype are compared case-insensitively. For example, "Application/JSON;
     * charset=utf-8" passes, but "application/problem+json" does not.
     */
    private boolean isJsonResponse(MediaType mediaType) {
        return mediaType != null && "application".equalsIgnoreCase(mediaType.type()) &&
                "json".equalsIgnoreCase(mediaType.subtype());
    }
}
