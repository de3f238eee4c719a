/*
 * Drives the SDK's own account screens as a user would, by finding views by name, typing and
 * tapping. Each flow starts with an SDKAPI call; next() takes the intent the application recorded
 * and builds that screen from it, and type and click act on its views. loggedIn waits for the
 * login callback and returns the account; it clears result, so every later login is awaited fresh.
 * The SMS codes to type are read from SdkServerRoutes.lastCode, and @Before returns the SDK to a
 * logged-out state with no screen open before each test.
 */
package com.alritra.gamesdk.login;

import static com.alritra.gamesdk.api.SDKAPITest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritra.gamesdk.activity.ActivityStack;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKAPITest;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraLogoutAct;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraRegistAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.SdkServerRoutes;
import standin.StandInServer;

/** The SDK's own account screens, driven as a user would, against the stand-in SDK server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private static final String CLIENT_ID = "Android_5.0_tyAccount,yinlian.alipay.0-hall20606.official.zaohxf";
    private StandInServer server;
    /**
     * Holds the "code msg" of the latest login callback; it is null until that callback fires, and
     * loggedIn clears it.
     */
    private final AtomicReference<String> result = new AtomicReference<>();

    @Before
    public void startSdk() throws Exception {
        server = StandInServer.start();
        SDKAPITest.startSdk(CLIENT_ID, server.url());
        // A fresh start of the game in the SDK's own mode: no one logged in, no SDK screen open,
        // this client id's ways (light mode, the shell's, is set where a test needs it).
        SDKWrapper.getInstance().setLightMode(false);
        SDKAPI.getIns().logout();
        ActivityStack.getInstance().finishAll();
        // Clears the login config left by earlier use, so the config of this client id applies.
        SDKWrapper.getInstance().setLoginConfig(null);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void smsLoginFromTheLoginWaysRefusesAWrongCodeAndTakesTheIssuedOne() throws Exception {
        SDKAPI.getIns().login(this::done);
        AlriTraPreLoginAct ways = next(AlriTraPreLoginAct.class);
        TextView own = (TextView) ways.findViewById("way_1");
        assertEquals("手机登录", own.getText().toString());
        // A tap before the user agreement is accepted only raises a toast.
        click(own);
        assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        click(ways, "protocol");
        click(own);
        AlriTraLoginAct login = next(AlriTraLoginAct.class);
        type(login, "account", "13800000001");
        click(login, "get_sms_code");
        await(() -> SdkServerRoutes.lastCode("13800000001") != null);
        // Types a code that surely differs from the one issued: 111111 if the issued code is
        // 000000, otherwise 000000.
        type(login, "sms_code", "000000".equals(SdkServerRoutes.lastCode("13800000001")) ? "111111" : "000000");
        click(login, "submit");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the game untold.
        assertNull(result.get());
        type(login, "sms_code", SdkServerRoutes.lastCode("13800000001"));
        click(login, "submit");
        JSONObject account = loggedIn();
        assertEquals("13800000001", account.getString("mobile"));
        assertEquals(SDKWrapper.getInstance().getUid(), account.getString("userId"));
        assertEquals(SDKWrapper.getInstance().getToken(), account.getString("token"));
        // A successful login finishes both the ways screen and the login screen.
        assertTrue(ways.isFinishing() && login.isFinishing());
    }

    @Test
    public void backOnTheLastScreenCancelsTheLogin() {
        SDKAPI.getIns().login(this::done);
        next(AlriTraPreLoginAct.class).onBackPressed();
        await(() -> result.get() != null);
        // Back on the first login screen calls back code 5.
        assertEquals("5 登录取消", result.get());
    }

    @Test
    public void registerThenLoginWithTheStoredToken() throws Exception {
        // The own login type opens the SMS login screen directly, with no ways screen first.
        SDKAPI.getIns().loginByType(LoginManager.OWN_LOGIN_TYPE, this::done);
        AlriTraLoginAct login = next(AlriTraLoginAct.class);
        click(login, "pwd_login");
        click(next(AlriTraPwdLoginAct.class), "regist");
        AlriTraRegistAct regist = next(AlriTraRegistAct.class);
        // Registering with a code also logs the new user in.
        String userId = withCode(regist, "13800000002").getString("userId");
        assertEquals(userId, SDKWrapper.getInstance().getUid());

        SDKAPI.getIns().logout();
        SDKAPI.getIns().lightModeEnable();
        SDKAPI.getIns().loginByType(LoginManager.OWN_LOGIN_TYPE, this::done);
        // With light mode on and a token stored, the login ends without any screen, since no
        // next() comes before loggedIn.
        assertEquals(userId, loggedIn().getString("userId"));
    }

    @Test
    public void resetPasswordThenPasswordLogin() throws Exception {
        String userId = smsLogin("13800000003").getString("userId");
        SDKAPI.getIns().logout(true);
        SDKAPI.getIns().loginByType(LoginManager.OWN_LOGIN_TYPE, this::done);
        click(next(AlriTraLoginAct.class), "pwd_login");
        AlriTraPwdLoginAct pwdLogin = next(AlriTraPwdLoginAct.class);
        click(pwdLogin, "forgot_pwd");
        AlriTraResetPwdAct reset = next(AlriTraResetPwdAct.class);
        type(reset, "password", "abc123");
        // Resetting the password also logs in, as the same user.
        assertEquals(userId, withCode(reset, "13800000003").getString("userId"));

        SDKAPI.getIns().logout(true);
        SDKAPI.getIns().loginByType(LoginManager.OWN_LOGIN_TYPE, this::done);
        click(next(AlriTraLoginAct.class), "pwd_login");
        pwdLogin = next(AlriTraPwdLoginAct.class);
        type(pwdLogin, "account", "13800000003");
        // A wrong password is tried first and must fail before the right one is used.
        type(pwdLogin, "password", "abc124");
        click(pwdLogin, "submit");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(pwdLogin, "password", "abc123");
        click(pwdLogin, "submit");
        assertEquals(userId, loggedIn().getString("userId"));
    }

    @Test
    public void switchingToAStoredAccountLogsItInByItsToken() throws Exception {
        String first = smsLogin("13800000004").getString("userId");
        // Two phones give two different users, and the second one is current.
        assertFalse(first.equals(smsLogin("13800000005").getString("userId")));
        SDKAPI.getIns().showLocalAccount(this::done);
        AlriTraSwitchAccount switcher = next(AlriTraSwitchAccount.class);
        ListView list = (ListView) switcher.findViewById("account_list");
        // populateItems makes the ListView create its item views so they can be counted and read.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // The current account comes first, with its phone masked and marked as current.
        assertEquals("138****0005 （当前）", ((TextView) list.getChildAt(0)).getText().toString());
        // Position 1 is the other stored account, and tapping it logs that one in by its token.
        assertTrue(shadowOf(list).performItemClick(1));
        assertEquals(first, loggedIn().getString("userId"));
        assertEquals(first, SDKWrapper.getInstance().getUid());
    }

    @Test
    public void logoutFromTheSwitchOfTheOnlyAccount() throws Exception {
        JSONObject account = smsLogin("13800000006");
        // With only one stored account, the switch call opens the logout screen.
        SDKAPI.getIns().switchAccount(this::done);
        AlriTraLogoutAct logout = next(AlriTraLogoutAct.class);
        assertEquals("当前账号：138****0006（ID " + account.getString("userId") + "）",
                ((TextView) logout.findViewById("tip")).getText().toString());
        click(logout, "logout");
        assertTrue(logout.isFinishing());
        // A null or an empty uid both count as logged out.
        assertTrue(SDKWrapper.getInstance().getUid() == null || SDKWrapper.getInstance().getUid().isEmpty());
        assertNull(LoginManager.getInstance().getLoginResult());
    }

    @Test
    public void bindMobileGivesTheSnsAccountThePhone() throws Exception {
        SDKAPI.getIns().loginByType("yinlian", this::done);
        JSONObject sns = loggedIn();
        // An account made through the plug-in has an empty mobile until it is bound.
        assertEquals("", sns.getString("mobile"));
        SDKAPI.getIns().bindAccountByMobile(this::done);
        AlriTraBindMobAct bind = next(AlriTraBindMobAct.class);
        assertEquals("请为账号绑定手机，ID：" + sns.getString("userId"),
                ((TextView) bind.findViewById("tip_text")).getText().toString());
        JSONObject bound = withCode(bind, "13800000007");
        // Binding keeps the same user id and adds the phone.
        assertEquals(sns.getString("userId"), bound.getString("userId"));
        assertEquals("13800000007", bound.getString("mobile"));
    }

    @Test
    public void theScreensApplyThePhoneAndPasswordRules() {
        SDKAPI.getIns().loginByType(LoginManager.OWN_LOGIN_TYPE, this::done);
        AlriTraLoginAct login = next(AlriTraLoginAct.class);
        // Ten digits are too few: the field is marked selected and asking for a code raises a
        // toast.
        type(login, "account", "1380000000");
        assertTrue(login.findViewById("account").isSelected());
        click(login, "get_sms_code");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, "account", "13800000008");
        assertFalse(login.findViewById("account").isSelected());

        click(login, "pwd_login");
        AlriTraPwdLoginAct pwdLogin = next(AlriTraPwdLoginAct.class);
        type(pwdLogin, "account", "13800000008");
        // Five characters are below the 6 to 16 length rule.
        type(pwdLogin, "password", "abc12");
        click(pwdLogin, "submit");
        assertEquals("请输入6到16位密码", ShadowToast.getTextOfLatestToast());
        type(pwdLogin, "password", "abcdef");
        assertFalse(pwdLogin.findViewById("password").isSelected());

        click(pwdLogin, "forgot_pwd");
        AlriTraResetPwdAct reset = next(AlriTraResetPwdAct.class);
        type(reset, "account", "13800000008");
        // The reset screen refuses abcdef, letters only, even though the password screen cleared
        // its mark for the same text.
        type(reset, "password", "abcdef");
        type(reset, "sms_code", "123456");
        click(reset, "submit");
        assertEquals("密码为6到16位字母和数字", ShadowToast.getTextOfLatestToast());
        // None of the refused inputs led to a code or password request reaching the server.
        assertTrue(server.received().stream().noneMatch(r -> r.path.endsWith("VerifyCode") || r.path.contains("Password")));
    }

    // ---- helpers: what the user does, and what the game is told ----

    private void done(int code, String msg) {
        result.set(code + " " + msg);
    }

    /** Logs the phone in on the SMS code screen. */
    private JSONObject smsLogin(String phone) throws Exception {
        SDKAPI.getIns().loginByType(LoginManager.OWN_LOGIN_TYPE, this::done);
        return withCode(next(AlriTraLoginAct.class), phone);
    }

    /** Types the phone, asks for a code, types the one the stand-in sent, submits. */
    private JSONObject withCode(AlriTraBaseActivity screen, String phone) throws Exception {
        // The phone is typed only when the field is enabled; otherwise the screen uses the value
        // it already holds.
        if (screen.findViewById("account").isEnabled()) type(screen, "account", phone);
        click(screen, "get_sms_code");
        await(() -> SdkServerRoutes.lastCode(phone) != null);
        type(screen, "sms_code", SdkServerRoutes.lastCode(phone));
        click(screen, "submit");
        return loggedIn();
    }

    /** The account of the login callback's answer (code 0). */
    private JSONObject loggedIn() throws Exception {
        await(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("0 "));
        JSONObject account = new JSONObject(result.get().substring(2)).getJSONObject("result");
        // Cleared so that the next loggedIn waits for a new answer.
        result.set(null);
        return account;
    }

    /** The screen the SDK opened last. */
    private static <T extends Activity> T next(Class<T> screen) {
        // Runs pending main-looper work so that the screen start the SDK posted is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent so the screen gets the extras the SDK set.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void type(AlriTraBaseActivity screen, String field, String text) {
        EditText edit = (EditText) screen.findViewById(field);
        // Refuses to type into a field that is hidden or disabled, so the test acts only as a user
        // could.
        assertTrue(field, edit.isShown() && edit.isEnabled());
        edit.setText(text);
    }

    public static void click(AlriTraBaseActivity screen, String id) {
        click(screen.findViewById(id));
    }

    /** A tap on a shown view, then time enough for the screens' double-tap guard. */
    public static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
