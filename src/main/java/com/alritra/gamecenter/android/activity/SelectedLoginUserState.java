/*
 * Shows the saved login record currently selected in the controller. The back key is ignored here,
 * and entering the state refreshes the last-login time calculation in LoginUserInfoView.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamecenter.android.third.view.LoginUserInfoView;

public class SelectedLoginUserState extends CodeAuthUIState {

    public SelectedLoginUserState(TyLoginController context) {
        super(context);
    }

    @Override
    public void onBackByKeyDown() {
    }

    @Override
    public void onEnter() {
        super.onEnter();
        LoginUserInfoView.updateCalculateLastLoginTime();
    }

    @Override
    public void updateUI(final CodeAuthLoginActivity loginActivity) {
        super.updateUI(loginActivity);
        loginActivity.showSelectedUserUI(context.getSelectedLoginRecord());
    }
}
