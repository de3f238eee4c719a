/*
 * Phone-number entry screen: entering it reports a "phone_number" page show, back returns to the
 * state that opened it, and the view is told whether one-key login is supported.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamecenter.android.third.YDLoginGAReport;
import com.alritra.gamecenter.android.third.YDRBStatus;

public class InputPhoneNumberState extends CodeAuthUIState {

    public InputPhoneNumberState(TyLoginController context) {
        super(context);
    }

    @Override
    public void onBackByKeyDown() {
        if (this.mFromState != null) {
            // Unlike the two password states, this uses the single-argument transformToState
            // overload. The source is cleared afterwards, so a repeated back press is ignored.
            context.transformToState(this.mFromState);
            this.mFromState = null;
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        YDLoginGAReport.getInstance().reportYDLoginActShow("phone_number");
    }

    @Override
    public String getFlowPage() {
        return "phone_number";
    }

    @Override
    public void onClickBackIcon() {
        super.onClickBackIcon();
        if (this.mFromState != null) {
            context.transformToState(this.mFromState);
            this.mFromState = null;
        }
    }

    @Override
    public void updateUI(CodeAuthLoginActivity loginActivity) {
        super.updateUI(loginActivity);
        // The one-key flag is read from YDRBStatus again on every UI update.
        loginActivity.showInputPhoneUI(YDRBStatus.getInstance().isSupportOneKey());
        if (this.mFromState != null) {
            loginActivity.showBackIcon();
        }
        loginActivity.showCloseIcon();
    }
}
