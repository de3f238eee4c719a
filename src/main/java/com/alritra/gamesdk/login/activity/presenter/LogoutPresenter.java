/*
 * Backs the logged-in account screen. initViews reads a local account from the intent and, if one
 * is present, shows a tip with its formatted phone and id; the change-password entry is shown only
 * when the login config enables accounts. Change password opens the reset screen, prefilled with
 * the phone when one is known. Logout calls the SDK logout and then finishes the activity.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.activity.AlriTraLogoutAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.util.Util;

public class LogoutPresenter {

    private static final String LOGIN_DATA_MODEL = "login_data_model";
    private AlriTraLogoutAct activity;

    private LocalLoginDataWrapper data = null;

    public LogoutPresenter(AlriTraLogoutAct activity) {
        this.activity = activity;
    }

    public void free() {
        activity = null;
    }

    public void initViews() {
        Bundle bundle = activity.getIntent().getExtras();
        // A missing extra leaves data null, so no tip is set and onChangePwdClick opens the reset
        // screen with a null LoginClick.
        if (bundle != null && bundle.containsKey(LOGIN_DATA_MODEL)) {
            data = (LocalLoginDataWrapper) bundle.getSerializable(LOGIN_DATA_MODEL);
        }
        if (data != null) {
            String tip = String.format(activity.getString("sdk_logout_tip01"),
                    Util.formatPhoneNumber(data.getPhone()), data.getId());
            activity.setTip(tip);
        }
        LoginConfig loginConfig = SDKWrapper.getInstance().getLoginConfig();
        if (loginConfig != null && loginConfig.account) {
            activity.showChangePwd(true);
        } else {
            activity.showChangePwd(false);
        }

    }

    public void onChangePwdClick() {
        // Stays null unless a non-empty phone exists, so the reset screen is prefilled only with a
        // real number.
        ViewEventData.LoginClick loginClick = null;
        if (data != null) {
            //fill in phone number
            if (!TextUtils.isEmpty(data.getPhone())) {
                loginClick = new ViewEventData.LoginClick();
                loginClick.account = data.getPhone();
            }
        }
        AlriTraResetPwdAct.start(activity, loginClick);
    }

    public void onLogoutClick() {
        SDKAPI.getIns().logout();
        activity.finish();
    }
}
