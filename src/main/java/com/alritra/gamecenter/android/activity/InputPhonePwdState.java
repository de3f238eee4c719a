/*
 * Phone-and-password screen built like the password-reset state: entering it reports
 * "phone_password", back returns to the opening state with false as the second argument, and the
 * view receives the one-key support flag.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamecenter.android.third.YDLoginGAReport;
import com.alritra.gamecenter.android.third.YDRBStatus;

public class InputPhonePwdState extends CodeAuthUIState {

    public InputPhonePwdState(TyLoginController context) {
        super(context);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        YDLoginGAReport.getInstance().reportYDLoginActShow("phone_password");
    }

    @Override
    public void onBackByKeyDown() {
        if (this.mFromState != null) {
            context.transformToState(this.mFromState, false);
            // After the source is cleared, a later back press does nothing until a new source
            // state is marked.
            this.mFromState = null;
        }
    }

    @Override
    public String getFlowPage() {
        return "phone_password";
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
        loginActivity.showInputPhonePwdUI(YDRBStatus.getInstance().isSupportOneKey());
        // The back icon appears only when a source state exists; the close icon is always shown.
        if (this.mFromState != null) {
            loginActivity.showBackIcon();
        }
        loginActivity.showCloseIcon();
    }
}
