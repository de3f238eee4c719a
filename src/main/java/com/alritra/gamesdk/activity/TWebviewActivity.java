/*
 * A full-screen web page viewer, started through startToIt with a URL and a type string carried as
 * intent extras. onCreate hides the system bars, inflates the layout by resource name and binds
 * the back, forward and exit buttons to the WebView's history. It then applies settings in
 * initWebViews and only after that loads the URL. The WebViewClient sets loadResult to true on the
 * first page finish or load error and ignores later ones.
 */
package com.alritra.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

public class TWebviewActivity extends Activity {
    private static final String KEY_URL = "key_url";
    private static final String KEY_GA_TYPE = "key_ga_type";

    public static final String TYPE_THREE_PARTY_LIST = "three_party_list";
    public static final String TYPE_USER_INFO_LIST = "three_party_list";
    private WebView ty_webview_aty_wbview;
    private boolean loadResult = false;

    private String gaType;
    private String url;

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, because
     * such a context has no task to place it in.
     */
    public static void startToIt(Context context, String url, String gaType) {
        Intent intent = new Intent(context, TWebviewActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_GA_TYPE, gaType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below. The immersive sticky flags keep the bars hidden,
        // and a swipe shows them only briefly.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Hide the system bars
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(ResourceUtil.getLayoutId(this, "ty_layout_webview"));

        // The WebView and the three buttons are looked up by resource name, so the layout must
        // contain each of them.
        ty_webview_aty_wbview = (WebView) findViewById(ResourceUtil.getId(TWebviewActivity.this, "ty_webview_aty_wbview"));
        findViewById(ResourceUtil.getId(TWebviewActivity.this, "ty_sdk_webview_iv_back")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickBack();
                    }
                });
        findViewById(ResourceUtil.getId(TWebviewActivity.this, "ty_sdk_webview_iv_forward")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickForward();
                    }
                });
        findViewById(ResourceUtil.getId(TWebviewActivity.this, "ty_sdk_webview_iv_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickExit();
            }
        });


        // Settings are applied before loadUrl, so the first page already loads with JavaScript,
        // DOM storage and the zoom setup.
        initWebViews();

        gaType = getIntent().getStringExtra(KEY_GA_TYPE);
        String webUrl = getIntent().getStringExtra(KEY_URL);
        SDKLog.d("TWebviewActivity, loadUrl:" + webUrl);
        loadUrl(webUrl);
    }

    private void onClickExit() {
        finish();
    }


    private void onClickForward() {
        // Moves only when the WebView has history in that direction, so a tap at either end does
        // nothing.
        if (ty_webview_aty_wbview.canGoForward()) {
            ty_webview_aty_wbview.goForward();
        }
    }

    private void onClickBack() {
        if (ty_webview_aty_wbview.canGoBack()) {
            ty_webview_aty_wbview.goBack();
        }
    }


    private void loadUrl(String webUrl) {
        ty_webview_aty_wbview.loadUrl(webUrl);
    }

    private void initWebViews() {
        WebSettings s = ty_webview_aty_wbview.getSettings();
        s.setJavaScriptEnabled(true);//Support web page JavaScript call
        s.setSupportZoom(true);  //Support zoom
        s.setBuiltInZoomControls(true);    //Set built-in zoom control
        s.setDisplayZoomControls(false);   //Do not display zoom controls
        s.setUseWideViewPort(true); //Web page display range support
        s.setLoadWithOverviewMode(true); //Minimize the page by various methods to the browser's proper size
        //这个属性能够设置非安全域的网页即http协议加载安全域的内容，即https协议，如果不设置这个属性的话如果加载的是https安全域的网页，并且网页展示的内容有图片连接的是http网站的图片地址，那么图片不会加载
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Pages are always fetched from the network rather than the HTTP cache, while DOM storage
        // and databases stay enabled.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setAllowFileAccess(false); //Disallow file access
        s.setAllowContentAccess(true);

        ty_webview_aty_wbview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                SDKLog.d("onPageFinished, url:" + url);
                // Only the first finish or error sets loadResult; once it is true it stays true
                // for the life of the activity.
                if (loadResult) {
                    return;
                } else {
                    loadResult = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (loadResult) {
                    return;
                } else {
                    loadResult = true;
                }
            }
        });
    }

}
