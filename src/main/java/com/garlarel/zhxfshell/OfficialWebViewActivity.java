/*
 * Lets pages shown in the SDK web view screen open the system file picker. onCreate searches the
 * view tree for the WebView and installs a chrome client. Each chooser request stores its callback
 * and a fresh request code, and onActivityResult checks the picked URIs before handing them back.
 * Only one request is pending at a time: a new request, a failed launch, a matching result or
 * onDestroy answers the stored callback and clears it.
 */
package com.garlarel.zhxfshell;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alritra.gamesdk.activity.TWebviewActivity;

import java.io.IOException;

public final class OfficialWebViewActivity extends TWebviewActivity {
    private static final String TAG = "OfficialWebView";
    /**
     * Callback of the chooser request still waiting, or null when none is pending;
     * finishFileRequest clears it before answering, so it is answered at most once.
     */
    private ValueCallback<Uri[]> pendingFiles;
    private int pendingRequestCode;
    /**
     * Each chooser request takes the next value, so the first code is 24_577; once the counter
     * reaches 0xFFFF further requests are refused.
     */
    private int nextRequestCode = 24_576;

    static void start(Activity activity, String url, String gaType) {
        Intent intent = new Intent(activity, OfficialWebViewActivity.class)
                .putExtra("key_url", url)
                .putExtra("key_ga_type", gaType);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depth-first search of the content view after super.onCreate; without a WebView no file
        // chooser support is added.
        WebView webView = findWebView(findViewById(android.R.id.content));
        if (webView == null) {
            Log.w(TAG, "SDK WebView was not found");
            return;
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override public boolean onShowFileChooser(
                    WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // An older pending callback is answered with null before its slot is reused, so it
                // is not left waiting.
                finishFileRequest(null);
                // Requests are refused while the activity is closing or after the highest code,
                // 65535, has been used. Returning true after answering null still marks the
                // request as handled.
                if (isFinishing() || isDestroyed() || nextRequestCode >= 0xFFFF) {
                    callback.onReceiveValue(null); return true;
                }
                pendingFiles = callback;
                pendingRequestCode = ++nextRequestCode;
                // createIntent builds the picker intent from the page's chooser parameters; if no
                // activity can take it, the callback is answered with null at once.
                try { startActivityForResult(params.createIntent(), pendingRequestCode); }
                catch (ActivityNotFoundException | SecurityException error) {
                    Log.w(TAG, "Unable to open file picker", error);
                    finishFileRequest(null);
                }
                return true;
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other codes, or results arriving after the callback was already answered, go
        // only to the superclass.
        if (pendingFiles != null && requestCode == pendingRequestCode) {
            finishFileRequest(readableFiles(
                    WebChromeClient.FileChooserParams.parseResult(resultCode, data)));
        }
    }

    /**
     * Answers any pending callback with null before teardown, so the page is not left waiting.
     */
    @Override protected void onDestroy() { finishFileRequest(null); super.onDestroy(); }

    private void finishFileRequest(Uri[] value) {
        ValueCallback<Uri[]> callback = pendingFiles;
        pendingFiles = null;
        if (callback != null) callback.onReceiveValue(value);
    }

    /**
     * Accepts the whole selection or none of it. A null entry, a non-content URI, an empty
     * authority, or a file that cannot be opened for reading makes the result null. For example,
     * if the second of three URIs fails to open, the result is null rather than the other two. A
     * null input, such as a cancelled pick, passes through as null.
     */
    private Uri[] readableFiles(Uri[] uris) {
        if (uris == null) return null;
        for (Uri uri : uris) {
            if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                    || uri.getAuthority() == null || uri.getAuthority().isEmpty()) return null;
            // Files served by this app's own providers are rejected.
            ProviderInfo provider = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            if (provider != null && getPackageName().equals(provider.packageName)) return null;
            // Opening the descriptor only checks read access; try-with-resources closes it
            // straight away.
            try (AssetFileDescriptor descriptor =
                         getContentResolver().openAssetFileDescriptor(uri, "r")) {
                if (descriptor == null) return null;
            } catch (IOException | SecurityException error) {
                Log.w(TAG, "Selected file is not readable");
                return null;
            }
        }
        return uris;
    }

    /**
     * Returns the first WebView in child order, or null if the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
