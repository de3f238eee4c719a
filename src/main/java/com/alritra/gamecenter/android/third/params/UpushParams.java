package com.alritra.gamecenter.android.third.params;

/**
 * The U-Push channel's parameters in PushParams. UPush adds the app key and secret it reads from
 * the app's resources (UMENG_APPKEY, UMENG_APPSECRET).
 */
public class UpushParams {
    private String upushAppkey;
    private String upushAppSecret;

    public void addUpush(String appkey, String appSecret) {
        upushAppkey = appkey;
        upushAppSecret = appSecret;
    }

    public String getUpushAppkey() {
        return upushAppkey;
    }
}
