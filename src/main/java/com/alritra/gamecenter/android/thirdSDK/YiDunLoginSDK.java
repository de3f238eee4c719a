/*
 * Wraps the YiDunLogin singleton as a login, logout and extend SDK under the key "yidunlogin". The
 * constructor takes the instance, and onApplicationCreate initializes it and registers this
 * object. Login, logout and command calls go to the helper. The class also reports its identity,
 * with the real version read from QuickLogin.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.netease.nis.quicklogin.QuickLogin;
import com.alritra.gamecenter.android.third.YiDunLogin;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LogoutSDKs;
import com.alritra.gamesdk.event.data.LoginEventData;

public class YiDunLoginSDK extends SDKBase implements SDKLogin, SDKLogout, SDKExtend, SDKIdentifier {

    private final YiDunLogin yidun;

    public YiDunLoginSDK() {
        // Set at construction, so yidun is never null in the methods below, even before
        // onApplicationCreate.
        yidun = YiDunLogin.ins();
    }

    @Override
    public void login(LoginEventData.Login login) {
        yidun.login(login.context, login);
    }

    /**
     * Left empty, so a switch routed to this SDK starts no login.
     */
    @Override
    public void switchLogin(LoginEventData.Login login) {

    }

    @Override
    public void onAttachBaseContext(Context attachBaseContext, Application application) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onActivityCreate(Activity activity) {
        yidun.onActivityCreate(activity);
    }

    @Override
    public void onApplicationCreate(final Application application) {
        // Base class setup runs before the helper is initialized and this object is registered.
        super.onApplicationCreate(application);
        yidun.onApplicationCreate(application);
        LoginSDKs.get().regist("yidunlogin",this);
        LogoutSDKs.get().regist("yidunlogin",this);
        ExtendSDKs.get().regist("yidunlogin",this);
    }

    @Override
    public void logout() {
        yidun.logout();
    }

    @Override
    public void command(LoginEventData.Login login) {
        yidun.command(login);
    }

    @Override
    public String getSdkID() {
        return "yidunlogin";
    }

    @Override
    public String getSdkRealVersion() {
        // Read from the QuickLogin singleton each time it is called.
        return QuickLogin.getInstance().getSDKVersion();
    }

    @Override
    public int getSdkBusinessVersion() {
        return 1;
    }
}
