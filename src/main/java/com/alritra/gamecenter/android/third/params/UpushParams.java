package com.alritra.gamecenter.android.third.params;

/**
 * The U-Push channel's parameters in PushParams. UPush adds the app key it reads from the app's
 * resources (UMENG_APPKEY), which the push token report carries; the secret stays with U-Push.
 */
public class UpushParams {
    private String upushAppkey;

    public void addUpush(String appkey, String appSecret) {
        upushAppkey = appkey;
    }

    public String getUpushAppkey() {
        return upushAppkey;
    }
}
