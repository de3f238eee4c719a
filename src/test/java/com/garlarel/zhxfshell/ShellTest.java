/*
 * Robolectric tests that call the game page's bridge the way the page does, through GamePage. Each
 * test serves a remote config and a start page with ShellRoutes, launches the app, and calls
 * bridge methods by prompt. It then checks the prompt's JSON answer, the callbacks awaited by
 * name, and side effects: requests the server received, started activities, dialogs and toasts.
 * The server is started before each test and closed after it. Login, pay and binding are driven on
 * the SDK's own screens through the type and click helpers. WeChat's answers are given by building
 * WXEntryActivity and passing a response to onResp.
 */
package com.garlarel.zhxfshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alritra.gamesdk.api.SDKAPITest.await;
import static com.alritra.gamesdk.login.LoginScreensTest.click;
import static com.alritra.gamesdk.login.LoginScreensTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.alritra.gamecenter.android.third.CWeiXinTest;
import com.alritra.gamesdk.activity.TWebviewActivity;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.pushbase.manager.SDKManager;
import com.belrorex.zhxf.wxapi.WXEntryActivity;
import com.calrivik.log.manager.GASDKManager;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import standin.CollectorRoutes;
import standin.SdkServerRoutes;
import standin.ShellRoutes;
import standin.StandInServer;

