/*
 * Splits a client ID string into system, version, login and pay type lists, a special field and
 * two channel fields, and supplies lookup tables keyed by the type strings declared as constants
 * here. The constructor stores the string and parses it right away. The getters then expose the
 * pieces, while the setters only overwrite one field each and never parse again. initSDKMap and
 * initSdkLabel fill a caller-owned map, one with SDK names and the other with display labels, so a
 * login or pay type taken from the parsed ID can be looked up in either map by its string value.
 */
package com.alritra.gamesdk.api;

import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

/**
 * ClientID 格式：sys_version_loginTypes.payTypes.special.mainChannel.subChannel
 * <p>
 * 登录类型与支付类型分别以逗号分隔
 */
public class AlriTraClientID {

    /**
     * Each constant below is a key matched by its exact, case-sensitive string value, not by its
     * constant name: Weixin is "weixin" while WeixinPay is "weixinPay", and qihoo is "360", so
     * code that builds or compares IDs must use these values.
     */
    public static final String alipay = "alipay";
    public static final String Weixin = "weixin";
    public static final String weixinWap = "weixinWap";
    public static final String alipayweb = "alipayweb";
    public static final String alipayFree = "alipayFree";
    public static final String WeixinPay = "weixinPay";
    public static final String weixinPap = "weixinPap";
    public static final String huawei5 = "huawei5";
    public static final String huawei5_v2 = "huawei5.cn.app.v2";
    public static final String newPayUI = "newPayUI";
    public static final String weixinCode = "wxcode";
    public static final String weixinShare = "weixinShare";
    public static final String tyGuest = "tyGuest";
    public static final String tyGuestPro = "tyGuestPro";
    public static final String bdgame = "bdgame";
    public static final String tyAccount = "tyAccount";
    public static final String tyOneKey = "tyOneKey";
    public static final String ucdj = "ucdanji";
    public static final String uc = "uc";
    public static final String midanji = "midanji";
    public static final String mi = "mi";
    public static final String vivo = "vivo";
    public static final String vivounion4240 = "vivounion4240";
    public static final String vivohutui = "vivohutui";
    public static final String vivoad = "vivoad";
    public static final String ysdk = "ysdk";
    public static final String JinRiTouTiao = "jinritoutiao";
    public static final String tencentad = "tencentad";
    public static final String oppoad = "oppoad";
    public static final String yingyongbao = "yingyongbao";
    public static final String sanxing = "sanxing";
    public static final String Meizu = "meizu";
    public static final String qihoo = "360";
    public static final String qihoodj = "360dj";
    public static final String MeizuDanji = "meizudj";
    public static final String leidian = "leidian";
    public static final String Mumu = "mumu";
    public static final String samsung = "samsung";

    public static final String nearme = "nearme";
    public static final String huaweipay = "huaweiPay";
    public static final String douyu = "douyu";
    public static final String ly233 = "233";
    public static final String bilibili = "bilibili";
    public static final String aihelp = "aihelp";

    public static final String TTFenBao = "TTFenBao";
    public static final String GDTFenBao = "GDTFenBao";
    public static final String kuaishouFenBao = "kuaishouFenBao";
    public static final String GDTClickID = "GDTClickID";
    public static final String GDTAction = "GDTAction";

    /**
     * The value ends in a lowercase "trace" although the constant name uses "Trace", and
     * TaptapActionTrace below does the same, so a map lookup must use "GDTActiontrace".
     */
    public static final String GDTActionTrace = "GDTActiontrace";

    public static final String TTActivateAttribution = "TTActivateAttribution";

    public static final String TaptapActionTrace = "TaptapActiontrace";

    public static final String m4399 = "4399";
    public static final String m4399wy = "4399wy";
    public static final String jingdong = "jingdong";
    public static final String KuaiShou = "kuaishou";
    public static final String YinLian = "yinlian";
    public static final String YinXiangHy = "yinxianghuyu";
    public static final String YueWen = "yuewen";

    public static final String honor = "honor";

    public static final String yidunzhiwen = "yidunzhiwen";
    public static final String yidunzhiwenV2 = "yidunzhiwenV2";

    public static final String yidunlogin = "yidunlogin";

    public static final String tyProt = "tyProtect";

    public static final String tyDwGuest = "tyDwGuest";
    public static final String oaidks = "oaidks";

    public static final String hwJPOrderLimit = "JPOrderLimit";

    public static final String kuaiShouMonitors = "kuaishouMonitors";

    public static final String douyinDatalink = "douyinDatalink";

    public static final String douyinPay = "douyinPay";


    public static final String oaid = "oaid";

