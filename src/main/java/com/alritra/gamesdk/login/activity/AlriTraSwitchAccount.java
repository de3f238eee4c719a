/*
 * Runs the account switching screen: a list of stored accounts and a logout link, with the choices
 * handled by a SwitchAccountPresenter. init finds the views, binds the logout click, sends list
 * item clicks to the presenter and then calls presenter.initViews. onResume also goes to the
 * presenter, which sets the title, shows or hides logout and refreshes the list through the public
 * methods.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.activity.presenter.SwitchAccountPresenter;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.view.AccountListView;

public class AlriTraSwitchAccount extends AlriTraBaseActivity {
    private AccountListView account_list = null;
    private TextView logout = null;
    private SwitchAccountPresenter presenter = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, AlriTraSwitchAccount.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_switch");
    }

    @Override
    protected void setupComponent() {
        presenter = new SwitchAccountPresenter(this);
    }

    @Override
    protected void freeComponent() {
        presenter.free();
        presenter = null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        account_list = (AccountListView) findViewById("account_list");
        logout = (TextView) findViewById("logout");
        bindViewClick(logout);

        account_list.setOnItemClickListener(new AccountListView.AccountListener() {

            @Override
            public void onItemClick(LocalLoginDataWrapper dataWrapper, int position) {
                // Only the chosen account wrapper is passed on; the position is dropped.
                presenter.onAccountItemClick(dataWrapper);
            }
        });
        presenter.initViews();
    }

    /**
     * The title depends on whether a user is logged in: the switch title when true, the login
     * title otherwise.
     */
    public void initTitleBar(boolean isLogin) {
        if (isLogin) {
            setTitleText(getString("sdk_title_switch"));
        } else {
            setTitleText(getString("sdk_title_login"));
        }
    }

    public void hideLogout() {
        logout.setVisibility(View.GONE);
    }

    public void showLogout() {
        // Each call redraws the underlined label and binds the click again before making the link
        // visible.
        drawUnderLine(logout, getString("sdk_logout"));
        bindViewClick(logout);
        logout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so the presenter can refresh each time the screen comes back.
        presenter.onResume();
    }

    /**
     * 刷新列表
     */
    public void refreshList(boolean showTTY) {
        // Null-checked so a refresh before init has found the list does nothing.
        if (account_list != null) {
            account_list.setDataType(showTTY);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == getId("logout")) {
            presenter.onLogoutClick();
        }
    }
}