/** The game page's bridge jobs, called as the page calls them (after the extension's start-up). */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The path under the server URL where start pages are served; loaded() is compared with
     * server.url()+PAGES+page name.
     */
    private static final String PAGES = "game/app/web_shell/Release/officialtaptap/web-mobile/";
    /**
     * The answer to any refused bridge call: a wrong token, an unknown method, bad argument types
     * or another origin.
     */
    private static final String REJECTED = "{\"ok\":false,\"error\":\"bridge_request_rejected\"}";
    /**
     * The answer to an accepted call that returns no value.
     */
    private static final String NULL = "{\"ok\":true,\"value\":null}";
    private StandInServer server;
    private GamePage game;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Each call builds a fresh GamePage and replaces game, so a test that launches more than once
     * goes on checking only the newest app.
     */
    private GamePage launch(String config) throws Exception {
        ShellRoutes.serve(config, "<title>start</title>");
        game = new GamePage();
        return game;
    }

    /**
     * Consent comes before initSdk because initSdk without it reports privacy_not_accepted, as the
     * first test shows.
     */
    private void launchConsented() throws Exception {
        launch(config("index_4.6.4.0", ""));
        game.call("setPrivacyAccepted", true);
        game.call("initSdk");
        assertEquals("[true,\"\"]", game.await("onSdkInit").toString());
    }

    private static String config(String version, String updateUrl) {
        return "{\"20606\":{\"webShellVersion\":\"" + version + "\",\"forceUpdateUrl\":\"" + updateUrl + "\"}}";
    }

    private String loaded() {
        // Strips a trailing numeric query, so ".../index_4.6.4.0.html?123" compares as
        // ".../index_4.6.4.0.html".
        return game.page.sender.url.replaceAll("\\?\\d+$", "");
    }

    @Test
    public void consentStartsTheSdksAndInitReportsTheState() throws Exception {
        launch(config("index_4.6.4.0", ""));
        assertEquals("{\"ok\":true,\"value\":false}", game.call("isPrivacyAccepted"));
        game.call("initSdk");
        assertEquals("[false,\"privacy_not_accepted\"]", game.await("onSdkInit").toString());
        // Without consent, login fails at once with -103 instead of opening a screen.
        game.call("login", "");
        assertEquals("[-103,\"privacy_not_accepted\"]", game.await("onLogin").toString());

        game.call("setPrivacyAccepted", true);
        assertEquals("{\"ok\":true,\"value\":true}", game.call("isPrivacyAccepted"));
        game.call("initSdk");
        assertEquals("[true,\"\"]", game.await("onSdkInit").toString());
        // After init, the SDK talks to this test's server and the push SDK exists.
        assertEquals(server.url(), SDKWrapper.getInstance().getServer());
        assertTrue(SDKManager.getInstance().getLocalPushSDK() != null);
        // The answer's value is itself JSON text, hence the two parses.
        JSONObject state = new JSONObject(new JSONObject(game.call("getSdkState")).getString("value"));
        assertTrue(state.getBoolean("initialized") && state.getBoolean("privacyAccepted"));
        assertEquals(20606, state.getInt("appId"));
        game.call("initSdk");
        // A second init answers true with already_initialized rather than failing.
        assertEquals("[true,\"already_initialized\"]", game.await("onSdkInit").toString());

        game.call("setPrivacyAccepted", false);
        assertEquals("{\"ok\":true,\"value\":false}", game.call("isPrivacyAccepted"));
    }

    @Test
    public void loginRunsThroughTheSdkScreenOnceAtATimeThenLogout() throws Exception {
        launchConsented();
        JSONObject account = login("13800000101");
        assertEquals(SDKWrapper.getInstance().getUid(), account.getString("userId"));
        game.call("logout", false);
        assertEquals("[3,\"\"]", game.await("onLogout").toString());
        assertTrue(SDKWrapper.getInstance().getUid() == null || SDKWrapper.getInstance().getUid().isEmpty());
    }

    /** Logs the phone in on the SDK's code screen that the page's login opens. */
    private JSONObject login(String phone) throws Exception {
        // The first login opens AlriTraLoginAct; screen() asserts that it started and builds it.
        game.call("login", "tyAccount");
        AlriTraLoginAct screen = screen(AlriTraLoginAct.class);
        // The second call while the first is open is refused with -102. That refusal is the next
        // onLogin callback; the first call's callback comes only after submit.
        game.call("login", "tyAccount");
        assertEquals("[-102,\"login_in_flight\"]", game.await("onLogin").toString());
        type(screen, "account", phone);
        click(screen, "get_sms_code");
        // The server records the SMS code that get_sms_code requests, so the test waits until it
        // exists and types it in.
        await(() -> SdkServerRoutes.lastCode(phone) != null);
        type(screen, "sms_code", SdkServerRoutes.lastCode(phone));
        click(screen, "submit");
        JSONArray result = game.await("onLogin");
        assertEquals(0, result.getInt(0));
        // The second argument is JSON text whose "result" object holds the account, including
        // userId.
        return new JSONObject(result.getString(1)).getJSONObject("result");
    }

    @Test
    public void loginAndPayTimeOut() throws Exception {
        launchConsented();
        game.call("login", "tyAccount");
        // Moving the main looper's clock 60 s passes the login's timeout, which answers -2
        // login_timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("[-2,\"login_timeout\"]", game.await("onLogin").toString());
        game.call("pay", "{\"productId\":\"gems_60\"}");
        // The test waits for the pay dialog before moving the clock, so the 120 s pass while the
        // pay is in flight.
        await(() -> ShadowDialog.getLatestDialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("[-2,\"pay_timeout\"]", game.await("onPay").toString());
        // A timeout also clears payInFlight, so a later pay is not refused.
        assertFalse(new JSONObject(new JSONObject(game.call("getSdkState")).getString("value")).getBoolean("payInFlight"));
    }

    @Test
    public void payOrdersTheProductOnceAtATimeAndClosingTheDialogCancels() throws Exception {
        launchConsented();
        // Unparseable pay JSON answers with code 4 and no order.
        game.call("pay", "{");
        assertEquals(4, game.await("onPay").getInt(0));
        game.call("pay", "{\"productId\":\"gems_60\",\"productName\":\"60 Gems\",\"productCount\":\"2\",\"extraParam\":\"x\"}");
        await(() -> server.received().stream().anyMatch(r -> r.path.endsWith("/createOrder")));
        StandInServer.Request order = server.received().stream().filter(r -> r.path.endsWith("/createOrder")).findFirst().get();
        // The order request carries productId as prodId and productCount as num.
        assertEquals("gems_60", order.param("prodId"));
        assertEquals("2", order.param("num"));
        game.call("pay", "{\"productId\":\"gems_60\"}");
        assertEquals("[-102,\"pay_in_flight\"]", game.await("onPay").toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The close view is found by its resource name in the app package, and clicking it cancels
        // with -1.
        click(dialog.findViewById(dialog.getContext().getResources().getIdentifier("iv_ty_sdk_pay_new_close", "id", "com.belrorex.zhxf")));
        assertEquals("[-1,\"cancel\"]", game.await("onPay").toString());
    }

    @Test
    public void accountBindingSendsACodeBindsThePhoneAndCancels() throws Exception {
        launchConsented();
        game.call("accountBinding", "{\"requestId\":\"q0\",\"operation\":\"query\"}");
        // Before login, a query answers not_logged_in.
        assertEquals("not_logged_in", binding().getString("reason"));
        JSONObject account = login("13800000102");
        game.call("accountBinding", "{\"requestId\":\"q1\",\"operation\":\"query\"}");
        JSONObject query = binding();
        assertEquals(0, query.getInt("code"));
        assertEquals(account.getString("userId"), query.getString("ownerUserId"));
        // Each later step must send this epoch as expectedSessionEpoch.
        String epoch = query.getString("sessionEpoch");

        // The cancel comes before the SDK's answer to the first step reaches the main thread.
        game.session().prompt("__ZHXF_BRIDGE_V1__" + new JSONObject().put("token", game.prepare.getString("token"))
                .put("method", "accountBinding").put("args", new JSONArray().put(bind("r1", "requestCode", epoch, "13800000103"))));
        // The raw prompt above skips GamePage.call's idle, so the requestCode step's result is
        // still queued on the main thread when this cancel with the same requestId arrives. No
        // code is then recorded for that phone.
        game.call("accountBinding", "{\"requestId\":\"r1\",\"operation\":\"cancel\"}");
        assertEquals("cancelled", binding().getString("reason"));
        assertNull(SdkServerRoutes.lastCode("13800000103"));

        game.call("accountBinding", bind("r2", "requestCode", epoch, "13800000103"));
        assertEquals(0, binding().getInt("code"));
        // This time the step runs through, and the server holds the code, which bindMobile then
        // sends as smsCode.
        String code = SdkServerRoutes.lastCode("13800000103");
        game.call("accountBinding", bind("r3", "bindMobile", epoch, "13800000103").replace("}", ",\"smsCode\":\"" + code + "\"}"));
        JSONObject bound = binding();
        assertEquals(0, bound.getInt("code"));
        // The phone label masks the middle four digits and marks the phone as bound.
        assertEquals("138****0103（已绑定）", bound.getJSONObject("state").getJSONObject("bindings").getJSONObject("phone").getString("label"));

        game.call("accountBinding", bind("r4", "bindSns", epoch, "").replace("}", ",\"channel\":\"douyin\"}"));
        assertEquals("authorization_failed", binding().getString("reason")); // no Douyin app here
    }

    /**
     * Builds one binding step's JSON. Callers add fields with replace("}", ...), which works
     * because this string has a single closing brace, at its end.
     */
    private static String bind(String id, String operation, String epoch, String phone) {
        return "{\"requestId\":\"" + id + "\",\"operation\":\"" + operation + "\",\"expectedSessionEpoch\":\"" + epoch
                + "\",\"phone\":\"" + phone + "\"}";
    }

    private JSONObject binding() throws Exception {
        // The onAccountBinding callback's first argument is JSON text with code, reason and state.
        return new JSONObject(game.await("onAccountBinding").getString(0));
    }

    @Test
    public void collectedInfoPagesOpenInTheSdkWebPage() throws Exception {
        launchConsented();
        game.call("showCollectedUserInfo");
        Intent user = shadowOf(game.app).getNextStartedActivity();
        assertEquals(TWebviewActivity.class.getName(), user.getComponent().getClassName());
        game.call("showCollectedThirdInfo");
        Intent third = shadowOf(game.app).getNextStartedActivity();
        assertEquals(TWebviewActivity.class.getName(), third.getComponent().getClassName());
        // The third-party page's key_url carries sdkurl set to the encoded server URL without its
        // trailing slash.
        assertTrue(third.getStringExtra("key_url"), third.getStringExtra("key_url").contains("&sdkurl=" + Uri.encode(server.url().replaceAll("/$", ""))));
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void webViewPageOpensAndItsFileChooserHandsBackOnlyOtherAppsFiles() throws Exception {
        launch(config("index_4.6.4.0", ""));
        game.call("showWebView", "https://example.com/notice");
        OfficialWebViewActivity page = screen(OfficialWebViewActivity.class);
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // The notice URL from showWebView is loaded unchanged into the screen's WebView.
        assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A provider under an authority outside the app; every openFile returns the temp photo
        // read-only.
        ContentProvider files = new ContentProvider() { // another app's files
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
            @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
                return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.example.files";
        files.attachInfo(page, info);
        ShadowContentResolver.registerProviderInternal(info.authority, files);
        // Only the other app's content URI reaches the page. A content URI under the app's own
        // package authority and a file: URI both hand null to the page's callback.
        assertEquals("[content://com.example.files/photo.jpg]", choose(page, web, "content://com.example.files/photo.jpg"));
        assertEquals("null", choose(page, web, "content://com.belrorex.zhxf.BartonLogContentProvider/x"));
        assertEquals("null", choose(page, web, "file:///sdcard/photo.jpg"));
    }

    /** The page's file input: what the person picks in the file picker, as the page receives it. */
    private static String choose(Activity page, WebView web, String picked) {
        List<String> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = uris -> received.add(uris == null ? "null" : java.util.Arrays.toString(uris));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
        return String.join(",", received);
    }

    /** The WebView provider's part, which Robolectric lacks: a picker's result as a file input takes it. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[]{data.getData()};
        }
    }

    @Test
    public void showToastShowsTheText() throws Exception {
        launch(config("index_4.6.4.0", ""));
        game.call("showToast", "欢迎");
        // The text reaches the toast unchanged.
        assertEquals("欢迎", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surveyCallsReachTheRealNameService() throws Exception {
        launchConsented();
        game.call("initSurvey", true, false);
        game.call("startSurveyListener");
        // This login sends the user id as a number; onSurveyInfo reports it as the string "1001",
        // unverified.
        game.call("surveyOnUserLogin", 1001, "jwt-1001");
        assertEquals("[\"{\\\"userId\\\":\\\"1001\\\",\\\"verified\\\":false}\"]", game.await("onSurveyInfo").toString());
        game.call("setSurveyInfo", "11010519491231002X", "张三");
        JSONArray result = game.await("onSurveyResult");
        assertTrue(result.toString(), result.getBoolean(0));
        // Setting the info answers onSurveyResult and then another onSurveyInfo. This await
        // consumes that one, so the next await takes getSurveyInfo's own answer.
        game.await("onSurveyInfo");
        game.call("getSurveyInfo");
        assertTrue(new JSONObject(game.await("onSurveyInfo").getString(0)).getBoolean("verified"));
    }

    @Test
    public void analyticsCallsReachTheCollector() throws Exception {
        GASDKManager.getInstance().getGasdkContainer().remove("20606"); // a tracker of this test's server
        launchConsented();
        // initGa, gaSetUserId and gaTrack answer at once; their events reach the collector later,
        // hence the await.
        game.call("initGa");
        game.call("gaSetUserId", "1001");
        game.call("gaTrack", "level_up", "{\"level\":\"3\"}");
        await(() -> CollectorRoutes.events().stream().anyMatch(e -> "level_up".equals(e.get("event").getAsString())));
        JsonObject event = CollectorRoutes.events().stream().filter(e -> "level_up".equals(e.get("event").getAsString())).findFirst().get();
        assertEquals("1001", event.get("user_id").getAsString());
        // The property "level" arrives at the collector as "proj_level".
        assertEquals("3", event.getAsJsonObject("properties").get("proj_level").getAsString());
    }

    @Test
    public void miniProgramLaunchAndShareGoToWeChatAndItsAnswersReachThePage() throws Exception {
        CWeiXinTest.installWeChat();
        // A 60×60 PNG is served at /share/thumb.png so that shareMiniProgram can fetch the
        // imageUrl given to it.
        Bitmap thumb = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.route("/share/thumb.png", request -> new StandInServer.Response(200, "image/png", png.toByteArray()));
        launchConsented();

        game.call("launchMiniProgram", "{\"userName\":\"gh_standin\",\"path\":\"pages/index\"}");
        sentToWeChat(); // WeChat opens (the open SDK hands it the request through its provider)
        WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
        launched.errCode = BaseResp.ErrCode.ERR_OK;
        // WeChat's answer arrives through onResp on a newly built WXEntryActivity, and the page
        // gets its errCode as the only argument.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(launched);
        assertEquals("[0]", game.await("onLaunchMiniProgram").toString());

        game.call("shareMiniProgram", "{\"imageUrl\":\"" + server.url() + "share/thumb.png\",\"url\":\"https://game.example/\","
                + "\"appId\":\"gh_standin\",\"miniPath\":\"pages/share\",\"title\":\"t\",\"des\":\"d\"}");
        // The share request is rebuilt from the extras of the Intent that started WeChat.
        SendMessageToWX.Req share = new SendMessageToWX.Req(sentToWeChat());
        assertEquals("https://game.example/", ((WXMiniProgramObject) share.message.mediaObject).webpageUrl);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(shared);
        assertEquals("[" + BaseResp.ErrCode.ERR_USER_CANCEL + "]", game.await("onShare").toString());
    }

    @Test
    public void accountBindingBindsWeChatWithTwoAuthorizations() throws Exception {
        CWeiXinTest.installWeChat();
        launchConsented();
        login("13800000104");
        game.call("accountBinding", "{\"requestId\":\"q\",\"operation\":\"query\"}");
        // The bind steps below need the epoch from a query made after login.
        String epoch = binding().getString("sessionEpoch");
        // A code WeChat hands back twice is refused, and the refusal frees the next bind.
        game.call("accountBinding", bind("w0", "bindSns", epoch, "").replace("}", ",\"channel\":\"wechat\"}"));
        // The first wx-code-0 is checked with the server's checkSns; handing the same code back
        // again ends the bind with authorization_failed.
        authorizeInWeChat("wx-code-0");
        await(() -> server.received().stream().anyMatch(r -> r.path.endsWith("/checkSns")));
        authorizeInWeChat("wx-code-0");
        assertEquals("authorization_failed", binding().getString("reason"));
        // This bind takes two authorizations: wx-code-1, checked as the second checkSns, and then
        // wx-code-2, which completes the binding.
        game.call("accountBinding", bind("w1", "bindSns", epoch, "").replace("}", ",\"channel\":\"wechat\"}"));
        authorizeInWeChat("wx-code-1");
        await(() -> server.received().stream().filter(r -> r.path.endsWith("/checkSns")).count() == 2);
        authorizeInWeChat("wx-code-2");
        JSONObject bound = binding();
        assertEquals(bound.toString(), 0, bound.getInt("code"));
        assertEquals("已绑定", bound.getJSONObject("state").getJSONObject("bindings").getJSONObject("wechat").getString("label"));
        // The test logs out, which the page confirms with onLogout.
        game.call("logout", false);
        game.await("onLogout");
    }

    /** WeChat answers the app's authorization request with this code. */
    private void authorizeInWeChat(String code) {
        // The state is copied from the app's own SendAuth.Req, read from the Intent that started
        // WeChat, so the response matches the pending authorization.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = new SendAuth.Req(sentToWeChat()).state;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    /** The request the app started WeChat with. */
    private Bundle sentToWeChat() {
        Intent[] sent = new Intent[1];
        // getNextStartedActivity takes one Intent from the queue per call, so the lambda stores
        // the first non-null one it finds.
        await(() -> (sent[0] = shadowOf(game.app).getNextStartedActivity()) != null);
        // The request must go to WeChat's package and no other.
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        return sent[0].getExtras();
    }

    @Test
    public void nativeInputOpensReportsTypingAndCompletes() throws Exception {
        launch(config("index_4.6.4.0", ""));
        assertEquals("{\"ok\":true,\"value\":\"{\\\"version\\\":2,\\\"leaseMs\\\":5000}\"}", game.call("getNativeInputCapabilities"));
        // showNativeInput answers true and opens a dialog, but the page gets no event yet.
        assertEquals("{\"ok\":true,\"value\":true}", game.call("showNativeInput", "{\"sessionId\":\"name\",\"maxLength\":4}"));
        Dialog input = ShadowDialog.getLatestDialog();
        // The window manager gives the new window the focus.
        ((ShadowViewRootImpl) Shadow.extract(input.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        // ready is sent only once the dialog's window has the focus.
        assertEquals("ready", nativeInput().getString("type"));
        // Typing into the dialog's first EditText sends an input event; "Hero" fits maxLength 4
        // uncut.
        find(input.getWindow().getDecorView(), EditText.class).setText("Hero");
        JSONObject typed = nativeInput();
        assertEquals("input Hero", typed.getString("type") + " " + typed.getString("value"));
        game.call("updateNativeInput", "{\"sessionId\":\"name\",\"value\":\"Ace\"}");
        JSONObject state = new JSONObject(new JSONObject(game.call("getNativeInputState", "name", true)).getString("value"));
        // getNativeInputState with true reports the page's own update, "Ace", in the ready state.
        assertEquals("ready Ace", state.getString("state") + " " + state.getString("value"));
        // Clicking the dialog's first Button sends confirm and then complete, in that order.
        find(input.getWindow().getDecorView(), Button.class).performClick();
        assertEquals("confirm", nativeInput().getString("type"));
        assertEquals("complete", nativeInput().getString("type"));
        game.call("hideNativeInput", "name");
        // hideNativeInput closes the dialog after completion.
        assertFalse(input.isShowing());
    }

    private JSONObject nativeInput() throws Exception {
        // The first argument of onNativeInput is the event's JSON text.
        return new JSONObject(game.await("onNativeInput").getString(0));
    }

    // ---- the remote config, links, back, a lost renderer ----

    @Test
    public void configPicksItsVersionAndFallsBackToTheStartPage() throws Exception {
        launch(config("index_4.6.4.0", ""));
        // A valid version loads its own page from PAGES.
        assertEquals(server.url() + PAGES + "index_4.6.4.0.html", loaded());
        launch(config("index_4.6.4.0/../../x", ""));
        // A version with extra path segments, a config without app 20606, and no config at all all
        // load index_4.6.3.0.
        assertEquals(server.url() + PAGES + "index_4.6.3.0.html", loaded());
        launch("{\"20607\":{}}");
        assertEquals(server.url() + PAGES + "index_4.6.3.0.html", loaded());
        launch(null);
        assertEquals(server.url() + PAGES + "index_4.6.3.0.html", loaded());
    }

    @Test
    public void whitelistAppliesAfterConsentAndForceUpdateAsksOncePerUrl() throws Exception {
        // This device's ANDROID_ID is on the config's androidIdList, so the whitelist entry
        // applies to it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tester1");
        String update = "https://cdn.example/zhxf_%d_1.0.9.0_20250101_webshell_x.apk";
        launch("{\"20606\":{\"webShellVersion\":\"index_4.6.4.0\",\"forceUpdateUrl\":\"" + String.format(update, 99)
                + "\",\"androidIdList\":[\"tester1\"],\"whitelist\":{\"webShellVersion\":\"index_4.7.0.0\",\"forceUpdateUrl\":\""
                + String.format(update, 120) + "\"}}}");
        // Before consent, the general version loads and no update dialog is shown.
        assertEquals(server.url() + PAGES + "index_4.6.4.0.html", loaded());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        game.call("setPrivacyAccepted", true);
        // Consent applies the whitelist: the update dialog for its URL appears with a visible skip
        // button, and the page reloads.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("跳过", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The reload drops the content script's port, so the page connects again, now on
        // index_4.7.0.0.
        game.connectPage();
        assertEquals(server.url() + PAGES + "index_4.7.0.0.html", loaded());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GamePage.idle();
        // The update button opens the whitelist URL and leaves the dialog showing.
        assertEquals(String.format(update, 120), shadowOf(game.app).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());

        ShellRoutes.serve(config("index_4.6.4.0", String.format(update, 120)), "");
        game.call("setPrivacyAccepted", true);
        // A disconnected port marks the reload after consent; the test waits for it.
        await(() -> !game.page.isConnected());
        game.connectPage();
        assertEquals(server.url() + PAGES + "index_4.6.4.0.html", loaded());
        // The new config names the same URL that was already asked about, so no second AlertDialog
        // appears.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());

        // Each URL is launched fresh. Only the URLs containing "_120_" bring a new dialog, and
        // when one does, its skip button is hidden.
        for (String url : new String[]{String.format(update, 120), String.format(update, 99999999999L), "https://cdn.example/x_120.apk"}) {
            List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
            launch(config("index_4.6.4.0", url));
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            // A dialog counts only if it was not already shown before this launch.
            boolean asked = shown != null && !before.contains(shown);
            assertEquals(url, url.contains("_120_"), asked);
            if (asked) assertEquals(View.GONE, shown.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        }
    }

    @Test
    public void otherSchemesLeaveTheGameAndBackStepsThroughItsPages() throws Exception {
        launch(config("index_4.6.4.0", ""));
        String start = game.page.sender.url;
        game.session().loadUri("weixin://dl/business/?t=abc");
        Intent external = shadowOf(game.app).getNextStartedActivity();
        // A weixin: link is handed to an ACTION_VIEW activity; the game page stays loaded and its
        // port stays connected.
        assertEquals(Intent.ACTION_VIEW + " weixin://dl/business/?t=abc", external.getAction() + " " + external.getDataString());
        assertEquals(start, game.page.sender.url);
        assertTrue(game.page.isConnected());
        // With this check, a link that no activity resolves fails to start, so alipays: shows the
        // toast instead.
        shadowOf(game.app).checkActivities(true); // no app takes the next link
        game.session().loadUri("alipays://platformapi/startapp");
        assertEquals("无法打开链接", ShadowToast.getTextOfLatestToast());

        // The #shop URL is loaded as a new page entry, which is why the port is connected again.
        game.session().loadUri(server.url() + PAGES + "index_4.6.4.0.html#shop");
        game.connectPage();
        game.activity().onBackPressed();
        game.connectPage();
        // Back returns to the start URL, and the bridge still answers after it.
        assertEquals(start, game.page.sender.url);
        assertEquals(NULL, game.call("showToast", "back"));
        game.activity().onBackPressed();
        // Back on the first page finishes the activity.
        assertTrue(game.activity().isFinishing());
    }

    @Test
    public void lostRendererRecreatesTheGameWithANewBridge() throws Exception {
        launch(config("index_4.6.4.0", ""));
        String oldToken = game.prepare.getString("token");
        MainActivity first = game.activity();
        // A crash of the session makes the app recreate MainActivity with a new bridge.
        game.session().crash();
        GamePage.idle();
        assertTrue(first != game.activity());
        // ready() takes the new prepare, with its new token, and connects the page again.
        game.ready();
        assertFalse(oldToken.equals(game.prepare.getString("token")));
        // The old token is refused; the new one works.
        assertEquals(REJECTED, game.call(oldToken, "isPrivacyAccepted", new JSONArray()));
        assertEquals("{\"ok\":true,\"value\":false}", game.call("isPrivacyAccepted"));
    }

    @Test
    public void bridgeRejectsWrongTokensMethodsArgumentsAndOtherOrigins() throws Exception {
        launch(config("index_4.6.4.0", ""));
        assertEquals(REJECTED, game.call("wrong-token", "isPrivacyAccepted", new JSONArray()));
        assertEquals(REJECTED, game.call("eval"));
        assertEquals(REJECTED, game.call("showToast"));
        // Wrong argument types are refused: a number where a string is needed, the string "true"
        // for a boolean, 3.5 for an integer, and 2147483648, which is one past Integer.MAX_VALUE.
        assertEquals(REJECTED, game.call("showToast", 5));
        assertEquals(REJECTED, game.call("logout", "true"));
        assertEquals(REJECTED, game.call("surveyOnUserLogin", 3.5, "jwt"));
        assertEquals(REJECTED, game.call("surveyOnUserLogin", 2147483648L, "jwt"));
        // 3.0 is accepted as the integer 3.
        assertEquals(NULL, game.call("surveyOnUserLogin", 3.0, "jwt"));
        // A prompt without the bridge prefix gets a null answer.
        assertNull(game.session().prompt("plain page prompt"));
        game.session().loadUri("https://other.example/");
        // After navigating to another origin, even the valid token is refused.
        assertEquals(REJECTED, game.call("isPrivacyAccepted"));
    }

    // ---- a person's part on the SDK's screens ----

    private <T extends Activity> T screen(Class<T> type) {
        // Idling first lets the SDK's startActivity be recorded. The started Intent must name the
        // expected class, and the screen is then built and set up with that Intent.
        GamePage.idle();
        Intent intent = shadowOf(game.app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that tests the view itself before its children; it returns the first
        // match, or null if there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