    public static final String tywjql = "tyWjql";

    public static final String HuYa = "huya";

    public static final String douyin = "douyin";


    public static final String JDAliMiniProgramPay = "JDAliMiniProgramPay";

    public static final String yidunCaptcha = "yidunCaptcha";

    public static final String yidunLiveDetect = "yidunLiveDetect";

    public static final String yidunjiagu = "yidunjiagu";

    public static final String yidunProtect = "yidunProtect";

    public static final String applog = "applog";

    public static final String huaweicar = "huaweiCar";

    public static final String huaweiScreen = "huaweiScreen";

    public static final String DouyinOpen = "douyinOpen";

    public static final String KuaishouTrace = "kuaishoutrace";

    public static final String TikTokLive = "tiktoklive";

    public static final String TyTrace = "tytrace";
    public static final String tiktokliveqdjy = "tiktokliveqdjy";

    /**
     * Holds the raw string given to the constructor or to setClientId; the parsed fields below
     * come from it only when parse runs.
     */
    String clientId;
    /**
     * Filled by parse from comma-separated lists; if parse rejects the ID before reaching them
     * they stay null, so the getters can return null.
     */
    String[] loginType;
    String[] payType;
    String special;
    String mainChannel;
    String subChannel;
    String sys;
    String version;

    /**
     * A null clientId makes parse throw NullPointerException from split, while a badly formed one
     * only logs an error and leaves the unreached fields null.
     */
    public AlriTraClientID(String clientId) {
        super();
        this.clientId = clientId;
        parse();
    }

