/*
 * Drives the SDK's pay flow under Robolectric against a StandInServer. Each test starts the SDK,
 * then either calls SDKAPI.pay or feeds a product answer straight into the new pay UI through
 * chargeBack. It then watches three things: the game's pay callback (results), the orders
 * announced on ORDER_SUCC (orders), and the order status and requests the server recorded. Order
 * ids come only from the ORDER_SUCC events, so status(i) and SdkServerRoutes.markPaid need that
 * event recorded first. The local await moves the main looper's clock forward in 100 ms steps, and
 * the retry and dialog tests depend on those delayed posts running.
 */
package com.alritra.gamecenter.android.thirdSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.alritra.gamecenter.android.third.AlriTraAliCodeActivity;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKAPITest;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;
import com.alritra.gamesdk.pay.ui.PayUIManager;
import com.alritra.gamesdk.util.ResourceUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SdkServerRoutes;
import standin.StandInServer;

/** The pay jobs from SDKAPI.pay as the shell calls it, with the new pay UI and Alipay plug-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String CLIENT_ID = "Android_5.0_yidunloginV2.alipay,yinlian.0-hall20606.official.zaohxf";
    private StandInServer server;
    private Activity activity;
    /**
     * One "code msg" entry per call of the game's pay callback, in arrival order; "[]" in an
     * assertion means the callback never fired.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The i-th order created in this test sits at index i, and status(i) looks it up by its
     * platform order id.
     */
    private final List<PayEventData.PayData> orders = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        server = StandInServer.start();
        activity = SDKAPITest.startSdk(CLIENT_ID, server.url());
        EventBus.subscribe("ORDER_SUCC", (EventHandler<PayEventData.PayData>) orders::add);
    }

    @After
    public void stop() {
        server.close();
    }

    /** As OfficialSdkManager.pay calls it for {"productId":"gems_60","productName":"60 Gems","productCount":"1"}. */
    private void pay() {
        // The callback appends to results, and the empty map and "extra" are passed through as the
        // shell passes them.
        SDKAPI.getIns().pay("gems_60", "60 Gems", "", 1, (code, msg) -> results.add(code + " " + msg),
                "extra", new HashMap<>());
    }

    @Test
    public void alipayAppPayLeftUnpaidCancelsTheOrderAndKeepsTheDialogForAnotherWay() {
        pay();
        // Waits until the first order exists and the server has marked it canceled after the
        // unpaid result; on a phone the default chosen is tuyou.ali.
        await(() -> !orders.isEmpty() && "canceled".equals(status(0)));
        assertEquals("tuyou.ali", orders.get(0).payType.paytype);
        // The last cancelOrder request carries the pay result's status code as errInfo and reason
        // 1.
        StandInServer.Request cancel = lastRequest("cancelOrder");
        assertEquals("交易状态码:6001", cancel.param("errInfo"));
        assertEquals("1", cancel.param("reason"));
        // The dialog stays open for another pay way, and the game is not told anything, so results
        // stays empty.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[]", results.toString());
    }

    @Test
    public void closingThePayDialogCancels() {
        pay();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the close button calls back -1 cancel at once, since no wait comes before the
        // assertion.
        dialog.findViewById(ResourceUtil.getId(activity, "iv_ty_sdk_pay_new_close")).performClick();
        assertEquals("[-1 cancel]", results.toString());
        assertFalse(dialog.isShowing());
        // The cancel reaches the server only later, so this one is awaited.
        await(() -> !orders.isEmpty() && "canceled".equals(status(0)));
    }

    /**
     * Under the xlarge qualifier the chosen type is aliqrcode.cn.app, which a phone skips; that
     * choice opens the QR page.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void alipayQrPageShowsTheOrderLinkAndReportsWhenClosed() throws Exception {
        AlriTraAliCodeActivity page = openQrPage();
        assertEquals("aliqrcode.cn.app", orders.get(0).payType.paytype);
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById("alritra_iv_wxcode")).getDrawable()).getBitmap();
        // RGBLuminanceSource takes one ARGB int per pixel, so the whole bitmap is copied row by
        // row into this array before ZXing decodes it.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded text must be exactly the qr_code of the order's charge data.
        assertEquals(orders.get(0).orderInfo.chargeData.getString("qr_code"), text);

        page.findViewById("alritra_iv_return").performClick();
        assertTrue(page.isFinishing());
        // The page was built on its own rather than started by the host, so its result code is
        // handed to the SDK by hand, as the host activity would pass it.
        SDKAPI.getIns().onActivityResult(AlriTraAliCodeActivity.REQUEST_CODE, shadowOf(page).getResultCode(), null);
        await(() -> "canceled".equals(status(0)));
        assertEquals("关闭扫码页面", lastRequest("cancelOrder").param("errInfo"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void payQueryConfirmsAnOrderMarkedPaid() {
        AlriTraAliCodeActivity page = openQrPage();
        // Waits for the first order query, so that marking the order paid is seen by a later
        // query.
        await(() -> lastRequest("queryOrder") != null);
        SdkServerRoutes.markPaid(orders.get(0).orderInfo.platformOrderId);
        await(() -> !results.isEmpty());
        assertEquals("[0 支付成功]", results.toString());
        // A paid order closes the QR page with RESULT_OK and hides the pay dialog.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void defaultPayTypeIsTheFirstOfTheLeadingDefaultsThatFitsAPhone() throws Exception {
        // Ranks are 2, 1, 0: aliqrcode.cn.app has the top rank but does not fit a phone, so the
        // next default, tuyou.ali, is ordered.
        chargeBack(type("aliqrcode.cn.app", 2, false), type("tuyou.ali", 1, false), type("weixin", 0, false));
        await(() -> orders.size() == 1);
        assertEquals("tuyou.ali", orders.get(0).payType.paytype);

        // The first listed type has rank 0, so there is no leading default and nothing is ordered,
        // even though tuyou.ali is ranked 1.
        chargeBack(type("weixin", 0, false), type("tuyou.ali", 1, false));
        // One second of looper time gives any automatic order the chance to appear; the count
        // stays 1 and the dialog waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, orders.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unpaidRetriesWithAnotherTypeOnlyWhenAllowed() throws Exception {
        // tuyou.ali allows switching, so when it is left unpaid alipay.app is ordered next; once
        // that is canceled as well, the game is still not told.
        chargeBack(type("tuyou.ali", 2, true), type("alipay.app", 1, false), type("weixin", 0, false));
        await(() -> orders.size() == 2 && "canceled".equals(status(1)));
        assertEquals("alipay.app", orders.get(1).payType.paytype);
        assertEquals("[]", results.toString());

        // A single type that does not allow switching ends the attempt: this adds the third order,
        // and the game gets -1 with the reason and info as JSON.
        chargeBack(type("tuyou.ali", 1, false));
        await(() -> !results.isEmpty());
        assertEquals(3, orders.size());
        assertEquals("[-1 {\"reason\":\"1\",\"info\":\"交易状态码:6001\"}]", results.toString());

        // Two types of one rank that both allow switching: each is tried once, then the dialog waits.
        chargeBack(type("tuyou.ali", 1, true), type("alipay.app", 1, true));
        await(() -> orders.size() == 5 && "canceled".equals(status(4)));
        // Two seconds of wall time, during which await keeps moving the looper clock in 100 ms
        // steps, would let a sixth order appear if any retry were still pending.
        long settled = System.currentTimeMillis() + 2_000;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(5, orders.size());
    }

    @Test
    public void orderRefusalsForTheGamePassThroughOthersShowAndCancel() throws Exception {
        chargeBack(type("weixin", 0, false), type("tuyou.ali", 0, false));
        // Fetches the registered tuyou.ali plug-in so that order answers can be fed to it
        // directly.
        SDKPayImpl alipay = PaySDKs.get().getSDK("tuyou.ali");
        PayEventData.PayData data = new PayEventData.PayData();
        data.obj = "{\"result\":{\"code\":30305,\"info\":\"未成年人单笔限额\"}}";
        alipay.onOrderBack(data);
        data.obj = "{\"result\":{\"code\":2002,\"info\":\"支付方式错误\"}}";
        alipay.onOrderBack(data);
        // Code 30305 reaches the game unchanged, while 2002 becomes -1 with its info.
        assertEquals("[30305 未成年人单笔限额, -1 支付方式错误]", results.toString());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Only the second refusal is also shown to the user, in an alert.
        assertEquals("支付方式错误", shadowOf(shown).getMessage().toString());
    }

    private AlriTraAliCodeActivity openQrPage() {
        pay();
        ShadowActivity host = shadowOf(activity);
        // Waits until the host has started an activity for a result, which the SDK does once it
        // has the order.
        await(() -> host.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        assertEquals(AlriTraAliCodeActivity.REQUEST_CODE, started.requestCode);
        // Built from the started intent so the page gets the order data the SDK put in it.
        return Robolectric.buildActivity(AlriTraAliCodeActivity.class, started.intent).setup().get();
    }

    /** The new pay UI takes the product query's answer, as PayManager hands it on. */
    private void chargeBack(JSONObject... types) throws Exception {
        // The shape ProductInfoResult.parse reads: result.code 0 and a product whose types array
        // lists the pay ways.
        JSONObject product = new JSONObject().put("prodId", "gems_60").put("prodName", "60 Gems")
                .put("prodPrice", "1.00").put("types", new JSONArray(List.of(types)));
        PayEventData.PayReq req = new PayEventData.PayReq();
        req.prodId = "gems_60";
        req.num = 1;
        // Writes to results just as the callback in pay() does, so the assertions read the same
        // list.
        req.pay = (code, msg) -> results.add(code + " " + msg);
        PayUIManager.getInstance().getNewPayUILogic().onChargeBack(new ProductInfoResult().parse(
                new JSONObject().put("result", new JSONObject().put("code", 0).put("product", product))), req);
    }

    /**
     * The name is the paytype itself; isDefault is the rank, and switchPay allows retrying with
     * another type.
     */
    private static JSONObject type(String paytype, int isDefault, boolean switchPay) throws Exception {
        return new JSONObject().put("paytype", paytype).put("name", paytype).put("isDefault", isDefault)
                .put("switchPay", switchPay);
    }

    private String status(int order) {
        return SdkServerRoutes.orderStatus(orders.get(order).orderInfo.platformOrderId);
    }

    private StandInServer.Request lastRequest(String path) {
        StandInServer.Request last = null;
        for (StandInServer.Request r : server.received()) {
            // Keeps the last match rather than the first; the leading slash stops "cancelOrder"
            // from matching a longer name that only ends with it.
            if (r.path.endsWith("/" + path)) last = r;
        }
        // Null when no such request was received yet, which the queryOrder wait relies on.
        return last;
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Unlike SDKAPITest.await, this moves the looper clock forward, so posts delayed up to
            // 100 ms run on each pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep lets background request threads make progress between
                // passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
