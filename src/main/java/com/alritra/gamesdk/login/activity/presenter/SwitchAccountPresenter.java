/*
 * Presenter for the account-switch list. initViews decides whether a user is signed in, meaning a
 * login result whose info has a non-empty token, unless config hides logout. That flag drives the
 * title bar, the logout button and the list refresh on resume. Tapping an account opens password
 * reset for the signed-in user, logs in another account by stored token or password, or opens
 * phone binding when it has no phone.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginInfo;

public class SwitchAccountPresenter {
    private AlriTraSwitchAccount activity;
    // 判断当前登陆状态
    private boolean isLogin = false;

    public SwitchAccountPresenter(AlriTraSwitchAccount activity) {
        this.activity = activity;
    }

    public void initViews() {
        if (null != LoginManager.getInstance().getLoginResult()) {
            LoginInfo loginInfo = LoginManager.getInstance().getLoginResult().loginInfo;
            if (loginInfo == null || TextUtils.isEmpty(loginInfo.token)) {
                isLogin = false;
            } else {
                isLogin = true;
            }
        } else {
            isLogin = false;
        }

        // 配置为隐藏登出时，不显示退出
        if (ThirdSDKManager.getString("alritra_hide_logou").equals("true")) {
            isLogin = false;
        }
        activity.initTitle();
        activity.initTitleBar(isLogin);
        if (isLogin) {
            activity.showLogout();
        } else {
            activity.hideLogout();
        }

    }

    public void onResume() {
        // Uses the flag computed in initViews, so initViews must have run before the first resume
        // call.
        activity.refreshList(isLogin);
    }

    public void onAccountItemClick(LocalLoginDataWrapper data) {
        if (!TextUtils.isEmpty(data.getPhone())) {
            // A match with the SDK's current uid means the tapped account is the signed-in one, so
            // it goes to password reset instead of a new login.
            if (data.getId().equals(SDKWrapper.getInstance().getUid())) {
                // 登录用户，重置密码
                resetPassword(data);
            } else {
                tryLogin(data);
            }

        } else {
            // 没有绑定手机，进入绑定
            LoginManager.getInstance().showBindActivity(true, data.getId());
        }
    }

    /**
     * 尝试登陆
     */
    public void tryLogin(LocalLoginDataWrapper data) {
        // A stored token signs in directly; without one, the password login screen opens with the
        // wrapper.
        if (!TextUtils.isEmpty(data.getToken())) {
            // 前端快速登陆
            LoginManager.getInstance().loginByToken(activity, data.getToken());
        } else {
            LoginManager.getInstance().showPwdLogin(activity, data);
        }

    }

    /**
     * 重新设置密码
     */
    public void resetPassword(LocalLoginDataWrapper data) {
        ViewEventData.LoginClick clickData = new ViewEventData.LoginClick();
        // Only the phone is passed, and ResetPwdPresenter shows it as a fixed account.
        clickData.account = data.getPhone();
        AlriTraResetPwdAct.start(activity, clickData);

    }

    /**
     * logout
     */
    public void onLogoutClick() {
        // Logs out through the SDK, then closes this screen.
        SDKAPI.getIns().logout();
        activity.finish();
    }

    public void free() {
        this.activity = null;
    }
}
