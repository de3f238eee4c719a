/*
 * Each test starts a server through StandInServer and the SDK through SDKAPITest.startSdk with
 * CLIENT_ID, and clears the saved local login records. It then drives CodeAuthLoginActivity with
 * Robolectric, finding views by resource-id name, typing into them and clicking them. The login
 * answer arrives in the shared result reference as "code message" text; loggedIn waits for it and
 * requires code 0. Background network work is waited on by await, which runs the main looper
 * between 10 ms sleeps for up to ten seconds. Teardown leaves any open screen, removes an inserted
 * SIM number, logs out and closes the server.
 */
package com.alritra.gamecenter.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.LastLoginTipUiHelper;
import com.alritra.gamecenter.android.third.dialog.TyYDBaseDialog;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKAPITest;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginScreensTest;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.netease.nis.quicklogin.QuickLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.Observable;
import standin.SdkServerRoutes;
import standin.StandInServer;

/** The page's login ("yidunlogin"): each job driven through CodeAuthLoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CodeAuthLoginActivityTest {
    /**
     * The client id the SDK starts with; the login-ways test expects its way to open
     * CodeAuthLoginActivity.
     */
    private static final String CLIENT_ID = "Android_5.0_yidunloginV2.alipay,yinlian.0-hall20606.official.zaohxf";
    private StandInServer server;
    private Activity game;
    private ActivityController<CodeAuthLoginActivity> screen;
    /**
     * Holds the login callback's answer as "code message". Null means no answer yet, so helpers
     * reset it before a login and loggedIn waits for it to be set.
     */
    private final AtomicReference<String> result = new AtomicReference<>();

    @Before
    public void startSdk() throws Exception {
        server = StandInServer.start();
        game = SDKAPITest.startSdk(CLIENT_ID, server.url());
        // Wipes saved local login records so accounts from earlier tests do not show up in the
        // saved-accounts list.
        command("{\"action\":\"clear_sdk_local_login_records\"}");
        idle();
    }

    @After
    public void stop() {
        if (screen != null && !screen.get().isDestroyed()) {
            // A screen that is still open is left through its close button, which sends the cancel
            // answer, before the controller destroys it.
            if (!screen.get().isFinishing()) click(screen.get(), "iv_ty_sdk_login_close");
            screen.pause().stop().destroy();
        }
        // Removes any SIM number a test inserted, so the next test starts without one.
        QuickLogin.insertSim(null);
        SDKAPI.getIns().logout();
        idle();
        server.close();
    }

    @Test
    public void phoneCodeLogin() throws Exception {
        JSONObject account = codeLogin(openScreen(), "13800001111");
        // The SDK's current uid must be the account the login returned.
        assertEquals(account.getString("userId"), SDKWrapper.getInstance().getUid());
        assertEquals("13800001111", account.getString("mobile"));
    }

    @Test
    public void theLoginWaysScreenOpensItForTheClientIdsWay() throws Exception {
        SDKAPI.getIns().login((code, msg) -> result.set(code + " " + msg));
        idle();
        // The ways screen is built from the intent the game started; the view named protocol is
        // clicked before way_1 is picked.
        AlriTraPreLoginAct ways = Robolectric.buildActivity(AlriTraPreLoginAct.class, shadowOf(game).getNextStartedActivity()).setup().get();
        LoginScreensTest.click(ways, "protocol");
        LoginScreensTest.click(ways.findViewById("way_1"));
        Intent next = shadowOf(game).getNextStartedActivity();
        // The message shows the login answer, so a failure tells what the SDK reported.
        assertEquals(String.valueOf(result.get()), CodeAuthLoginActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(CodeAuthLoginActivity.class, next).setup();
        assertEquals("13800001212", codeLogin(screen.get(), "13800001212").getString("mobile"));
    }

    @Test
    public void phoneAndPasswordLogin() throws Exception {
        // The account exists on the server, with password abc123, before the screen opens.
        String userId = register("13800002222", "abc123");
        // Turns on both the SMS-code and the phone-password ways so that a phone_pwd icon is
        // offered in the others row.
        command("{\"action\":\"yd_config_login_way\",\"flag\":\"sms_code,phone_pwd\"}");
        CodeAuthLoginActivity page = openScreen();
        clickWay(page, "ll_ty_sdk_login_others", "phone_pwd");
        assertEquals(View.VISIBLE, view(page, "vg_ty_sdk_login_input_phone_pwd_layout").getVisibility());
        type(page, "et_ty_sdk_login_phone_pwd_phone_input", "13800002222");
        type(page, "et_ty_sdk_login_phone_pwd_pwd_input", "abc123");
        click(page, "btn_ty_sdk_login_pwd_login");
        // A TyYDBaseDialog must be confirmed before the login goes on.
        confirmDialog();
        assertEquals(userId, loggedIn().getString("userId"));
    }

    @Test
    public void forgotPasswordResetsThenLogsIn() throws Exception {
        String userId = register("13800003333", null);
        command("{\"action\":\"yd_config_login_way\",\"flag\":\"sms_code,phone_pwd\"}");
        CodeAuthLoginActivity page = openScreen();
        clickWay(page, "ll_ty_sdk_login_others", "phone_pwd");
        click(page, "tv_ty_sdk_login_input_phone_pwd_forget");
        type(page, "et_ty_sdk_login_forget_phone_pwd_phone_input", "13800003333");
        type(page, "et_ty_sdk_login_forget_phone_pwd_pwd_input", "abcdef");
        click(page, "tv_ty_sdk_login_forget_phone_pwd_code_get");
        confirmDialog();
        // abcdef has no digit, so the reset is refused with the message that the new password
        // needs letters and digits and 6-20 characters.
        assertEquals("新密码必须包含字母和数字，6-20字符", ShadowToast.getTextOfLatestToast());
        type(page, "et_ty_sdk_login_forget_phone_pwd_pwd_input", "abc456");
        // Waits one second so that the second tap on the same button counts.
        later();
        click(page, "tv_ty_sdk_login_forget_phone_pwd_code_get");
        await(() -> SdkServerRoutes.lastCode("13800003333") != null);
        type(page, "et_ty_sdk_login_forget_phone_pwd_code_input", SdkServerRoutes.lastCode("13800003333"));
        click(page, "btn_ty_sdk_login_forget_pwd_login");
        assertEquals(userId, loggedIn().getString("userId"));
        AtomicReference<TokenResult> newPassword = new AtomicReference<>();
        // A plain password login with abc456 that returns code 0 shows the reset changed the
        // password.
        LoginNetMsgCenter.getInstance().v5LoginNormal(null, loginClick("13800003333", null, "abc456"), null).subscribe(newPassword::set);
        await(() -> newPassword.get() != null);
        assertEquals(0, newPassword.get().getCode());
    }

    @Test
    public void savedAccountLogsInByTokenWithoutAScreen() throws Exception {
        String userId = codeLogin(openScreen(), "13800004444").getString("userId");
        result.set(null);
        SDKAPI.getIns().loginByType("yidunlogin", (code, msg) -> result.set(code + " " + msg));
        assertEquals(userId, loggedIn().getString("userId"));
        // The saved account logs in by token, and no activity is started.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void savedAccountsNewestFirstDeleteOneChooseOne() throws Exception {
        String first = codeLogin(openScreen(), "13800005555").getString("userId");
        SDKAPI.getIns().logout();
        codeLogin(openScreen(), "13800006666");
        SDKAPI.getIns().logout();
        codeLogin(openScreen(), "13800007777");
        SDKAPI.getIns().logout();

        CodeAuthLoginActivity page = openScreen();
        // The newest account, 7777, comes preselected and masked as 138****7777.
        assertEquals("138****7777", nick(view(page, "infoView_ty_sdk_user_list_selected")));
        click(page, "infoView_ty_sdk_user_list_selected");
        ListView list = (ListView) view(page, "lv_ty_sdk_user_list_data");
        assertEquals("[138****7777, 138****6666, 138****5555]", rows(list));
        click(page, "ll_ty_sdk_user_list_del_account");
        // Row 1 of the newest-first list is 6666; its delete icon, followed by the confirmed
        // dialog, removes it.
        list.getChildAt(1).findViewById(id(page, "iv_ty_sdk_user_info_del_icon")).performClick();
        confirmDialog();
        assertEquals("[138****7777, 138****5555]", rows(list));
        click(page, "ll_ty_sdk_user_list_del_done");
        // After delete mode ends, row 1 is 5555, which is chosen and then logged in as the first
        // account.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("138****5555", nick(view(page, "infoView_ty_sdk_user_list_selected")));
        click(page, "tv_ty_sdk_user_list_login_button");
        assertEquals(first, loggedIn().getString("userId"));
    }

    @Test
    public void savedAccountWhoseSessionEndedGoesToThePhonePageWithItsNumber() throws Exception {
        codeLogin(openScreen(), "13800005656");
        SDKAPI.getIns().logout();
        // A new server replaces the one that issued the saved session, so the saved account's
        // login falls back to the phone-code layout.
        server.close();
        server = StandInServer.start();
        SDKAPI.getIns().updateServer(server.url());
        CodeAuthLoginActivity page = openScreen();
        click(page, "tv_ty_sdk_user_list_login_button");
        await(() -> view(page, "vg_ty_sdk_login_input_phone_layout").getVisibility() == View.VISIBLE);
        click(page, "tv_ty_sdk_login_input_phone_code_get");
        confirmDialog();
        // No number was typed, so a code sent to 13800005656 shows the phone page was filled in
        // with the saved account's number.
        await(() -> SdkServerRoutes.lastCode("13800005656") != null);
    }

    @Test
    public void iconRowHandsWeChatOnToItsLoginPlugin() throws Exception {
        AtomicReference<LoginEventData.Login> handed = new AtomicReference<>();
        // A login plugin registered under weixin that keeps what it is handed and answers with an
        // SNS login for openid wx:openid-1.
        LoginSDKs.get().regist("weixin", new SDKLogin() {
            @Override
            public void login(LoginEventData.Login login) {
                handed.set(login);
                SDKSnsLogin.getIns().snsLogin("wx:openid-1", "wx-token", new Bundle(), null, login);
            }

            @Override
            public void switchLogin(LoginEventData.Login login) {
            }
        });
        CodeAuthLoginActivity page = openScreen();
        clickWay(page, "ll_ty_sdk_login_others", "weixin");
        confirmDialog();
        JSONObject account = loggedIn();
        // The handed login names yidunlogin as its internal channel, and the SNS request to
        // processSnsId carries weixin as the channel type.
        assertEquals("yidunlogin", handed.get().internalChannelName);
        assertTrue(handed.get() instanceof LoginEventData.SDKDirectlyLogin);
        assertEquals("weixin", server.received().stream().filter(r -> r.path.endsWith("/processSnsId"))
                .findFirst().get().param("sdk_c_login_channel_type"));
        // The SNS login created a new account.
        assertTrue(account.getBoolean("isNew"));
    }

    @Test
    public void lastLoginWayOfThisDeviceIsMarked() throws Exception {
        // The fingerprint plug-in adds sdk_yidun_device_id to the common parameters of the
        // requests.
        ExtendSDKs.get().regist("yidunzhiwen", new FingerprintPlugin());
        codeLogin(openScreen(), "13800008888");
        // Local records are cleared so the mark can only come from the server's
        // getDevLastLoginType answer, which onActCreate asks for.
        command("{\"action\":\"clear_sdk_local_login_records\"}");
        SDKAPI.getIns().logout();
        ThirdSDKManager.getIns().onActCreate(game);
        await(() -> server.received().stream().anyMatch(r -> r.path.endsWith("/getDevLastLoginType")));
        idle();
        CodeAuthLoginActivity page = openScreen();
        // Runs the main-thread work due within 100 ms so that the tip is in place before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The tip LastLoginTipUiHelper puts on the login button of the way last used here (SMS code).
        assertNotNull(view(page, "btn_ty_sdk_login_next_step").getTag(0x6F010002));
    }

    @Test
    public void onePassWithTheCarrierAnswering() throws Exception {
        // With a SIM number inserted, the one-pass login gets an answer; a TyYDBaseDialog is shown
        // first and is confirmed.
        QuickLogin.insertSim("13800009999");
        SDKAPI.getIns().loginByType("yidunlogin", (code, msg) -> result.set(code + " " + msg));
        await(() -> ShadowDialog.getLatestDialog() instanceof TyYDBaseDialog);
        confirmDialog();
        JSONObject account = loggedIn();
        assertEquals(account.getString("userId"), SDKWrapper.getInstance().getUid());
        assertTrue(server.received().stream().anyMatch(r -> r.path.endsWith("/processSnsId")));
        // The one-pass login ends without starting the code screen.
        assertNull(shadowOf(game).getNextStartedActivity());
        result.set(null);
        SDKAPI.getIns().logout();
        QuickLogin.insertSim(null);
        CodeAuthLoginActivity page = openScreen();
        // The one-pass account is saved and comes preselected on the next screen.
        assertEquals("138****9999", nick(view(page, "infoView_ty_sdk_user_list_selected")));
    }

    @Test
    public void phoneNumberAndCodeChecksThenWrongCodeNetworkAndCancel() {
        CodeAuthLoginActivity page = openScreen();
        click(page, "tv_ty_sdk_login_input_phone_check_box");
        View login = view(page, "btn_ty_sdk_login_next_step");
        type(page, "et_ty_sdk_login_phone_input", "23800001111");
        type(page, "et_ty_sdk_login_phone_code_input", "12345");
        // The button follows the code length alone: 5 digits leave it off and 6 turn it on, even
        // with a phone number that starts with 2.
        assertFalse(login.isEnabled());
        type(page, "et_ty_sdk_login_phone_code_input", "123456");
        assertTrue(login.isEnabled());
        click(page, "tv_ty_sdk_login_input_phone_code_get");
        // Asking for a code with that number is refused with the toast asking for a correct phone
        // number.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        click(page, "btn_ty_sdk_login_next_step");
        // A login tap with the bad number sends no request whose path contains /user/.
        assertTrue(server.received().stream().noneMatch(r -> r.path.contains("/user/")));
        type(page, "et_ty_sdk_login_phone_input", "13800001212");
        later();
        click(page, "btn_ty_sdk_login_next_step");
        // With a valid number, the same code 123456 is answered with the wrong-code toast.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        server.close();
        later();
        click(page, "btn_ty_sdk_login_next_step");
        // With the server closed, the tap ends in the network-error toast and the page stays open.
        await(() -> ShadowToast.showedToast(ThirdSDKManager.getString("ty_sdk_net_error_2")));
        assertFalse(page.isFinishing());
        click(page, "iv_ty_sdk_login_close");
        screen.pause().stop().destroy();
        // Closing the page answers the login with code 5 and the login-cancelled message.
        assertEquals("5 登录取消", result.get());
    }

    @Test
    public void codeButtonCountsDownSixtySeconds() {
        CodeAuthLoginActivity page = openScreen();
        type(page, "et_ty_sdk_login_phone_input", "13800001313");
        click(page, "tv_ty_sdk_login_input_phone_code_get");
        confirmDialog();
        TextView get = (TextView) view(page, "tv_ty_sdk_login_input_phone_code_get");
        await(() -> !get.isEnabled());
        // The countdown starts at 60s; 51 s later it reads 60 - 51 = 9, shown as 09s, and the
        // button takes no click.
        assertEquals("60s", get.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("09s", get.getText().toString());
        assertFalse(get.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // At 61 s the countdown is over: the label offers to resend and the button is enabled
        // again.
        assertEquals("重新发送", get.getText().toString());
        assertTrue(get.isEnabled());
    }

    /** Opens the login screen from the page's login as the shell does. */
    private CodeAuthLoginActivity openScreen() {
        result.set(null);
        SDKAPI.getIns().loginByType("yidunlogin", (code, msg) -> result.set(code + " " + msg));
        Intent[] next = new Intent[1];
        // The intent is kept in a one-element array because the lambda cannot assign to a local
        // variable.
        await(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(CodeAuthLoginActivity.class.getName(), next[0].getComponent().getClassName());
        screen = Robolectric.buildActivity(CodeAuthLoginActivity.class, next[0]).setup();
        idle();
        return screen.get();
    }

    /** Asks for a code on the phone-code page, types it and logs in: the account the page's login got. */
    private JSONObject codeLogin(CodeAuthLoginActivity page, String phone) throws Exception {
        // When saved accounts are listed, the other-login button switches to the phone-code
        // layout.
        if (view(page, "vg_ty_sdk_login_input_phone_layout").getVisibility() != View.VISIBLE) {
            click(page, "tv_ty_sdk_user_list_other_login_button");
        }
        type(page, "et_ty_sdk_login_phone_input", phone);
        click(page, "tv_ty_sdk_login_input_phone_code_get");
        // The TyYDBaseDialog is confirmed only when one is showing after the code request.
        if (ShadowDialog.getLatestDialog() instanceof TyYDBaseDialog && ShadowDialog.getLatestDialog().isShowing()) {
            confirmDialog();
        }
        // Waits until the server holds a code for this phone, then types that code.
        await(() -> SdkServerRoutes.lastCode(phone) != null);
        type(page, "et_ty_sdk_login_phone_code_input", SdkServerRoutes.lastCode(phone));
        click(page, "btn_ty_sdk_login_next_step");
        JSONObject account = loggedIn();
        // A successful login finishes the page; destroying its controller lets the next openScreen
        // build a fresh one.
        assertTrue(page.isFinishing());
        screen.pause().stop().destroy();
        return account;
    }

    private JSONObject loggedIn() throws Exception {
        await(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("0 "));
        // Drops the leading "0 " and returns the result object of the JSON message that follows.
        return new JSONObject(result.get().substring(2)).getJSONObject("result");
    }

    /** An account of the stand-in server with this phone (and password), made through the SDK's requests. */
    private String register(String phone, String password) throws Exception {
        // Registration asks for a code of type register; checking that code gives a token, and
        // loginByToken then returns the userId.
        call(LoginNetMsgCenter.getInstance().requestVerifyCode(null, loginClick(phone, "register", null)));
        JSONObject login = call(LoginNetMsgCenter.getInstance().checkSmsVerifyCode(null, loginClick(phone, null, null)));
        if (password != null) {
            // With a password, a set_password code is requested and then used to set the password.
            call(LoginNetMsgCenter.getInstance().requestVerifyCode(null, loginClick(phone, "set_password", null)));
            call(LoginNetMsgCenter.getInstance().setPwdByVerifyCode(null, loginClick(phone, null, password), null));
        }
        return call(LoginNetMsgCenter.getInstance().loginByToken(login.getString("token"), null)).getString("userId");
    }

    private static ViewEventData.LoginClick loginClick(String phone, String type, String password) {
        ViewEventData.LoginClick click = new ViewEventData.LoginClick();
        click.account = phone;
        click.typeVerifyCode = type;
        click.password = password;
        // Each request carries the last code the server sent to this phone, or null before any was
        // sent.
        click.smsCode = SdkServerRoutes.lastCode(phone);
        return click;
    }

    private static JSONObject call(Observable<JSONObject> request) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // An error becomes an empty object so that await ends and the check below fails with code
        // -1 instead of timing out.
        request.subscribe(answer::set, e -> answer.set(new JSONObject()));
        await(() -> answer.get() != null);
        JSONObject result = answer.get().optJSONObject("result");
        assertEquals(0, result == null ? -1 : result.optInt("code", -1));
        return result;
    }

    private static void command(String json) {
        SDKAPI.getIns().thirdExtend(json, null);
    }

    private static void clickWay(Activity page, String row, String way) {
        ViewGroup icons = (ViewGroup) view(page, row);
        for (int i = 0; i < icons.getChildCount(); i++) {
            // Ways are matched by the tag LastLoginTipUiHelper reads from each icon; no match
            // fails the test.
            if (way.equals(LastLoginTipUiHelper.getLoginWayTag(icons.getChildAt(i)))) {
                icons.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + way + " in " + row);
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof TyYDBaseDialog && dialog.isShowing());
        dialog.findViewById(id(dialog.getContext(), "btn_ty_sdk_privacy_confirm_ok")).performClick();
        idle();
    }

    private static String nick(View userInfo) {
        return ((TextView) userInfo.findViewById(id(userInfo.getContext(), "tv_ty_sdk_user_info_nick_name"))).getText().toString();
    }

    private static String rows(ListView list) {
        // Makes Robolectric create the list rows so they can be read as children.
        shadowOf(list).populateItems();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(names.length() == 0 ? "" : ", ").append(nick(list.getChildAt(i)));
        }
        return "[" + names + "]";
    }

    private static View view(Activity page, String name) {
        return page.findViewById(id(page, name));
    }

    private static int id(android.content.Context context, String name) {
        // Looks the id up by resource name; an unknown name gives 0, and the lookup then finds no
        // view.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static void type(Activity page, String field, String text) {
        ((TextView) view(page, field)).setText(text);
        idle();
    }

    private static void click(Activity page, String name) {
        // performClick returns false when the view has no click listener; the assertion then names
        // the view.
        assertTrue(name, view(page, name).performClick());
        idle();
    }

    /** A tap on the same button counts again only after a while (OnMultiClickListener). */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) {
        // A wall-clock deadline of 10 s; each round runs the main looper and then sleeps 10 ms so
        // background threads can answer.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device fingerprint plug-in's part (YiDunZhiWen): this device's id, as a common parameter of the requests. */
    private static class FingerprintPlugin implements SDKExtend, SDKExtend.YiDunZhiWenAble {
        FingerprintPlugin() {
            // The constructor adds the device id to the SDK's common parameters, so requests made
            // after registration carry it.
            SDKWrapper.getInstance().addCommonParams("sdk_yidun_device_id", "fp-device-1");
        }

        @Override
        public void command(LoginEventData.Login login) {
        }

        @Override
        public void getYiDunZhiWenInfo(SDKCallBack.FingerPointInfo callback) {
            // Answers with code 0 and the same id as JSON.
            callback.onFingerPointInfo(0, "{\"sdk_yidun_device_id\":\"fp-device-1\"}", "");
        }
    }
}