    /**
     * Adds one entry per key to the given map without clearing it, so entries for other keys
     * remain and entries for the same key are replaced. Several keys share one SDK name: qihoo and
     * qihoodj both give "QihooSDK", and WeixinPay, weixinCode and weixinPap all give
     * "WeiXinPaySDK".
     */
    public static void initSDKMap(HashMap<String, String> sdkMaps) {
        sdkMaps.put(AlriTraClientID.qihoo, "QihooSDK");
        sdkMaps.put(AlriTraClientID.qihoodj, "QihooSDK");

        sdkMaps.put(AlriTraClientID.mi, "XiaomiSDK");
        sdkMaps.put(AlriTraClientID.midanji, "XiaomiDanJiSDK");

        sdkMaps.put(AlriTraClientID.nearme, "OppoSDK");

        sdkMaps.put(AlriTraClientID.vivo, "VivoSDK");

        sdkMaps.put(AlriTraClientID.uc, "UCSDK");

        sdkMaps.put(AlriTraClientID.Meizu, "MeizuSDK");
        sdkMaps.put(AlriTraClientID.MeizuDanji, "MeizuDanjiSDK");
        sdkMaps.put(AlriTraClientID.JinRiTouTiao, "JinRiTouTiaoSDK");
        sdkMaps.put(AlriTraClientID.alipay, "AliPayEasySDK");
        sdkMaps.put(AlriTraClientID.tyGuest, "TyGuestSDK");
        sdkMaps.put(AlriTraClientID.tyAccount, "TyAccountSDK");
        sdkMaps.put(AlriTraClientID.tyOneKey, "TyOneKeySDK");
        sdkMaps.put(AlriTraClientID.ucdj, "UCDJSDK");
        sdkMaps.put(AlriTraClientID.Weixin, "WeiXinSDK");
        sdkMaps.put(AlriTraClientID.WeixinPay, "WeiXinPaySDK");
        sdkMaps.put(AlriTraClientID.m4399, "M4399SDK");
        sdkMaps.put(AlriTraClientID.tyGuestPro, "TyGuestProSDK");
        sdkMaps.put(AlriTraClientID.bdgame, "BDGameSdk");
        sdkMaps.put(AlriTraClientID.ysdk, "YsdkSDK");

        sdkMaps.put(AlriTraClientID.yingyongbao, "YingyongbaoSDK");

        sdkMaps.put(AlriTraClientID.sanxing, "SanxingSDK");

        sdkMaps.put(AlriTraClientID.m4399wy, "M4399wySDK");


        // weixinCode ("wxcode") resolves to the pay SDK name, the same as WeixinPay, not to the
        // "WeiXinSDK" used for Weixin.
        sdkMaps.put(AlriTraClientID.weixinCode, "WeiXinPaySDK");

        sdkMaps.put(AlriTraClientID.douyu, "DouYuSDK");

        sdkMaps.put(AlriTraClientID.tencentad, "TencentAdSDK");

        sdkMaps.put(AlriTraClientID.vivoad, "VivoAdSDK");
        sdkMaps.put(AlriTraClientID.oppoad, "OppoAdSDK");

        // vivounion4240 reuses "VivoSDK", so it and vivo resolve to one SDK name.
        sdkMaps.put(AlriTraClientID.vivounion4240, "VivoSDK");
        sdkMaps.put(AlriTraClientID.ly233, "TwoThreeSDK");


        sdkMaps.put(AlriTraClientID.bilibili, "BilibiliSDK");

        sdkMaps.put(AlriTraClientID.vivohutui, "HutuiSDK");
        sdkMaps.put(AlriTraClientID.douyin, "DouYinSDK");

        sdkMaps.put(AlriTraClientID.huawei5,
                "HuaWeiSDK");
        sdkMaps.put(AlriTraClientID.huawei5_v2,
                "HuaWeiSDK");

        sdkMaps.put(AlriTraClientID.TTFenBao, "TTFenBaoSDK");
        sdkMaps.put(AlriTraClientID.GDTFenBao, "GDTFenBaoSDK");
        sdkMaps.put(AlriTraClientID.GDTClickID, "GDTClickIDSDK");
        sdkMaps.put(AlriTraClientID.GDTAction, "GDTActionSDK");
        sdkMaps.put(AlriTraClientID.GDTActionTrace, "GDTActionSDK");
        sdkMaps.put(AlriTraClientID.YinXiangHy, "YinXiangHySDK");
        sdkMaps.put(AlriTraClientID.YueWen, "YueWenSDK");

        sdkMaps.put(AlriTraClientID.yidunlogin, "YiDunLoginSDK");

        // The key built here is "yidunloginV2", which has no constant of its own; it maps to the
        // same SDK name as yidunlogin.
        sdkMaps.put(AlriTraClientID.yidunlogin + "V2", "YiDunLoginSDK");

        sdkMaps.put(AlriTraClientID.KuaiShou, "KuaiShouSDK");
        sdkMaps.put(AlriTraClientID.TikTokLive, "TikTokLiveSDK");

        sdkMaps.put(AlriTraClientID.alipayweb, "AliPayWebSDK");

        sdkMaps.put(AlriTraClientID.weixinWap, "WeixinWapSDK");
        sdkMaps.put(AlriTraClientID.weixinPap, "WeiXinPaySDK");

        sdkMaps.put(AlriTraClientID.alipayFree, "AliPayFreeSDK");
        sdkMaps.put(AlriTraClientID.weixinShare, "WeixinShareSDK");

        sdkMaps.put(AlriTraClientID.oaid, "OaidSDK");
        // Key "oaidv2"; oaidks below maps to the same "OaidV2SDK".
        sdkMaps.put(AlriTraClientID.oaid + "v2", "OaidV2SDK");
        sdkMaps.put(AlriTraClientID.YinLian, "YinLianSDK");

        sdkMaps.put(AlriTraClientID.jingdong, "JingDongSDK");

        sdkMaps.put(AlriTraClientID.yidunzhiwen, "YiDunZhiWenSDK");
        sdkMaps.put(AlriTraClientID.yidunzhiwenV2, "YiDunZhiWenSDK");

        sdkMaps.put(AlriTraClientID.yidunProtect, "YiDunProtectSDK");
        sdkMaps.put(AlriTraClientID.yidunjiagu, "YiDunJiaGuSDK");

        sdkMaps.put(AlriTraClientID.huaweicar, "HuaWeiCarSDK");

        sdkMaps.put(AlriTraClientID.huaweipay, "HuaWeiPaySDK");

        sdkMaps.put(AlriTraClientID.douyinPay, "DouYinPaySDK");
        sdkMaps.put(AlriTraClientID.tyProt, "TyProtSDK");

        sdkMaps.put(AlriTraClientID.HuYa, "HuYaSDK");
        sdkMaps.put(AlriTraClientID.yidunCaptcha, "YiDunCaptchaSDK");
        sdkMaps.put(AlriTraClientID.yidunLiveDetect, "YiDunLiveDetectSDK");

        sdkMaps.put(AlriTraClientID.honor, "HonorSDK");

        sdkMaps.put(AlriTraClientID.huaweiScreen, "HuaWeiScreenSDK");
        sdkMaps.put(AlriTraClientID.applog, "AppLogSDK");
        sdkMaps.put(AlriTraClientID.tyDwGuest, "TyDwGuestSDK");
        sdkMaps.put(AlriTraClientID.kuaishouFenBao, "KuaishouFenBaoSDK");
        sdkMaps.put(AlriTraClientID.newPayUI, "NewPayUISDK");
        sdkMaps.put(AlriTraClientID.aihelp, "AiHelpSDK");
        // A literal key with no matching constant in this class, so callers must spell "baiduVID"
        // exactly.
        sdkMaps.put("baiduVID", "BaiduVIDSDK");
        sdkMaps.put(AlriTraClientID.hwJPOrderLimit, "HwJPOrderLimitSDK");

        sdkMaps.put(AlriTraClientID.TTActivateAttribution, "TTActivateAttributionSDK");

        sdkMaps.put(AlriTraClientID.kuaiShouMonitors, "KuaishouMonitorsSDK");

        sdkMaps.put(AlriTraClientID.oaidks, "OaidV2SDK");

        sdkMaps.put(AlriTraClientID.TyTrace, "TyTraceSDK");

        // Two keys, "applogtrace" and the literal "appconverttrace", both map to "AppLogTraceSDK".
        sdkMaps.put(AlriTraClientID.applog + "trace", "AppLogTraceSDK");
        sdkMaps.put("appconverttrace", "AppLogTraceSDK");
        sdkMaps.put(AlriTraClientID.JDAliMiniProgramPay, "JDAliMiniProgramPaySDK");

        sdkMaps.put(AlriTraClientID.DouyinOpen, "DouyinOpenSDK");

        sdkMaps.put(AlriTraClientID.KuaishouTrace, "KuaishouTraceSDK");
        sdkMaps.put(AlriTraClientID.leidian, "LeidianSDK");
        sdkMaps.put(AlriTraClientID.Mumu, "MumuSDK");
        sdkMaps.put(AlriTraClientID.samsung, "SamsungSDK");
        sdkMaps.put(AlriTraClientID.douyinDatalink, "DouyinDatalinkSDK");
        sdkMaps.put(AlriTraClientID.tiktokliveqdjy, "TiktokliveqdjySDK");
        sdkMaps.put(AlriTraClientID.tywjql, "TyWjqlSDK");

        sdkMaps.put(AlriTraClientID.TaptapActionTrace, "TaptapActionSDK");

    }

