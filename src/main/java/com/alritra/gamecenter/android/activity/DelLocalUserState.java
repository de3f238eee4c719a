/*
 * Screen for deleting saved local users. The back key always returns to the controller's local
 * user list state, and the UI shows the delete view with a close icon.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;

public class DelLocalUserState extends CodeAuthUIState {

    public DelLocalUserState(TyLoginController context) {
        super(context);
    }

    @Override
    public void onBackByKeyDown() {
        context.transformToState(context.mShowLocalUserListState);
    }

    @Override
    public void updateUI(final CodeAuthLoginActivity loginActivity) {
        super.updateUI(loginActivity);
        loginActivity.showDelLocalUserUI();
        loginActivity.showCloseIcon();
    }
}
