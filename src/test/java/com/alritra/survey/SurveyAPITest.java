/*
 * Tests SurveyAPI against a local server serving both its HTTP and analytics paths. Setup takes
 * the order the shell uses: two onApplicationCreate calls, init with a SurveyConfig, then an info
 * listener and a user, and it waits until the unverified info for that user arrives. survey and
 * reSurvey answer through Answers into the results list in arrival order, so tests index that list
 * by call count. The SDK answers on the main thread, so this await idles the main looper on each
 * round; log and find search the analytics posts by event name and error code.
 */
package com.alritra.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alritra.survey.bean.ReSurveyBean;
import com.alritra.survey.bean.SurveyBean;
import com.alritra.survey.bean.SurveyConfig;
import com.alritra.survey.bean.UserInfoBean;
import com.calrivik.log.manager.GASDKManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyAPITest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SurveyAPI api = SurveyAPI.getInstance();
    /**
     * Each survey info string passed to the listener, in order; setup and the verify test wait for
     * specific entries here.
     */
    private final List<String> infos = new CopyOnWriteArrayList<>();
    /**
     * Callback answers as "fail <error>" or "success <info>"; the index of an entry is the number
     * of survey calls made before it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private StandInServer server;

    /** As the shell starts it: OfficialApplication, then the page's initSurvey, startSurveyListener, surveyOnUserLogin. */
    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        System.setProperty("zhxf.url.ga", server.url());
        GASDKManager.getInstance().getGasdkContainer().remove("20606"); // logs of this test's app and server
        api.onApplicationCreate(app); // attachSdkOnce
        api.onApplicationCreate(app); // initializeSdkAfterConsent
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The HTTP and TCP addresses come from the zhxf.url.survey and zhxf.url.surveyTcp
        // properties when set, otherwise from the literal defaults.
        api.init(activity, new SurveyConfig.Builder().withCloudId(172).withNamespace("172").withClientId("YOUR_CLIENT_ID")
                .withProjectId("20606").withHttpServer(System.getProperty("zhxf.url.survey", "https://fcmapi.example/"))
                .withTcpServer(System.getProperty("zhxf.url.surveyTcp", "tcp://fcmtcp.example:3563"))
                .withGameId(20606).withAppId("20606").withEnableSurvey(true).withDebug(true).build());
        api.setSurveyInfoChangedListener(infos::add);
        UserInfoBean user = new UserInfoBean();
        user.setUserId(1001);
        user.setJwtToken("jwt-1001");
        // Setting the user makes the SDK publish the user's info, and setup blocks until the
        // unverified form for 1001 has arrived.
        api.setNewUserInfo(user);
        await(() -> infos.contains("{\"userId\":\"1001\",\"verified\":false}"));
    }

    @After
    public void stop() {
        loseConnection();
    }

    @Test
    public void goodIdIsVerifiedAndPushedMalformedOneRefused() {
        assertEquals("{\"userId\":\"1001\",\"verified\":false}", api.getSurveyInfo());
        // A 17-character id is refused locally or by the server with code 1001, and the
        // 18-character form ending in X is accepted.
        survey("11010519491231002", "张三");
        assertEquals("fail {\"code\":1001,\"error\":\"invalid citizen id\"}", results.get(0));
        survey("11010519491231002X", "张三");
        assertTrue(results.get(1).startsWith("success {\"code\":0"));
        // age is the number of whole years between the birth date inside the id, 1949-12-31, and
        // today, so the expected string follows the calendar.
        String verified = "{\"userId\":\"1001\",\"verified\":true,\"age\":" + Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears() + "}";
        await(() -> infos.contains(verified));
        assertEquals(verified, api.getSurveyInfo());
    }

    @Test
    public void answerCodesDecideTheCallbackAndTheVerifiedLog() {
        // The server answers this reSurvey with code 303, and the log event
        // sdk_c_verify_changed_fail records the user as still unverified.
        api.reSurvey(new ReSurveyBean("310101199003071230", "李四"), new Answers());
        await(() -> results.size() == 1);
        assertTrue(results.get(0).startsWith("fail {\"code\":303"));
        assertEquals("false", log("sdk_c_verify_changed_fail", "303").get("sdk_verified").getAsString());
        // Same digits but ending in 1 instead of X: refused with 1001 while the user is
        // unverified.
        survey("110105194912310021", "张三");
        assertEquals("false", log("sdk_c_verify_fail", "1001").get("sdk_verified").getAsString());
        survey("11010519491231002X", "张三");
        assertEquals("true", log("sdk_c_verify_succ", null).get("sdk_verified").getAsString());
        // Surveying again after success draws 304, and the fail log now shows sdk_verified true
        // because the earlier success stands.
        survey("11010519491231002X", "张三");
        assertTrue(results.get(3).startsWith("fail {\"code\":304"));
        assertEquals("true", log("sdk_c_verify_fail", "304").get("sdk_verified").getAsString());
        // With the server gone, the fifth answer is a connection failure rather than a server
        // code.
        server.close();
        survey("11010519491231002X", "张三");
        assertTrue(results.get(4).startsWith("fail Failed to connect"));
    }

    @Test
    public void lostConnectionClearsTheSurveyInfo() {
        assertFalse(api.getSurveyInfo().isEmpty());
        loseConnection();
        assertEquals("", api.getSurveyInfo());
    }

    /** The broker stops; the client's lost connection reaches the SDK on the main thread. */
    private void loseConnection() {
        server.close();
        // Closing the server drops the SDK's connection, and the SDK's info reads as an empty
        // string once it has handled that on the main thread.
        await(() -> api.getSurveyInfo().isEmpty());
    }

    /** As the page's setSurveyInfo calls it; waits for the answer. */
    private void survey(String citizenId, String name) {
        // Waits for the count to grow rather than for a fixed size, so any number of earlier
        // answers is allowed.
        int before = results.size();
        api.survey(new SurveyBean.Builder().withCitizenId(citizenId).withCitizenName(name).build(), new Answers());
        await(() -> results.size() > before);
    }

    /** Keeps the answers of survey and reSurvey, as the page's onSurveyResult gets them. */
    private class Answers implements SdkCallback.Survey, SdkCallback.ReSurvey {
        @Override
        public void onFail(String error) {
            results.add("fail " + error);
        }

        @Override
        public void onSuccess(String surveyInfo) {
            results.add("success " + surveyInfo);
        }
    }

    /** The properties of the SDK's log event with that error code (or none), as the collector got it. */
    private JsonObject log(String event, String errCode) {
        await(() -> find(event, errCode) != null);
        return find(event, errCode);
    }

    /**
     * A null errCode matches only events with no sdk_err_code property; otherwise the code's
     * string form must be equal.
     */
    private JsonObject find(String event, String errCode) {
        for (StandInServer.Request request : server.received()) {
            if (!request.path.equals("/ga/track")) continue;
            for (JsonElement e : JsonParser.parseString(request.body).getAsJsonArray()) {
                JsonObject properties = e.getAsJsonObject().getAsJsonObject("properties");
                JsonElement code = properties.get("sdk_err_code");
                if (event.equals(e.getAsJsonObject().get("event").getAsString())
                        && (errCode == null ? code == null : code != null && errCode.equals(code.getAsString()))) return properties;
            }
        }
        return null;
    }

    /** Runs the main looper, where the SDK answers, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // The SDK's answers and listener calls run on the main looper, so each round idles it
            // before checking the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
