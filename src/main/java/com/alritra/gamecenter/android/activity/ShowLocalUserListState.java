/*
 * List of saved local users; entering it refreshes the last-login time calculation. The back key
 * returns to the selected-user state held by the controller, not to a marked source state.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamecenter.android.third.view.LoginUserInfoView;

public class ShowLocalUserListState extends CodeAuthUIState {

    public ShowLocalUserListState(TyLoginController context) {
        super(context);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        LoginUserInfoView.updateCalculateLastLoginTime();
    }

    @Override
    public void onBackByKeyDown() {
        context.transformToState(context.mSelectedLoginUserState);
    }

    @Override
    public void updateUI(final CodeAuthLoginActivity loginActivity) {
        super.updateUI(loginActivity);
        loginActivity.showLocalUserListUI();
    }
}
