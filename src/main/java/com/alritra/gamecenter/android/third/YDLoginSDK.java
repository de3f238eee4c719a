/*
 * Holds two process-wide switches for showing the guest and WX login options, created lazily
 * through the Holder class.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKWrapper;

public class YDLoginSDK {

    private Boolean isShowWXLogin;
    private Boolean isShowGuestLogin;

    public static YDLoginSDK getInstance() {
        return Holder.ins;
    }

    /**
     * Guest login shows unless hide_guest contains "true": an empty or missing value shows it, and
     * "true" hides it. The WX switch starts on.
     */
    private YDLoginSDK() {
        String gameLoginType = ThirdSDKManager.getString(SDKWrapper.getInstance().getContext(), "hide_guest");
        this.isShowGuestLogin = TextUtils.isEmpty(gameLoginType) || !gameLoginType.contains("true");
        this.isShowWXLogin = true;
    }

    public void showWXLogin(Boolean isShow) {
        isShowWXLogin = isShow;
    }

    public Boolean isShowWXLogin() {
        return isShowWXLogin;
    }

    public void showGuestLogin(Boolean isShow) {
        isShowGuestLogin = isShow;
    }

    public Boolean isShowGuestLogin() {
        return isShowGuestLogin;
    }

    private static class Holder {
        private static final YDLoginSDK ins = new YDLoginSDK();
    }
}