    /**
     * Fills a display-label map for fewer keys than initSDKMap. Keys without a label here, such as
     * GDTAction or oaid, give null from HashMap.get, so callers need a fallback. Several keys
     * share a label, for example mi and midanji both give "小米登录".
     */
    public static void initSdkLabel(HashMap<String, String> sdkLabels) {
        sdkLabels.put(AlriTraClientID.qihoo, "360登录");
        sdkLabels.put(AlriTraClientID.qihoodj, "360登录");

        sdkLabels.put(AlriTraClientID.mi, "小米登录");
        sdkLabels.put(AlriTraClientID.midanji, "小米登录");

        sdkLabels.put(AlriTraClientID.nearme, "OPPO登录");

        sdkLabels.put(AlriTraClientID.vivo, "VIVO登录");

        sdkLabels.put(AlriTraClientID.uc, "UC登录");

        sdkLabels.put(AlriTraClientID.Meizu, "魅族登录");
        sdkLabels.put(AlriTraClientID.MeizuDanji, "魅族登录");
        sdkLabels.put(AlriTraClientID.JinRiTouTiao, "今日头条");
        sdkLabels.put(AlriTraClientID.alipay, "支付宝");
        sdkLabels.put(AlriTraClientID.tyGuest, "快速开始");
        // This label is computed once, when the method runs, so alritra_appId must already be
        // readable from ThirdSDKManager at that point.
        sdkLabels.put(AlriTraClientID.tyAccount, getTyAccountLabel());
        sdkLabels.put(AlriTraClientID.tyOneKey, "手机一键登录");


        sdkLabels.put(AlriTraClientID.ucdj, "UC登录");

        sdkLabels.put(AlriTraClientID.Weixin, "微信登录");
        sdkLabels.put(AlriTraClientID.WeixinPay, "微信登录");
        sdkLabels.put(AlriTraClientID.m4399, "4399登录");

        sdkLabels.put(AlriTraClientID.bdgame, "百度游戏");
        sdkLabels.put(AlriTraClientID.ysdk, "应用宝登录");


        sdkLabels.put(AlriTraClientID.sanxing, "三星登录");

        sdkLabels.put(AlriTraClientID.m4399wy, "4399网游");

        sdkLabels.put(AlriTraClientID.douyu, "斗鱼登录");

        sdkLabels.put(AlriTraClientID.vivounion4240, "VIVO登录");
        sdkLabels.put(AlriTraClientID.ly233, "233登录");

        sdkLabels.put(AlriTraClientID.bilibili, "哔哩哔哩登录");

        sdkLabels.put(AlriTraClientID.douyin, "抖音");
        sdkLabels.put(AlriTraClientID.huawei5,
                "华为登陆");
        sdkLabels.put(AlriTraClientID.huawei5_v2,
                "华为登陆");

        sdkLabels.put(AlriTraClientID.YinXiangHy, "印象互娱");
        sdkLabels.put(AlriTraClientID.YueWen, "阅文");
        sdkLabels.put(AlriTraClientID.KuaiShou, "快手");
        sdkLabels.put(AlriTraClientID.TikTokLive, "抖音直播");
        sdkLabels.put(AlriTraClientID.alipayweb, "支付宝");

        sdkLabels.put(AlriTraClientID.weixinWap, "微信登录");
        sdkLabels.put(AlriTraClientID.alipayFree, "支付宝");
        sdkLabels.put(AlriTraClientID.YinLian, "银联支付");

        sdkLabels.put(AlriTraClientID.jingdong, "京东");
        sdkLabels.put(AlriTraClientID.huaweicar, "华为登录");
        sdkLabels.put(AlriTraClientID.huaweipay, "华为钱包支付");
        sdkLabels.put(AlriTraClientID.HuYa, "虎牙登陆");
        sdkLabels.put(AlriTraClientID.yidunCaptcha, "易盾行为验证码");
        sdkLabels.put(AlriTraClientID.yidunLiveDetect, "易盾人脸识别");

        sdkLabels.put(AlriTraClientID.honor, "荣耀");

        sdkLabels.put(AlriTraClientID.huaweiScreen, "华为智慧屏");
        sdkLabels.put(AlriTraClientID.tyDwGuest, "电玩游客");
        sdkLabels.put(AlriTraClientID.Mumu, "Mumu");
        sdkLabels.put(AlriTraClientID.samsung, "Samsung");
        sdkLabels.put(AlriTraClientID.tiktokliveqdjy, "抖音全端");
    }

