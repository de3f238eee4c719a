/*
 * Stand-in for the WeChat side of the SDK server, and for WeChat's own server behind it (which
 * turns an auth code into the user's WeChat identity and refresh token): the sns id login with a
 * WeChat auth code (weixin_code) or a refresh token (refresh_token) of open/v3/user/processSnsId,
 * and open/v4/user/get_user_wx_info. Each code login gives a WeChat user and a refresh token that
 * logs that account in again once (it is replaced at each use); an unknown token is refused. Other
 * sns ids go on to SdkServerRoutes as they are. It is not the real server.
 */
package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class WechatRoutes {
    /** Refresh token -> the sns id (as sent) of the code login that made the account. */
    private static final Map<String, String> snsIdByRefreshToken = new HashMap<>();
    /** userId -> WeChat open id. */
    private static final Map<String, String> openIdByUser = new HashMap<>();

    private WechatRoutes() {
    }

    static void register(StandInServer server) {
        synchronized (SdkServerRoutes.class) {
            snsIdByRefreshToken.clear();
            openIdByUser.clear();
        }
        SdkServerRoutes.route(server, "open/v3/user/processSnsId", WechatRoutes::processSnsId);
        server.route("open/v4/user/get_user_wx_info", r -> {
            synchronized (SdkServerRoutes.class) {
                return new JSONObject().put("result", userWxInfo(new JSONObject(r.body)));
            }
        });
    }

    private static JSONObject processSnsId(StandInServer.Request r) throws Exception {
        String refreshToken = r.param("refresh_token");
        String code = r.param("weixin_code");
        if (refreshToken == null && code == null) {
            return SdkServerRoutes.processSnsId(r);
        }
        String snsId = r.param("snsId");
        if (refreshToken != null) {
            snsId = snsIdByRefreshToken.remove(refreshToken);
            if (snsId == null) return SdkServerRoutes.fail(1010, "微信授权已过期，请重新授权");
            Map<String, String> query = new HashMap<>(r.query);
            Map<String, String> form = new HashMap<>(r.form);
            (form.containsKey("snsId") ? form : query).put("snsId", snsId);
            r = new StandInServer.Request(r.method, r.path, query, form, r.headers, r.body);
        }
        JSONObject answer = SdkServerRoutes.processSnsId(r);
        if (answer.optInt("code", -1) == 0) {
            String next = UUID.randomUUID().toString().replace("-", "");
            snsIdByRefreshToken.put(next, snsId);
            openIdByUser.putIfAbsent(answer.getString("userId"), "o" + UUID.nameUUIDFromBytes(snsId.getBytes()));
            answer.put("refreshToken", next);
        }
        return answer;
    }

    /** The user's WeChat identity; with wxCode (a new authorization) it is taken from that code. */
    private static JSONObject userWxInfo(JSONObject body) throws Exception {
        String userId = body.optString("userId");
        String wxCode = body.optString("wxCode");
        if (!wxCode.isEmpty()) openIdByUser.put(userId, "o" + UUID.nameUUIDFromBytes(wxCode.getBytes()));
        String openId = openIdByUser.get(userId);
        if (openId == null) return SdkServerRoutes.fail(1011, "用户未授权微信");
        return SdkServerRoutes.ok().put("data", new JSONObject().put("openId", openId).put("wxAppId", body.optString("wxAppId")));
    }
}
