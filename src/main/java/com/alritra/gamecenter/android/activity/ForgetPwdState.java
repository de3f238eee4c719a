/*
 * Password-reset screen: entering it reports a "phone_password_reset" page show, and both the back
 * key and the back icon return to the state that opened it.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamecenter.android.third.YDLoginGAReport;

public class ForgetPwdState extends CodeAuthUIState {

    public ForgetPwdState(TyLoginController context) {
        super(context);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        YDLoginGAReport.getInstance().reportYDLoginActShow("phone_password_reset");
    }

    @Override
    public void onBackByKeyDown() {
        if (this.mFromState != null) {
            context.transformToState(this.mFromState, false);
            // Clearing the source after returning makes a second back press do nothing until
            // markFromState is called again.
            this.mFromState = null;
        }
    }

    @Override
    public String getFlowPage() {
        return "phone_password_reset";
    }

    @Override
    public void onClickBackIcon() {
        super.onClickBackIcon();
        if (this.mFromState != null) {
            context.transformToState(this.mFromState, false);
            this.mFromState = null;
        }
    }

    @Override
    public void updateUI(CodeAuthLoginActivity loginActivity) {
        super.updateUI(loginActivity);
        loginActivity.showForgetPwdUI();
        // The back icon appears only when there is a state to return to; the close icon is always
        // shown.
        if (this.mFromState != null) {
            loginActivity.showBackIcon();
        }
        loginActivity.showCloseIcon();
    }
}
