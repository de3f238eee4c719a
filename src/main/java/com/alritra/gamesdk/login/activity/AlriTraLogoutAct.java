/*
 * Shows the account passed as login_data_model, with change-password and logout buttons, and
 * leaves all behavior to LogoutPresenter. init sets the title, finds and wires the two buttons,
 * then calls presenter.initViews. setTip and showChangePwd act on views found in init, so they
 * only work after it. The presenter is created in setupComponent and freed in freeComponent.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.activity.presenter.LogoutPresenter;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

/**
 * The logged-in account with change password and logout.
 */
public class AlriTraLogoutAct extends AlriTraBaseActivity {
    private TextView tip;
    private View changePwd;
    private View logout;
    private LogoutPresenter presenter;

    public static void start(Context context, LocalLoginDataWrapper data) {
        Intent intent = new Intent(context, AlriTraLogoutAct.class);
        intent.putExtra("login_data_model", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_logout");
    }

    @Override
    protected void setupComponent() {
        presenter = new LogoutPresenter(this);
    }

    @Override
    protected void freeComponent() {
        presenter.free();
        // free runs before nulling so the presenter can release what it holds; a click after this
        // would reach a null presenter.
        presenter = null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initTitle();
        setTitleText(getString("sdk_logout"));
        tip = (TextView) findViewById("tip");
        changePwd = findViewById("change_pwd");
        logout = findViewById("logout");
        bindViewClick(changePwd);
        bindViewClick(logout);
        presenter.initViews();
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    public void showChangePwd(boolean show) {
        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
        changePwd.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views are told apart by identity against the fields found in init; super.onClick runs
        // first for the base activity's own views.
        if (v == changePwd) {
            presenter.onChangePwdClick();
        } else if (v == logout) {
            presenter.onLogoutClick();
        }
    }
}
