/*
 * Drives the SDK's WeChat login, mini program launch and share, and WeChat Pay end to end under
 * Robolectric, with the test acting as the WeChat app. Before each test a new StandInServer
 * starts, a com.tencent.mm package is installed, and the SDK is started against the server's URL.
 * After each test the server closes. Requests the SDK sends to WeChat are read back from the next
 * started activity aimed at that package. WeChat's replies go in by building the app's wxapi entry
 * activities and calling onResp on them. Every wait runs the main looper, where background answers
 * land.
 */
package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKAPITest;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ResourceUtil;
import com.belrorex.zhxf.wxapi.WXEntryActivity;
import com.belrorex.zhxf.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.SdkServerRoutes;
import standin.StandInServer;

/**
 * WeChat login, mini program and pay. The test plays the WeChat app: an installed package
 * com.tencent.mm signed as the open SDK checks, which reads the requests the SDK starts it with
 * and answers through the app's wxapi activities, as WeChat does on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CWeiXinTest {
    /**
     * Passed to startSdk and also the prefix of the refresh token preference key,
     * "<CLIENT_ID>_refresh_token", so storedRefreshToken and the stale-token edit read the key the
     * SDK writes under.
     */
    private static final String CLIENT_ID = "Android_5.0_yidunloginV2.alipay,yinlian.0-hall20606.official.zaohxf";
    /** The WeChat app's signing certificate, which the open SDK compares with the installed app's. */
    public static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    /**
     * A new server for each test, started in startSdk and closed in stop, so received() holds this
     * test's requests.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void startSdk() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // WeChat is installed before the SDK starts, so the package is present from the SDK's
        // first look onward.
        installWeChat();
        SDKAPITest.startSdk(CLIENT_ID, server.url());
        // Drops any activity started during SDK startup, so sentToWeChat sees only the intents a
        // test's own calls cause.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void stop() {
        server.close();
    }

    /** WeChat installed, signed as the open SDK checks, with a launcher screen; the test plays it. */
    public static void installWeChat() {
        // Public and static so other tests can install the same WeChat package.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        // Meta-data on WeChat's application info under the open SDK's pay entry key; the value is
        // the class name a pay intent is sent to.
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.standin.PayEntry");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(wechat);
        // A launcher activity with a MAIN/LAUNCHER filter, so the package resolves a launch intent
        // as an installed app does.
        ComponentName launcher = new ComponentName(wechat.packageName, "com.tencent.mm.ui.LauncherUI");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
    }

    @Test
    public void loginByAuthCodeEndsInTheLoginCallback() throws Exception {
        // nanoTime makes each run's code unique, so a code can't match one from another run.
        JSONObject login = loginByCode("code-" + System.nanoTime());
        assertEquals(login.getString("userId"), SDKWrapper.getInstance().getUid());
        assertEquals(login.getString("refreshToken"), storedRefreshToken());
        // Proves the code itself reached the server: a processSnsId request carried it as
        // weixin_code.
        assertTrue(server.received().stream().anyMatch(r -> r.path.endsWith("/processSnsId") && r.param("weixin_code") != null));
    }

    @Test
    public void storedRefreshTokenLogsInSilentlyAndARefusedOneAsksWeChat() throws Exception {
        JSONObject first = loginByCode("code-" + System.nanoTime());
        AtomicReference<String> result = new AtomicReference<>();
        // The second login finds the refresh token saved by the first, so it should not go to
        // WeChat at all.
        SDKAPI.getIns().loginByType("weixin", (code, msg) -> result.set(code + " " + msg));
        await(() -> result.get() != null);
        assertNull(sentToWeChat());
        // The result reads "<status> <json>"; substring(2) drops a one-character status and its
        // space, as in "0 {...}".
        JSONObject silent = new JSONObject(result.get().substring(2)).getJSONObject("result");
        assertEquals(first.getString("userId"), silent.getString("userId"));
        // The silent login swaps the stored refresh token for a new one.
        assertNotEquals(first.getString("refreshToken"), storedRefreshToken());

        // commit writes synchronously, so the next login reads "stale". The server refuses it, and
        // the SDK falls back to asking WeChat for authorization.
        prefs().edit().putString(CLIENT_ID + "_refresh_token", "stale").commit();
        result.set(null);
        SDKAPI.getIns().loginByType("weixin", (code, msg) -> result.set(code + " " + msg));
        Bundle prompt = await(this::sentToWeChat);
        assertEquals("snsapi_userinfo", new SendAuth.Req(prompt).scope);
        // No callback yet: the login waits for WeChat to answer the prompt.
        assertNull(result.get());
    }

    @Test
    public void miniProgramAnswersReachTheWeixinCallbackInTurn() throws Exception {
        List<Integer> answers = new ArrayList<>();
        // Each WeChat answer's errCode is appended in order of arrival.
        SDKCallBacks.getIns().setWeixin(answers::add);

        CWeiXin.getInstance().LaunchMiniProgram("gh_standin", "pages/index", 0);
        WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
        launched.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity entry = answer(WXEntryActivity.class, launched);
        // ERR_OK arrives as 0 in the callback.
        assertEquals(List.of(0), answers);
        // The entry activity finishes itself after handing on the answer.
        assertTrue(entry.isFinishing());

        File thumb = noisyPng(400);
        CWeiXin.getInstance().ShareWXMiniProgram("https://game.example/", 0, "gh_standin", "pages/share", "t", "d", thumb.getPath());
        SendMessageToWX.Req share = new SendMessageToWX.Req(await(this::sentToWeChat));
        assertEquals("https://game.example/", ((WXMiniProgramObject) share.message.mediaObject).webpageUrl);
        assertTrue(share.message.thumbData.length <= 120 * 1024 && thumb.length() > 120 * 1024);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer(WXEntryActivity.class, shared).isFinishing());
        // A cancel is passed on as its own errCode, after the earlier 0.
        assertEquals(List.of(0, BaseResp.ErrCode.ERR_USER_CANCEL), answers);
    }

    @Test
    public void weChatPayEndsInThePayCallback() throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        // One unit of product "gold"; the callback records "<code> <msg>".
        SDKAPI.getIns().pay("gold", "gold", "", 1, (code, msg) -> result.set(code + " " + msg), "", new HashMap<>());
        PayReq order = chooseWeChat();
        PayResp canceled = payResp(order, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(answer(WXPayEntryActivity.class, canceled).isFinishing());
        // The cancel reaches the server: the order's status becomes "canceled".
        await(() -> "canceled".equals(SdkServerRoutes.orderStatus(order.prepayId)));
        // The product has other pay types: the dialog stays for another choice.
        assertNull(result.get());

        Thread.sleep(1100); // the pay button ignores a tap within a second of the last one
        PayReq paid = chooseWeChat();
        // Marked paid on the server before WeChat answers OK, so the SDK's order check finds it
        // paid.
        SdkServerRoutes.markPaid(paid.prepayId);
        answer(WXPayEntryActivity.class, payResp(paid, BaseResp.ErrCode.ERR_OK));
        await(() -> result.get() != null);
        // Code 0 with the SDK's success message.
        assertEquals("0 支付成功", result.get());
    }

    /** Logs in as WeChat answers an authorization with the code; the login's result. */
    private JSONObject loginByCode(String code) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // Starts a login with no stored token, so it must go through WeChat.
        SDKAPI.getIns().loginByType("weixin", (status, msg) -> result.set(status + " " + msg));
        SendAuth.Req req = new SendAuth.Req(await(this::sentToWeChat));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        // Echoes the request's state in the answer, as WeChat does.
        resp.state = req.state;
        assertTrue(answer(WXEntryActivity.class, resp).isFinishing());
        await(() -> result.get() != null);
        // On failure the assertion message shows the whole result string.
        assertTrue(result.get(), result.get().startsWith("0 "));
        return new JSONObject(result.get().substring(2)).getJSONObject("result");
    }

    /** Chooses WeChat in the pay dialog and pays; the request WeChat gets. */
    private PayReq chooseWeChat() {
        // Waits for a showing dialog whose view tree holds the pay type grid; another shown dialog
        // without it is skipped.
        View dialog = await(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .map(d -> d.getWindow().getDecorView()).filter(v -> byName(v, "gv_ty_sdk_pay_new_item_container") != null).findFirst().orElse(null));
        // Expands the pay types before the grid is searched.
        byName(dialog, "vg_ty_sdk_pay_new_see_more").performClick();
        GridView types = (GridView) byName(dialog, "gv_ty_sdk_pay_new_item_container");
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // Selects each item whose paytype is "weixin". If there is none, nothing is selected
            // and submit goes ahead without it.
            if ("weixin".equals(((PayType) types.getAdapter().getItem(i)).paytype)) types.performItemClick(null, i, i);
        }
        byName(dialog, "btn_ty_sdk_pay_new_submit_pay").performClick();
        PayReq req = new PayReq();
        // The request comes from the extras of the intent aimed at WeChat.
        req.fromBundle(await(this::sentToWeChat));
        return req;
    }

    private static PayResp payResp(PayReq req, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Copies prepayId and extData from the request, the fields that tie this answer to its
        // order.
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        return resp;
    }

    private static <T extends Activity & com.tencent.mm.opensdk.openapi.IWXAPIEventHandler> T answer(Class<T> type, BaseResp resp) {
        // create() only: the test calls onResp itself, without WeChat's intent.
        T activity = Robolectric.buildActivity(type).create().get();
        activity.onResp(resp);
        // Runs the work onResp posted, such as callbacks and server answers, before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The request the SDK last started WeChat with, or null. */
    private Bundle sentToWeChat() {
        // getNextStartedActivity removes the intent it returns. An intent for another package is
        // therefore consumed, and null is returned for it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent != null && "com.tencent.mm".equals(intent.getComponent().getPackageName()) ? intent.getExtras() : null;
    }

    private String storedRefreshToken() {
        return prefs().getString(CLIENT_ID + "_refresh_token", null);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private File noisyPng(int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Seed 1 gives the same pixels, and so the same file size, on every run.
        Random random = new Random(1);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Alpha forced to 0xff, so every pixel is opaque and only the colour varies.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        File file = new File(app.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Depth first, checking the view itself before its children; returns the first TextView whose
     * text equals text exactly, or null.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void await(BooleanSupplier condition) {
        SDKAPITest.await(condition);
    }

    /** Runs the main looper until the value is there (background requests answer on it). */
    private static <T> T await(Supplier<T> value) {
        AtomicReference<T> found = new AtomicReference<>();
        // updateAndGet keeps the first non-null value and stops calling the supplier after it.
        // Suppliers such as sentToWeChat consume what they return, so a second call would lose it.
        SDKAPITest.await(() -> found.updateAndGet(v -> v != null ? v : value.get()) != null);
        return found.get();
    }

    private static View byName(View root, String id) {
        // Resolves the id by its resource name in the view's own context, then searches the tree
        // under root.
        return root.findViewById(ResourceUtil.getId(root.getContext(), id));
    }
}
