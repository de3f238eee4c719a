/*
 * Stand-in for the SDK server (accounts, logins, binding, orders) that the SDK's network classes
 * call under open/...: it keeps accounts by phone and by sns id, issues the verify codes (printed
 * to the console: it stands in for the SMS too) and the login tokens, and checks both. It stands in
 * for billing as well: an order stays unpaid unless a test marks it paid (markPaid). It answers
 * in the SDK's shape {"result": {"code": 0, "info": ...}} and refuses a request whose sign
 * ("code") does not match its parameters. It is not the real server.
 */
package standin;

import com.alritra.gamesdk.util.AlriTraUtil;
import com.alritra.gamesdk.util.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class SdkServerRoutes {

    private static final class Account {
        final String userId;
        String phone;
        String password;
        String loginType;

        Account(String userId) {
            this.userId = userId;
        }
    }

    private static final class Order {
        final String orderId;
        final String payType;
        final String price;
        String status = "unpaid";

        Order(String orderId, String payType, String price) {
            this.orderId = orderId;
            this.payType = payType;
            this.price = price;
        }
    }

    private static final Map<String, Account> byId = new HashMap<>();
    private static final Map<String, Account> byPhone = new HashMap<>();
    private static final Map<String, Account> bySns = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    /** A phone whose last code was sent to bind it: the account it binds to (sendBindVerifyCode). */
    private static final Map<String, String> binds = new HashMap<>();
    private static final Map<String, String> lastLoginType = new HashMap<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static final Set<String> limited = new HashSet<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextId;

    interface Handler {
        JSONObject answer(StandInServer.Request request) throws Exception;
    }

    private SdkServerRoutes() {
    }

    static void register(StandInServer server) {
        synchronized (SdkServerRoutes.class) {
            byId.clear();
            byPhone.clear();
            bySns.clear();
            tokens.clear();
            codes.clear();
            binds.clear();
            lastLoginType.clear();
            orders.clear();
            limited.clear();
            nextId = 100001;
        }
        for (String v : new String[]{"v4", "v5"}) {
            route(server, "open/" + v + "/user/sendVerifyCode", SdkServerRoutes::sendVerifyCode);
            route(server, "open/" + v + "/user/loginByPassword", SdkServerRoutes::loginByPassword);
            route(server, "open/" + v + "/user/setPasswordByVerifyCode", SdkServerRoutes::setPassword);
        }
        route(server, "open/v4/user/loginByVerifyCode", SdkServerRoutes::loginByVerifyCode);
        route(server, "open/v4/user/loginByToken", SdkServerRoutes::loginByToken);
        route(server, "open/v3/user/processSnsId", SdkServerRoutes::processSnsId);
        route(server, "open/v4/user/sendBindVerifyCode", SdkServerRoutes::sendBindVerifyCode);
        route(server, "open/v4/user/checkMobileBind", r -> ok().put("isBind", byPhone.containsKey(r.param("mobile"))));
        route(server, "open/v4/user/bindMobile", SdkServerRoutes::bindMobile);
        route(server, "open/v4/user/checkSns", r -> ok().put("exist", bySns.containsKey(r.param("snsId")) ? "1" : "0"));
        route(server, "open/v4/user/bindSns", SdkServerRoutes::bindSns);
        route(server, "open/v4/user/getUserInfo", SdkServerRoutes::userInfo);
        route(server, "open/v4/user/getDevLastLoginType", r -> ok().put("data", new JSONObject()
                .put("last_login_type_desc", lastLoginType.getOrDefault(r.param("sdk_yidun_device_id"), ""))));
        route(server, "open/v4/config/getSdkConfig", r -> ok().put("config", new JSONObject()));
        route(server, "open/v4/pay/getProductInfo", SdkServerRoutes::productInfo);
        route(server, "open/v4/pay/createOrder", SdkServerRoutes::createOrder);
        route(server, "open/v4/pay/queryOrder", SdkServerRoutes::queryOrder);
        route(server, "open/v4/pay/cancelOrder", SdkServerRoutes::cancelOrder);
        System.setProperty("zhxf.url.sdk", server.url());
    }

    /** Marks an order paid, as the payment's notice would (billing stand-in). */
    public static synchronized void markPaid(String orderId) {
        orders.get(orderId).status = "paid";
    }

    /** The last verify code issued for the phone (also printed), or null. */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The next request to the path is refused as over its rate limit (429, result code 100504). */
    public static synchronized void limitOnce(String path) {
        limited.add(path.startsWith("/") ? path : "/" + path);
    }

    /** The status of an order: "unpaid", "paid" or "canceled"; null when there is none. */
    public static synchronized String orderStatus(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.status;
    }

    static void route(StandInServer server, String path, Handler handler) {
        server.route(path, request -> {
            synchronized (SdkServerRoutes.class) {
                if (limited.remove(request.path)) {
                    return StandInServer.Response.json(429, new JSONObject().put("result",
                            new JSONObject().put("code", 100504).put("info", "操作太频繁，请稍后再试")));
                }
                if (!signed(request)) {
                    return result(fail(1001, "签名错误"));
                }
                return result(handler.answer(request));
            }
        });
    }

    /** The sign: MD5 of the DES of the parameters but "code", sorted, as "k=v" joined by "&". */
    private static boolean signed(StandInServer.Request request) {
        Map<String, String> params = new TreeMap<>(request.query);
        params.putAll(request.form);
        String code = params.remove("code");
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (base.length() > 0) base.append("&");
            base.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return code != null && code.equals(MD5Util.MD5(AlriTraUtil.desEncodeString(base.toString())));
    }

    private static JSONObject result(JSONObject result) throws Exception {
        return new JSONObject().put("result", result);
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0).put("info", "ok");
    }

    static JSONObject fail(int code, String info) throws Exception {
        return new JSONObject().put("code", code).put("info", info);
    }

    private static Account newAccount() {
        Account account = new Account(String.valueOf(nextId++));
        byId.put(account.userId, account);
        return account;
    }

    private static String token(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.userId);
        return token;
    }

    private static boolean codeMatches(StandInServer.Request r) {
        String code = codes.get(r.param("mobile"));
        return code != null && code.equals(r.param("verifyCode"));
    }

    private static String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stand-in SDK server] SMS to " + phone + ": verify code " + code);
        return code;
    }

    private static JSONObject sendVerifyCode(StandInServer.Request r) throws Exception {
        String phone = r.param("mobile");
        if (phone == null || !phone.matches("1\\d{10}")) return fail(1006, "手机号格式错误");
        if ("set_password".equals(r.param("type")) && !byPhone.containsKey(phone)) return fail(1007, "手机号未注册");
        binds.remove(phone);
        issueCode(phone);
        return ok().put("info", "验证码已发送").put("mobile", phone);
    }

    /** Logs the phone's account in, binding the phone first when its code was sent to bind it. */
    private static JSONObject loginByVerifyCode(StandInServer.Request r) throws Exception {
        if (!codeMatches(r)) return fail(1002, "验证码错误");
        String phone = r.param("mobile");
        codes.remove(phone);
        Account account = byPhone.get(phone);
        String bindTo = binds.remove(phone);
        boolean isNew = account == null && bindTo == null;
        if (account == null) {
            account = isNew ? newAccount() : byId.get(bindTo);
            account.phone = phone;
            byPhone.put(phone, account);
        }
        account.loginType = "phone_sms_code";
        return ok().put("token", token(account)).put("isNew", isNew);
    }

    private static JSONObject loginByPassword(StandInServer.Request r) throws Exception {
        Account account = byPhone.get(r.param("mobile"));
        if (account == null || account.password == null || !account.password.equals(r.param("password"))) {
            return fail(1003, "账号或密码错误");
        }
        account.loginType = "phone_password";
        return ok().put("token", token(account));
    }

    private static JSONObject setPassword(StandInServer.Request r) throws Exception {
        Account account = byPhone.get(r.param("mobile"));
        if (account == null) return fail(1007, "手机号未注册");
        if (!codeMatches(r)) return fail(1002, "验证码错误");
        codes.remove(r.param("mobile"));
        account.password = r.param("password");
        if (!r.path.contains("/v5/")) return ok().put("info", "密码已修改");
        account.loginType = "phone_password";
        return ok().put("info", "密码已修改").put("token", token(account));
    }

    private static JSONObject login(Account account, String token, String loginType, StandInServer.Request r) throws Exception {
        account.loginType = loginType;
        String device = r.param("sdk_yidun_device_id");
        if (device != null) lastLoginType.put(device, loginType);
        return ok().put("userId", account.userId).put("token", token).put("appId", r.param("appId"))
                .put("authorCode", MD5Util.MD5(token + account.userId)).put("mobile", account.phone == null ? "" : account.phone)
                .put("userName", account.phone == null ? "ID" + account.userId : account.phone).put("exitSDK", "0");
    }

    private static JSONObject loginByToken(StandInServer.Request r) throws Exception {
        String userId = tokens.get(r.param("token"));
        if (userId == null) return fail(1005, "登录已失效，请重新登录");
        Account account = byId.get(userId);
        return login(account, r.param("token"), account.loginType == null ? "token" : account.loginType, r);
    }

    /** Logs in the account of an sns id (DES-encoded, kept as it is sent), making one for a new id. */
    static JSONObject processSnsId(StandInServer.Request r) throws Exception {
        String snsId = r.param("snsId");
        if (snsId == null || snsId.isEmpty()) return fail(1008, "缺少snsId");
        Account account = bySns.get(snsId);
        boolean isNew = account == null;
        if (isNew) {
            account = newAccount();
            bySns.put(snsId, account);
        }
        String type = r.param("sdk_c_login_channel_type");
        return login(account, token(account), type == null || type.isEmpty() ? "sns" : type, r)
                .put("snsId", snsId).put("isNew", isNew);
    }

    private static JSONObject sendBindVerifyCode(StandInServer.Request r) throws Exception {
        String phone = r.param("mobile");
        if (phone == null || !phone.matches("1\\d{10}")) return fail(1006, "手机号格式错误");
        if (byPhone.containsKey(phone)) return fail(1004, "该手机号已绑定其他账号");
        issueCode(phone);
        String userId = r.param("userId");
        if (byId.containsKey(userId)) binds.put(phone, userId);
        else binds.remove(phone);
        return ok().put("info", "验证码已发送").put("mobile", phone).put("userId", userId == null || userId.isEmpty() ? "0" : userId);
    }

    private static Account loggedIn(StandInServer.Request r) {
        String userId = tokens.get(r.param("token"));
        return userId != null && userId.equals(r.param("userId")) ? byId.get(userId) : null;
    }

    private static JSONObject bindMobile(StandInServer.Request r) throws Exception {
        Account account = loggedIn(r);
        if (account == null) return fail(1005, "登录已失效，请重新登录");
        if (!codeMatches(r)) return fail(1002, "验证码错误");
        String phone = r.param("mobile");
        if (byPhone.containsKey(phone)) return fail(1004, "该手机号已绑定其他账号");
        codes.remove(phone);
        binds.remove(phone);
        account.phone = phone;
        byPhone.put(phone, account);
        return ok().put("userId", account.userId);
    }

    private static JSONObject bindSns(StandInServer.Request r) throws Exception {
        Account account = loggedIn(r);
        if (account == null) return fail(1005, "登录已失效，请重新登录");
        if (bySns.containsKey(r.param("snsId"))) return fail(1009, "该账号已绑定其他用户");
        bySns.put(r.param("snsId"), account);
        return ok().put("userId", account.userId);
    }

    private static JSONObject userInfo(StandInServer.Request r) throws Exception {
        Account account = loggedIn(r);
        if (account == null) return fail(1005, "登录已失效，请重新登录");
        return ok().put("userId", account.userId).put("mobile", account.phone == null ? "" : account.phone)
                .put("name", account.phone == null ? "ID" + account.userId : account.phone);
    }

    private static String price(StandInServer.Request r) {
        int num = Math.max(1, parseInt(r.param("num")));
        return String.format("%d.00", num);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The product as asked for, at 1.00 a piece, payable with Alipay (app or QR code, the defaults) or WeChat. */
    private static JSONObject productInfo(StandInServer.Request r) throws Exception {
        String prodId = r.param("prodId");
        if (prodId == null || prodId.isEmpty()) return fail(2001, "商品不存在");
        String userData = r.param("userData");
        JSONArray types = new JSONArray()
                .put(new JSONObject().put("paytype", "tuyou.ali").put("name", "支付宝").put("tips", "").put("isDefault", 1).put("switchPay", false))
                .put(new JSONObject().put("paytype", "aliqrcode.cn.app").put("name", "支付宝扫码").put("tips", "").put("isDefault", 1).put("switchPay", false))
                .put(new JSONObject().put("paytype", "weixin").put("name", "微信支付").put("tips", "").put("isDefault", 0).put("switchPay", false));
        return ok().put("product", new JSONObject().put("prodId", prodId)
                .put("prodName", userData == null || userData.isEmpty() ? prodId : userData)
                .put("prodPrice", price(r)).put("prodCount", Math.max(1, parseInt(r.param("num"))))
                .put("appId", r.param("appId")).put("userId", r.param("userId")).put("appInfo", userData)
                .put("types", types));
    }

    private static JSONObject createOrder(StandInServer.Request r) throws Exception {
        String payType = r.param("payType");
        if (payType == null || payType.isEmpty()) return fail(2002, "支付方式错误");
        Order order = new Order("SO" + (orders.size() + 1) + System.nanoTime() % 100000, payType, price(r));
        orders.put(order.orderId, order);
        JSONObject chargeData = new JSONObject().put("orderId", order.orderId).put("price", order.price);
        if (payType.equals("weixin")) {
            // The WeChat fields here are fixed or made up: partnerid is a fixed word, prepayid is
            // the order's own id, and sign is just the MD5 of order id and price. A real WeChat
            // Pay app request carries a prepay id that WeChat issued, and it is signed over all of
            // its fields with the merchant's key. So this charge data can start a pay step in a
            // test, but WeChat itself would not accept it.
            chargeData.put("appid", r.param("wxappId")).put("partnerid", "standin").put("prepayid", order.orderId)
                    .put("package", "Sign=WXPay").put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", MD5Util.MD5(order.orderId + order.price));
        } else {
            chargeData.put("ali_config", "out_trade_no=" + order.orderId + "&total_amount=" + order.price)
                    .put("qr_code", "https://qr.alipay.example/" + order.orderId);
        }
        return ok().put("orderId", order.orderId).put("chargeType", payType).put("chargeTotal", order.price)
                .put("chargeData", chargeData);
    }

    private static JSONObject queryOrder(StandInServer.Request r) throws Exception {
        Order order = orders.get(r.param("orderId"));
        if (order == null) return fail(2003, "订单不存在");
        return ok().put("orderId", order.orderId).put("status", order.status);
    }

    private static JSONObject cancelOrder(StandInServer.Request r) throws Exception {
        Order order = orders.get(r.param("orderId"));
        if (order == null) return fail(2003, "订单不存在");
        if (!"paid".equals(order.status)) order.status = "canceled";
        return ok().put("orderId", order.orderId).put("status", order.status);
    }
}