    /**
     * Returns "手机登录" only when alritra_appId is non-empty and its integer value is above 9999.
     * "10000" gives that label, while "9999", null or "" give "账号登录". A non-numeric or
     * out-of-int-range ID makes Integer.parseInt throw NumberFormatException, which escapes
     * through initSdkLabel.
     */
    private static String getTyAccountLabel() {
        String appID = ThirdSDKManager.getString("alritra_appId");
        if (!TextUtils.isEmpty(appID) && Integer.parseInt(appID) > 9999) {
            return "手机登录";
        }
        return "账号登录";
    }

    /**
     * Example: "Android_4.1_tyGuest,weixin.alipay.0.alritra.alritra" gives sys "Android", version
     * "4.1", loginType [tyGuest, weixin], payType [alipay], special "0", and "alritra" for both
     * channels. On a format error the method returns early, and any field not yet set keeps its
     * earlier value.
     */
    void parse() {
        // split drops trailing empty strings, so "Android_4.1_" yields two parts and is rejected;
        // an ID with extra underscores yields more than three and is rejected too.
        String[] sp = clientId.split("_");
        if (sp.length != 3) {
            SDKLog.e("ClientID Format Err!!!");
            return;
        }
        // sys and version are assigned before the second count check, so an ID that fails that
        // check still updates these two, while the list and channel fields are left untouched.
        sys = sp[0];
        version = sp[1];
        String p = sp[2];
        // The dot is escaped because split takes a regular expression, in which a bare "." matches
        // any character. Trailing empty parts are dropped here as well, so an empty subChannel
        // fails the count check, while an empty inner part such as special is kept as "".
        String[] pl = p.split("\\.");
        if (pl.length != 5) {
            SDKLog.e("ClientID Format Err!!!");
            return;
        }
        // An empty login part still yields a one-element array holding "", not an empty array,
        // because "".split(",") returns [""]. Likewise "a,,b" gives three entries, the middle one
        // empty.
        loginType = pl[0].split(",");
        payType = pl[1].split(",");
        special = pl[2];
        mainChannel = pl[3];
        subChannel = pl[4];
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Only stores the new string; the parsed fields keep their earlier values until parse is
     * called again, which same-package code can do.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Returns the internal array itself, so changes the caller makes to it alter this object's
     * login types.
     */
    public String[] getLoginType() {
        return loginType;
    }

    public void setLoginType(String[] loginType) {
        this.loginType = loginType;
    }

    /**
     * Same as getLoginType: the caller receives the stored array, not a copy.
     */
    public String[] getPayType() {
        return payType;
    }

    public void setPayType(String[] payType) {
        this.payType = payType;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getMainChannel() {
        return mainChannel;
    }

    public void setMainChannel(String mainChannel) {
        this.mainChannel = mainChannel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public String getSys() {
        return sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
