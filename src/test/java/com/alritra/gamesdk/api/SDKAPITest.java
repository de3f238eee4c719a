/*
 * Tests that init reaches SDKWrapper and loads the plug-ins the client id names, that requests go
 * to the current server with common params and a User-Agent, and that a plug-in login returns an
 * account or shows a rate-limit dialog. It also holds startSdk and await, which the other test
 * classes call. startSdk repeats the app's lifecycle calls in order: attach, create, light mode,
 * then init with a newly built activity. await polls the condition while running the main looper,
 * because request answers are posted to it.
 */
package com.alritra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.alritra.gamecenter.android.thirdSDK.YinLianSDK;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.model.InitParam;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.SdkServerRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SDKAPITest {
    /**
     * Its list includes "yinlian", the name YinLianSDK registers under, and the init test asserts
     * that this plug-in is loaded.
     */
    private static final String CLIENT_ID = "Android_5.0_yidunloginV2.alipay,yinlian.0-hall20606.official.zaohxf";
    private StandInServer server;
    private Activity activity;

    /** As OfficialApplication and OfficialSdkManager.initSdk start the SDK, against the stand-in. */
    @Before
    public void startSdk() throws Exception {
        server = StandInServer.start();
        activity = startSdk(CLIENT_ID, server.url());
    }

    /** Starts the SDK as the shell does, for the game's activity, which it returns. */
    public static Activity startSdk(String clientId, String serverUrl) {
        // Set before the SDK starts so that requests carry this exact User-Agent, which
        // requestCarriesCommonParamsAndSign asserts.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        Application app = RuntimeEnvironment.getApplication();
        // The application serves as both base context and application, and attach must come before
        // create; YinLianSDK records that order as its first two steps.
        SDKAPI.getIns().onAttachBaseContext(app, app);
        SDKAPI.getIns().onApplicationCreate(app);
        SDKAPI.getIns().lightModeEnable();
        // A plain activity built through setup plays the game's activity that init receives.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKAPI.getIns().init(new InitParam.Builder().withActivity(activity).withAppId(20606)
                .withClientId(clientId).withServerUrl(serverUrl).build());
        return activity;
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void initReachesSdkWrapperAndLoadsTheConfiguredPluginsInTheBuild() {
        // The numeric app id 20606 comes back as the string "20606".
        assertEquals("20606", SDKWrapper.getInstance().getAppId());
        assertEquals(CLIENT_ID, SDKWrapper.getInstance().getClientId());
        assertEquals(server.url(), SDKWrapper.getInstance().getServer());
        // Exactly one YinLianSDK instance is among the loaded SDKs.
        assertEquals(1, ThirdSDKManager.getIns().getSDKs().stream().filter(s -> s instanceof YinLianSDK).count());
        // Only the first three entries are checked, since the static steps list is not cleared
        // here.
        assertEquals("[attach, create, activity]", YinLianSDK.steps.subList(0, 3).toString());
        // The plug-in registers "yinlian" in onApplicationCreate, which makes it a login type.
        assertTrue(SDKAPI.getIns().getRegistLoginTypes().contains("yinlian"));
    }

    @Test
    public void updateServerChangesWhereTheNextRequestGoes() throws Exception {
        // The second server is closed when the block ends.
        try (StandInServer other = StandInServer.start()) {
            SDKAPI.getIns().updateServer(other.url());
            AtomicReference<JSONObject> answer = new AtomicReference<>();
            SDKAPI.getIns().checkUserIsBindMobile("13800000000", (status, json, info) -> answer.set(json), activity);
            await(() -> answer.get() != null);
            // The request reaches the new server exactly once and the first server not at all.
            assertEquals(1, other.received().stream().filter(r -> r.path.endsWith("/checkMobileBind")).count());
            assertTrue(server.received().stream().noneMatch(r -> r.path.endsWith("/checkMobileBind")));
        }
    }

    @Test
    public void requestCarriesCommonParamsAndSign() {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        SDKAPI.getIns().checkUserIsBindMobile("13800000001", (status, json, info) -> answer.set(json), activity);
        await(() -> answer.get() != null);
        // optInt falls back to -1, so a missing code fails the check rather than reading as 0.
        assertEquals(0, answer.get().optInt("code", -1));
        StandInServer.Request request = server.received().stream().filter(r -> r.path.endsWith("/checkMobileBind")).findFirst().get();
        assertEquals("20606", request.param("appId"));
        assertEquals(CLIENT_ID, request.param("clientId"));
        // Only the presence of uuid_v4 and code is checked, not their values.
        assertNotNull(request.param("uuid_v4"));
        assertNotNull(request.param("code"));
        assertEquals("Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)", request.header("User-Agent"));
    }

    @Test
    public void rateLimitedLoginShowsGatewayWarningDialog() {
        // The server refuses the next processSnsId call with its rate limit, once only.
        SdkServerRoutes.limitOnce("open/v3/user/processSnsId");
        AtomicReference<String> result = new AtomicReference<>();
        SDKAPI.getIns().loginByType("yinlian", (code, msg) -> result.set(code + ""));
        await(() -> result.get() != null);
        // Extra looper time for the dialog, which appears only after the callback has already run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("操作太频繁，请稍后再试", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void processSnsIdLogsANewSnsIdIn() throws Exception {
        // A unique sns id via nanoTime, so the server sees an account it has not met and answers
        // isNew true.
        YinLianSDK.snsId = "yinlian:" + System.nanoTime();
        AtomicReference<String> result = new AtomicReference<>();
        SDKAPI.getIns().loginByType("yinlian", (code, msg) -> result.set(code + " " + msg));
        await(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("0 "));
        // The message follows "0 ", so substring(2) leaves just the JSON.
        JSONObject login = new JSONObject(result.get().substring(2)).getJSONObject("result");
        assertTrue(login.getBoolean("isNew"));
        // A successful login stores the user id and token in SDKWrapper.
        assertEquals(login.getString("userId"), SDKWrapper.getInstance().getUid());
        assertEquals(login.getString("token"), SDKWrapper.getInstance().getToken());
    }

    /** Runs the main looper until the condition holds (background requests answer on it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle() runs only tasks already due and does not move the clock, so posts delayed
            // into the future wait until it moves.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
