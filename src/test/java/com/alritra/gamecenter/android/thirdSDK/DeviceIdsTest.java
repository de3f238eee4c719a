/*
 * Checks the device ids the SDK hands out, against a StandInServer that is started fresh for each
 * test and closed after it. The OAID test reads the device-info callback, then the "getOaid"
 * extension call and the certificate requests that call makes to the server. The fingerprint tests
 * seed shared preferences before SDKAPITest.startSdk, or leave them empty, and read the answer of
 * getFingerPointInfo. Every test starts the SDK itself, so the server from @Before must already be
 * running when startSdk receives its url.
 */
package com.alritra.gamecenter.android.thirdSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKAPITest;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.AlriTraUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The device ids the SDK hands to callers: the OAID plug-in's path and the fingerprint plug-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    /**
     * Passed to init as the client id, the same string SDKAPITest uses when it asserts which
     * plug-ins load.
     */
    private static final String CLIENT_ID = "Android_5.0_yidunloginV2.alipay,yinlian.0-hall20606.official.zaohxf";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test means received() holds only this test's requests, which the
        // certificate-request count of 2 relies on.
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void withoutAnOaidServiceTheDeviceIdFallsBack() {
        SDKAPITest.startSdk(CLIENT_ID, server.url());
        // Synchronized so that additions from the callbacks and reads from the polling loop can
        // share the list from different threads.
        List<String> ids = Collections.synchronizedList(new ArrayList<>());
        SDKAPI.getIns().getDeviceId(new SDKCallBack.SimpleDeviceInfoCallback() {
            @Override
            public void onOaid(String oaid) {
                ids.add("oaid " + oaid);
            }

            @Override
            public void onOriginalDeviceID(String deviceId) {
                ids.add("device " + deviceId);
            }
        });
        // Both callbacks must arrive before the order is checked: the OAID comes first, then the
        // original device id.
        SDKAPITest.await(() -> ids.size() == 2);
        // Nothing after the prefix means the OAID arrived as an empty string.
        assertEquals("oaid ", ids.get(0));
        // Only checks that some device id follows the prefix, not what it is.
        assertTrue(ids.get(1).length() > "device ".length());

        // The app ships no MSA certificate: the plug-in takes the SDK server's, and the MSA SDK then
        // finds no OAID service on the device.
        AtomicReference<String> oaid = new AtomicReference<>();
        // The callback joins code and message with a space, so the expected "1 code:..." is code 1
        // followed by the plug-in's message.
        SDKAPI.getIns().thirdExtend("getOaid", (code, msg) -> oaid.set(code + " " + msg));
        SDKAPITest.await(() -> oaid.get() != null);
        assertEquals("1 code:1008612,msg:不支持的设备", oaid.get());
        assertTrue(server.received().stream().anyMatch(r -> r.path.endsWith("open/v4/tools/get_oaid_cert")));

        // A stored certificate that is gone (expired and cleared) is fetched again, and the
        // request still gets its answer.
        RuntimeEnvironment.getApplication().getSharedPreferences("OaidV2PemHelper", Context.MODE_PRIVATE).edit().clear().commit();
        // Reset so the wait below is for the second answer, not the first one still held.
        oaid.set(null);
        SDKAPI.getIns().thirdExtend("getOaid", (code, msg) -> oaid.set(code + " " + msg));
        SDKAPITest.await(() -> oaid.get() != null);
        // One certificate fetch per getOaid call made while nothing was stored, so two in all.
        assertEquals(2, server.received().stream().filter(r -> r.path.endsWith("open/v4/tools/get_oaid_cert")).count());
    }

    @Test
    public void fingerprintIdStoredByTheAppIsHandedOnAndSentWithRequests() throws Exception {
        // As YiDunZhiWen.saveLocalFPID stored it on an earlier run.
        JSONObject stored = new JSONObject()
                .put("rtYg/JgnRpQThaXJCs9XWxntr+egOhZ02R9KNTBtsBhIWmAsIy2fMAWibM39tiwi", AlriTraUtil.desEncodeString("fp-42"))
                .put("rtYg/JgnRpToh3qKFYWRk8XBKQVzLWYUC1rAmIrbCNo=", AlriTraUtil.desEncodeString("f1-42"));
        // Writes the fingerprint record under the file and key the SDK reads at start, before
        // startSdk runs; the values go through AlriTraUtil.desEncodeString because they are read
        // back decoded.
        RuntimeEnvironment.getApplication().getSharedPreferences("alritra_kv_isolation_KVReaderDunFP_user_source", Context.MODE_PRIVATE)
                .edit().putString("GT/AhUoDMhNrqpXu5gj8y2LWSI7Nh2o7BUvgIjZbi/F9j21l0qlNNg==", stored.toString()).commit();
        SDKAPITest.startSdk(CLIENT_ID, server.url());

        AtomicReference<String> info = new AtomicReference<>();
        // No wait follows: with a stored record the callback has already run when
        // getFingerPointInfo returns.
        SDKAPI.getIns().getFingerPointInfo((code, msg, deviceId) -> info.set(code + " " + msg));
        // Code 0, with a message holding both stored ids decoded back to plain text.
        assertEquals("0 {\"sdk_yidun_device_id\":\"fp-42\",\"sdk_f1\":\"f1-42\"}", info.get());
        // The fingerprint id is also set as a common param, which is how it travels with requests.
        assertEquals("fp-42", SDKWrapper.getInstance().getCommonParams("sdk_yidun_device_id"));
    }

    @Test
    public void fingerprintOfANewDeviceReportsTheEngineFailedToStart() {
        // The engine's own process check reads names the code keeps hidden, so it can't start here.
        SDKAPITest.startSdk(CLIENT_ID, server.url());
        AtomicReference<String> info = new AtomicReference<>();
        SDKAPI.getIns().getFingerPointInfo((code, msg, deviceId) -> info.set(code + " " + msg));
        // With nothing stored and no engine, the callback still answers at once, with this code
        // and an empty JSON object.
        assertEquals("7000005 {}", info.get());
        // No common param is set when the fingerprint could not be read.
        assertNull(SDKWrapper.getInstance().getCommonParams("sdk_yidun_device_id"));
    }
}
