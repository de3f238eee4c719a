/*
 * Base for the screens of the code-auth login flow. Each state holds the TyLoginController that
 * switches states and an optional source state used for going back. Subclasses must handle the
 * back key; the other hooks do nothing by default.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;

public abstract class CodeAuthUIState {
    protected TyLoginController context;
    // 标记从哪里来的
    protected CodeAuthUIState mFromState;

    public CodeAuthUIState(TyLoginController context) {
        this.context = context;
    }

    public void setContext(TyLoginController context) {
        this.context = context;
    }

    public void markFromState(CodeAuthUIState state) {
        this.mFromState = state;
    }

    /**
     * Going back is possible only after markFromState has set a non-null state.
     */
    public boolean canBack() {
        return this.mFromState != null;
    }

    public CodeAuthUIState getFromState() {
        return this.mFromState;
    }

    public abstract void onBackByKeyDown();

    public void onClickBackIcon() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public String getFlowPage() {
        return "";
    }

    public void updateUI(CodeAuthLoginActivity loginActivity) {
    }
}
