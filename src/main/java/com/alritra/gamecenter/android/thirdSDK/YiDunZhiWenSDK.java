/*
 * Wraps a YiDunZhiWen helper as an extend SDK registered under "yidunzhiwen". Its identifier,
 * "yidun_device_id", differs from that registry key. The helper is created in onApplicationCreate,
 * so that must run before onActivityCreate, command or getYiDunZhiWenInfo. Each of those calls
 * dereferences the helper without a null check.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.netease.mobsec.deviceid.NEDevice;
import com.alritra.gamecenter.android.third.YiDunZhiWen;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * <p>
 * 易盾指纹
 */
public class YiDunZhiWenSDK extends SDKBase
        implements SDK, SDKExtend, SDKExtend.YiDunZhiWenAble, SDKIdentifier {

    /**
     * Null until onApplicationCreate, and replaced by a new instance each time that method runs.
     */
    private YiDunZhiWen yiDunZhiWen;

    @Override
    public void onAttachBaseContext(Context attachBaseContext, Application application) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onActivityCreate(Activity activity) {
        yiDunZhiWen.init(activity);
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        yiDunZhiWen = new YiDunZhiWen();
        ExtendSDKs.get().regist("yidunzhiwen", this);
    }

    @Override
    public void command(LoginEventData.Login login) {
        yiDunZhiWen.command(login);
    }

    @Override
    public void getYiDunZhiWenInfo(SDKCallBack.FingerPointInfo fingerPointInfo) {
        // The result reaches the caller through the given callback, filled in by the helper.
        yiDunZhiWen.getYiDunZhiWenInfo(fingerPointInfo);
    }

    @Override
    public String getSdkID() {
        return "yidun_device_id";
    }

    @Override
    public String getSdkRealVersion() {
        // A new NEDevice is built on each call only to read its version.
        return new NEDevice().getSDKVersion();
    }

    @Override
    public int getSdkBusinessVersion() {
        return 1;
    }
}
