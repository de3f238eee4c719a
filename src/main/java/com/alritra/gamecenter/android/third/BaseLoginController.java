package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.util.ActivityTaskStackUtil;

/**
 * Shared parts of the login controllers: the stored login records, one loading dialog, and saving
 * a record after a login.
 */
public abstract class BaseLoginController {

    protected YDLoginUserRecordService mService = YDLoginUserRecordService.getInstance();
    private Dialog mLoadingDialog;

    public abstract void onApplicationCreate(Application application);

    public abstract void onActivityCreate(Activity activity);

    protected void showLoadingDialog(Activity activity) {
        dismissLoadingDialog();
        if (activity != null && !activity.isFinishing()) {
            mLoadingDialog = DialogFactory.loading(activity);
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Fills the record from the login answer (user id, token, name), counts the login and keeps
     * it as the last login, which token login reads back. An answer without an account is not
     * saved.
     */
    protected void saveLoginEntity(LoginRecordEntity entity, String loginResultJson) {
        LoginResult result = new LoginResult().parse(loginResultJson);
        if (result.loginInfo == null) {
            return;
        }
        entity.userId = result.loginInfo.userId;
        entity.token = result.loginInfo.token;
        if (!android.text.TextUtils.isEmpty(result.loginInfo.userName)) {
            entity.snsName = result.loginInfo.userName;
        }
        LoginRecordEntity old = mService.getLoginRecordByUserId(entity.userId);
        entity.loginTimes = (old == null ? 0 : old.loginTimes) + 1;
        entity.lastLoginTime = System.currentTimeMillis();
        mService.saveLoginRecordEntity(entity);
        mService.saveLastLoginRecord(entity);
    }

    /**
     * The activity in front, or the given one when none is.
     */
    protected Activity getResumedActivity(Activity fallback) {
        Activity activity = ActivityTaskStackUtil.getForegroundActivity();
        return activity != null ? activity : fallback;
    }
}
