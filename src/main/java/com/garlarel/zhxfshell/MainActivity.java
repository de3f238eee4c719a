/*
 * Hosts the game in a full-screen portrait browser and connects it to the SDK manager and the web
 * bridge, forwarding every SDK callback to the page. After the view is attached, a worker thread
 * downloads a remote JSON config. Once privacy is accepted, that config can match the device's
 * Android ID against a whitelist. The version name is validated and turned into a page URL beside
 * the config; any failure falls back to the built-in start page. The UI thread loads each distinct
 * URL once and may show a force-update dialog, at most once per update URL.
 */
package com.garlarel.zhxfshell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivity extends Activity {
  private static final String TAG = "ZhxfWebShell";
  private static final String JS_INTERFACE_NAME = "ZhxfNative";
  private static final String USER_AGENT_SUFFIX = "YDWebShell";
  private static final String GAME_SHELL_CONFIG_URL =
      "https://game-cdn.example/game/app/web_shell/Release/officialtaptap/webshellConfig.json";
  /**
   * Top-level key of the config JSON whose object holds this game's settings; if the key is
   * missing, resolution throws and falls back to the built-in start page.
   */
  private static final String GAME_SHELL_CONFIG_KEY = "20606";
  private static final String GAME_START_URL =
      "https://game-cdn.example/game/app/web_shell/Release/officialtaptap/web-mobile/index_4.6.3.0.html";

  // Requests to this host are answered by the origin proxy.
  private static final String GAME_HOST = "appassets.androidplatform.net";

  private GameBrowser webView;
  private ZhxfWebBridge webBridge;
  private OfficialSdkManager sdkManager;
  private RemoteOriginProxy originProxy;
  /**
   * Last base URL handed to the browser, kept without the timestamp suffix; it is read and written
   * only on the UI thread.
   */
  private String loadedGameStartUrl = "";
  /**
   * Update URL whose dialog was last shown; empty until a dialog appears.
   */
  private String shownForceUpdateUrl = "";

  /**
   * Appends the current milliseconds as a bare query item so each load gets a new address, e.g.
   * index.html becomes index.html?<millis>, and a URL already containing ? gets &<millis> instead.
   */
  private static String buildGameStartUrl(String baseUrl) {
    return baseUrl + (baseUrl.contains("?") ? "&" : "?") + System.currentTimeMillis();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // The bridge takes the manager in its constructor, so the manager comes first; the listener is
    // set afterwards because its callbacks forward into the bridge.
    sdkManager = new OfficialSdkManager(this);
    webBridge = new ZhxfWebBridge(this, sdkManager);
    try {
      // The controller reports input back through the bridge's notifyNativeInput; if building or
      // attaching it throws a runtime exception or linkage error, startup continues without it.
      webBridge.attachNativeInputHost(
          new NativeInputController(this, webBridge::notifyNativeInput));
    } catch (RuntimeException | LinkageError ignored) {
      // Native input is optional; startup continues with the original Web text input.
      Log.w(TAG, "Native input unavailable; keep original Web input");
    }
    // Each callback passes its arguments unchanged to the bridge method of the same kind.
    sdkManager.setListener(
        new OfficialSdkManager.Listener() {
          @Override
          public void onSdkInit(boolean initialized, String message) {
            webBridge.notifySdkInit(initialized, message);
          }

          @Override
          public void onLogin(int code, String message) {
            webBridge.notifyLogin(code, message);
          }

          @Override
          public void onLogout(int code, String message) {
            webBridge.notifyLogout(code, message);
          }

          @Override
          public void onPay(int code, String message) {
            webBridge.notifyPay(code, message);
          }

          @Override
          public void onSurveyResult(boolean success, String message) {
            webBridge.notifySurveyResult(success, message);
          }

          @Override
          public void onSurveyInfo(String json) {
            webBridge.notifySurveyInfo(json);
          }

          @Override
          public void onShare(int code) {
            webBridge.notifyShare(code);
          }

          @Override
          public void onLaunchMiniProgram(int code) {
            webBridge.notifyLaunchMiniProgram(code);
          }

          @Override
          public void onAccountBinding(String json) {
            webBridge.notifyAccountBinding(json);
          }
        });
    // The SDK is only initialised here when consent was already given.
    if (sdkManager.isPrivacyAccepted()) {
      sdkManager.initSdk();
    }

    originProxy = new RemoteOriginProxy();
    // The zhxf.url.startPage system property can replace the start page; the browser also gets
    // callbacks for opening non-HTTP links and for recreating the activity.
    webView = new GeckoGameBrowser(
        this,
        webBridge,
        System.getProperty("zhxf.url.startPage", GAME_START_URL),
        isDebuggable(),
        this::openExternalScheme,
        this::recreate);
    setContentView(webView.getView(), new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    enableImmersiveMode();
    // Resolution runs after setContentView, so the view exists when the result is posted back.
    loadGameStartUrl();
  }

  /**
   * The fetch blocks on the network, so it runs on a named worker thread; the result is posted to
   * the UI thread, where all browser and dialog work happens.
   */
  private void loadGameStartUrl() {
    new Thread(
            () -> {
              // The Android ID whitelist is only consulted once privacy has been accepted.
              StartupConfig startupConfig = resolveStartupConfig(sdkManager.isPrivacyAccepted());
              runOnUiThread(() -> showForceUpdateOrLoad(startupConfig));
            },
            "web-shell-config-loader")
        .start();
  }

  /**
   * Re-resolves the config once consent exists, so a whitelisted device can switch to its version
   * or update URL.
   */
  void onPrivacyAccepted() {
    new Thread(
            () -> {
              // Without accepted privacy the Android ID must not be read, so nothing is resolved.
              if (!sdkManager.isPrivacyAccepted()) {
                Log.w(TAG, "Skip Android ID whitelist lookup because privacy is not accepted");
                return;
              }
              StartupConfig updatedStartupConfig = resolveStartupConfig(true);
              if (updatedStartupConfig.fallback) {
                // Keep the page already loaded when the config is unavailable.
                return;
              }
              // Success goes through the same load path, which skips the reload when the URL is
              // unchanged.
              runOnUiThread(() -> showForceUpdateOrLoad(updatedStartupConfig));
            },
            "web-shell-privacy-config-loader")
        .start();
  }

  /**
   * The game URL is loaded before any dialog, so the page runs behind it. A dialog appears only
   * when the update URL carries a version code of 100 or more and differs from the one already
   * shown.
   */
  private void showForceUpdateOrLoad(StartupConfig startupConfig) {
    if (isFinishing() || isDestroyed()) {
      return;
    }
    loadResolvedGameUrl(startupConfig.startUrl);
    // The update dialog is shown at most once per update URL.
    int forceUpdateVersionCode = parseForceUpdateVersionCode(startupConfig.forceUpdateUrl);
    if (forceUpdateVersionCode <= 99
        || startupConfig.forceUpdateUrl.equals(shownForceUpdateUrl)) {
      return;
    }
    // Recorded before showing, so a later resolution with the same URL, such as the one after
    // privacy acceptance, does not open a second dialog.
    shownForceUpdateUrl = startupConfig.forceUpdateUrl;

    // Both buttons start with null listeners. The positive one is rebound after show(); the
    // negative one keeps the default behaviour of dismissing the dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(
            this, R.style.Theme_Zhxfshell_UpdateDialog)
        .setTitle("发现新版本")
        .setMessage("发现新版本，请下载并安装后继续游戏！")
        .setPositiveButton("立即更新", null)
        .setCancelable(false);
    // Only whitelisted devices get a skip button.
    if (startupConfig.whitelisted) {
      builder.setNegativeButton("跳过", null);
    }
    AlertDialog dialog = builder.create();
    // Configure before show() so touches outside the dialog cannot dismiss it. A normal-user dialog
    // has only the update action and cannot be dismissed.
    dialog.setCanceledOnTouchOutside(false);
    // getButton returns buttons only after show(), so colouring and rebinding must come after it.
    dialog.show();

    int actionColor = Color.parseColor("#1677FF");
    if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(actionColor);
      // A direct click listener keeps the dialog open after the update action.
      dialog.getButton(AlertDialog.BUTTON_POSITIVE)
          .setOnClickListener(v -> openForceUpdateUrl(startupConfig.forceUpdateUrl));
    }
    if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(actionColor);
    }
  }

  /**
   * Compares the base URL without its timestamp, then loads it with a fresh timestamp so the page
   * is requested anew.
   */
  private void loadResolvedGameUrl(String startUrl) {
    if (webView == null || isFinishing() || isDestroyed()) {
      return;
    }
    // Reloading the same version would discard the running game state.
    if (startUrl.equals(loadedGameStartUrl)) {
      Log.i(TAG, "WebShell version unchanged; skip WebView reload");
      return;
    }
    // Recorded before loading, so an identical result arriving later is skipped even if this load
    // fails.
    loadedGameStartUrl = startUrl;
    webView.loadUrl(buildGameStartUrl(startUrl));
  }

  private void openForceUpdateUrl(String updateUrl) {
    try {
      // The link opens in whichever app handles ACTION_VIEW; when none exists, a short toast is
      // shown and the dialog stays open.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
    } catch (ActivityNotFoundException exception) {
      Toast.makeText(this, R.string.external_link_error, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Fetches the remote launch configuration with a cache buster. A whitelisted Android ID may select
   * the whitelist entry's version and update URL. Any failure falls back to the built-in start URL.
   */
  private StartupConfig resolveStartupConfig(boolean includeAndroidIdWhitelist) {
    try {
      // The zhxf.url.shellConfig system property can replace the config URL; the page URL is later
      // derived from this value without the cache buster.
      String configUrl = System.getProperty("zhxf.url.shellConfig", GAME_SHELL_CONFIG_URL);
      String configJson = fetchText(withCacheBuster(configUrl));
      JSONObject root = new JSONObject(configJson);
      JSONObject gameConfig = root.optJSONObject(GAME_SHELL_CONFIG_KEY);
      if (gameConfig == null) throw new JSONException("missing config key " + GAME_SHELL_CONFIG_KEY);
      // Short-circuit: without consent the Android ID is never read.
      boolean whitelisted = includeAndroidIdWhitelist
          && isCurrentAndroidIdWhitelisted(gameConfig.optJSONArray("androidIdList"));
      String version = gameConfig.optString("webShellVersion", "");
      String forceUpdateUrl = gameConfig.optString("forceUpdateUrl", "");
      // A non-empty whitelist version replaces the default one; the whitelist's forceUpdateUrl
      // always replaces the default update URL.
      if (whitelisted) {
        JSONObject whitelistConfig = gameConfig.optJSONObject("whitelist");
        if (whitelistConfig != null) {
          String whitelistedVersion = whitelistConfig.optString("webShellVersion", "");
          if (!whitelistedVersion.isEmpty()) version = whitelistedVersion;
          forceUpdateUrl = whitelistConfig.optString("forceUpdateUrl", "");
        }
      }
      // Validation follows the whitelist override, so an invalid whitelisted version also leads to
      // the fallback.
      if (!isValidWebShellVersion(version)) {
        throw new JSONException("invalid webShellVersion " + version);
      }
      String resolvedUrl = buildVersionedWebUrl(configUrl, version);
      Log.i(TAG, "Resolved web-mobile version: " + version
          + ", whitelist lookup enabled=" + includeAndroidIdWhitelist
          + ", whitelisted=" + whitelisted);
      return new StartupConfig(resolvedUrl, forceUpdateUrl, whitelisted, false);
    } catch (IOException | JSONException | IllegalArgumentException exception) {
      Log.w(TAG, "Unable to resolve webshellConfig.json; use build fallback URL", exception);
      // The fallback has no forceUpdateUrl, so it never prompts for an update.
      return new StartupConfig(System.getProperty("zhxf.url.startPage", GAME_START_URL), "", false, true);
    }
  }

  /**
   * Reads the version code embedded in the APK file name of the update URL, or 0 when absent.
   */
  private static int parseForceUpdateVersionCode(String forceUpdateUrl) {
    if (forceUpdateUrl == null || forceUpdateUrl.isEmpty()) return 0;
    Matcher codeMatcher = Pattern.compile(
            "_(\\d+)_\\d+\\.\\d+\\.\\d+\\.\\d+_\\d{8}_webshell[a-z0-9_]*\\.apk(?:[?#].*)?$")
        .matcher(forceUpdateUrl);
    return codeMatcher.find() ? parsePositiveInt(codeMatcher.group(1)) : 0;
  }

  /**
   * Digits that overflow int, e.g. 99999999999, give 0, which the caller treats as no update.
   */
  private static int parsePositiveInt(String value) {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException ignored) {
      return 0;
    }
  }

  /**
   * Runs on the worker thread. It returns false for a missing or empty list, a missing manager, no
   * consent, or an absent Android ID. Otherwise it does an exact, case-sensitive comparison
   * against each entry.
   */
  private boolean isCurrentAndroidIdWhitelisted(JSONArray androidIdList) {
    if (androidIdList == null || androidIdList.length() == 0) return false;
    // Reads the field once, because onDestroy can set it to null while this runs.
    OfficialSdkManager manager = sdkManager;
    if (manager == null || !manager.isPrivacyAccepted()) return false;
    String currentAndroidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    if (currentAndroidId == null || currentAndroidId.isEmpty()) return false;
    for (int index = 0; index < androidIdList.length(); index++) {
      // optString turns non-string entries into their string form and missing ones into an empty
      // string, which never equals the non-empty ID.
      if (currentAndroidId.equals(androidIdList.optString(index))) return true;
    }
    return false;
  }

  /** Accepts only index_a.b.c.d names, so a remote version cannot alter the path structure. */
  private static boolean isValidWebShellVersion(String version) {
    return version.matches("index_[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");
  }

  /**
   * Keeps the scheme and authority of the config URL and points at web-mobile/{version}.html next
   * to it. Query strings and fragments are discarded.
   */
  private static String buildVersionedWebUrl(String configUrl, String version) {
    Uri configUri = Uri.parse(configUrl);
    String path = configUri.getPath();
    if (path == null) throw new IllegalArgumentException("config URL has no path");
    // Example: /game/app/x/webshellConfig.json has the parent /game/app/x, giving
    // /game/app/x/web-mobile/{version}.html. A path such as /file has an empty parent, giving
    // /web-mobile/{version}.html.
    int parentDirectory = path.lastIndexOf('/');
    if (parentDirectory < 0) {
      throw new IllegalArgumentException("config URL has no parent directory");
    }
    String versionedPath = path.substring(0, parentDirectory) + "/web-mobile/" + version + ".html";
    // The encoded authority is copied as is, so any port or user info survives, while the query,
    // including the cache buster, is dropped.
    return new Uri.Builder()
        .scheme(configUri.getScheme())
        .encodedAuthority(configUri.getEncodedAuthority())
        .encodedPath(versionedPath)
        .build()
        .toString();
  }

  private static String withCacheBuster(String url) {
    // Uses a named t parameter, e.g. config.json becomes config.json?t=<millis>.
    return url + (url.contains("?") ? "&" : "?") + "t=" + System.currentTimeMillis();
  }

  /**
   * Blocking network read that must stay off the UI thread. Any final status other than 200 throws
   * IOException, which the caller turns into the fallback.
   */
  private static String fetchText(String urlString) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
    // Ten seconds for connecting and ten for each read.
    connection.setConnectTimeout(10_000);
    connection.setReadTimeout(10_000);
    connection.setRequestMethod("GET");
    try {
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + connection.getResponseCode());
      }
      // readLine strips line breaks, so lines are joined without them; whitespace between JSON
      // tokens is insignificant, and strings cannot hold raw newlines, so parsing is unaffected.
      StringBuilder body = new StringBuilder();
      try (InputStream inputStream = connection.getInputStream();
          BufferedReader reader = new BufferedReader(
              new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) body.append(line);
      }
      return body.toString();
    } finally {
      // Runs even when the status check or the read throws.
      connection.disconnect();
    }
  }

  /**
   * Builds a platform WebView that exposes the bridge to page script, sends non-HTTP links to
   * other apps and answers game-host requests through the origin proxy.
   */
  private WebView createGameWebView() {
    boolean debuggable = isDebuggable();
    // Remote debugging of page content follows the app's debuggable flag.
    WebView.setWebContentsDebuggingEnabled(debuggable);

    WebView view = new WebView(this);
    // Keep unfilled pixels black instead of the WebView's default white background.
    view.setBackgroundColor(Color.BLACK);
    view.setHorizontalScrollBarEnabled(false);
    view.setVerticalScrollBarEnabled(false);
    view.setOverScrollMode(View.OVER_SCROLL_NEVER);

    WebSettings settings = view.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setMediaPlaybackRequiresUserGesture(false);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setDisplayZoomControls(false);
    settings.setAllowFileAccess(true);
    settings.setAllowContentAccess(true);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    // HTTP resources are never loaded into HTTPS pages.
    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

    // Append the shell marker to the default user agent.
    settings.setUserAgentString(settings.getUserAgentString() + " " + USER_AGENT_SUFFIX);

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    cookieManager.setAcceptThirdPartyCookies(view, true);

    // The interface is registered before any page loads, because WebView exposes later-added
    // interfaces only after the next load.
    view.addJavascriptInterface(webBridge, JS_INTERFACE_NAME);
    webBridge.attachWebView(view);

    view.setWebViewClient(
        new WebViewClient() {
          @Override
          public void onPageStarted(WebView pageView, String url, Bitmap favicon) {
            // Open native input is cancelled whenever a new page begins loading.
            webBridge.cancelNativeInput();
            super.onPageStarted(pageView, url, favicon);
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView pageView, WebResourceRequest request) {
            // True stops the WebView from loading the URL itself; openExternalScheme returns false
            // only for http and https.
            return openExternalScheme(request.getUrl());
          }

          @Override
          public WebResourceResponse shouldInterceptRequest(
              WebView pageView, WebResourceRequest request) {
            Uri url = request.getUrl();
            // Null lets the WebView fetch every other host itself.
            if (!GAME_HOST.equalsIgnoreCase(url.getHost())) return null;
            return originProxy.respond(request);
          }

          @Override
          public void onReceivedError(
              WebView pageView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(pageView, request, error);
            // Subresource failures are ignored; only a failing main page shows the toast.
            if (request.isForMainFrame()) {
              Toast.makeText(MainActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
          }

          @Override
          public boolean onRenderProcessGone(WebView pageView, RenderProcessGoneDetail detail) {
            Log.e(TAG, "WebView renderer exited; crashed=" + detail.didCrash());
            ViewParentHelper.removeFromParent(pageView);
            webBridge.detachWebView();
            pageView.destroy();
            webView = null;
            recreate();
            return true;
          }
        });

    view.setWebChromeClient(
        new WebChromeClient() {
          @Override
          public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (debuggable) {
              Log.d(
                  TAG,
                  consoleMessage.message()
                      + " ("
                      + consoleMessage.sourceId()
                      + ":"
                      + consoleMessage.lineNumber()
                      + ")");
            }
            // Messages are consumed in every build but logged only when debuggable.
            return true;
          }
        });
    return view;
  }

  private boolean isDebuggable() {
    return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  /**
   * Returns whether the URL was handled outside the browser. The scheme is compared
   * case-insensitively, and a missing scheme counts as external. Anything else returns true even
   * when no app can open it, e.g. a tel: link with no dialer shows a toast.
   */
  private boolean openExternalScheme(Uri uri) {
    String scheme = uri.getScheme();
    String normalizedScheme = scheme == null ? "" : scheme.toLowerCase(Locale.ROOT);
    // HTTP(S) navigation stays in the game browser; other schemes are handed to another application.
    if ("http".equals(normalizedScheme) || "https".equals(normalizedScheme)) {
      return false;
    }
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (ActivityNotFoundException exception) {
      Toast.makeText(this, R.string.external_link_error, Toast.LENGTH_SHORT).show();
    }
    return true;
  }

  private void enableImmersiveMode() {
    // Android 11 and newer hide the bars through the insets controller; older releases use the
    // sticky immersive flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      getWindow().setDecorFitsSystemWindows(false);
      WindowInsetsController controller = getWindow().getDecorView().getWindowInsetsController();
      if (controller != null) {
        controller.hide(WindowInsets.Type.systemBars());
        controller.setSystemBarsBehavior(
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
      }
    } else {
      getWindow()
          .getDecorView()
          .setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    // Lets content draw into the display cutout along the short edges.
    attributes.layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    getWindow().setAttributes(attributes);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Bars can come back after dialogs or app switches, so immersive mode is reapplied whenever
    // focus returns.
    if (hasFocus) enableImmersiveMode();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The null checks cover calls after onDestroy, or after a renderer loss, has cleared these
    // fields.
    if (sdkManager != null) sdkManager.onResume();
    if (webView != null) webView.onResume();
  }

  @Override
  protected void onPause() {
    // Native input is finished before the SDK and browser pause, so no input session stays open in
    // the background.
    if (webBridge != null) webBridge.finishNativeInput();
    if (sdkManager != null) sdkManager.onPause();
    if (webView != null) webView.onPause();
    super.onPause();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (sdkManager != null) sdkManager.onStart();
  }

  @Override
  protected void onStop() {
    if (sdkManager != null) sdkManager.onStop();
    super.onStop();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // From here on, getIntent returns the new intent.
    setIntent(intent);
    if (sdkManager != null) sdkManager.onNewIntent(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (sdkManager != null) sdkManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Browser state goes into the bundle before the superclass saves the rest.
    if (webView != null) webView.saveState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onBackPressed() {
    // Back walks the browser history first and leaves the activity only when there is nothing to
    // go back to.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      return;
    }
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    // Input is cancelled first, then the SDK shuts down, then the view is removed and destroyed,
    // and the bridge is detached last. The nulled fields make later lifecycle calls and worker
    // checks skip them.
    if (webBridge != null) webBridge.cancelNativeInput();
    if (sdkManager != null) {
      sdkManager.onDestroy();
      sdkManager = null;
    }
    if (webView != null) {
      ViewParentHelper.removeFromParent(webView.getView());
      webView.destroy();
      webView = null;
    }
    if (webBridge != null) webBridge.detachWebView();
    super.onDestroy();
  }

  private static final class ViewParentHelper {
    /**
     * Only a ViewGroup parent is asked to remove the view; a view with no such parent is left as
     * it is.
     */
    static void removeFromParent(View view) {
      if (view.getParent() instanceof ViewGroup) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
    }
  }

  /**
   * The resolved launch choice. The fallback carries no whitelist flag and no force-update URL.
   */
  private static final class StartupConfig {
    private final String startUrl;
    private final String forceUpdateUrl;
    /**
     * Decides whether the update dialog offers a skip button.
     */
    private final boolean whitelisted;
    /**
     * True only for the built-in fallback; onPrivacyAccepted uses it to keep the page already
     * loaded.
     */
    private final boolean fallback;

    private StartupConfig(
        String startUrl, String forceUpdateUrl, boolean whitelisted, boolean fallback) {
      this.startUrl = startUrl;
      this.forceUpdateUrl = forceUpdateUrl;
      this.whitelisted = whitelisted;
      this.fallback = fallback;
    }
  }
}
