/*
 * Builds the login ways screen and forwards its taps to a PreLoginPresenter, which decides what is
 * shown by calling back the show and hide methods here. init collects four way buttons into ways
 * in order (way_1 first) and hands them to the presenter. The presenter must exist by then, so
 * setupComponent has to run before init. Taps reach onClick, which routes the single login and
 * local account views by identity, and hands any other view carrying a String tag to the presenter
 * as a login way named by that tag.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.activity.presenter.PreLoginPresenter;
import com.alritra.gamesdk.login.model.data.LoginConfig;

import java.util.ArrayList;

/**
 * The login ways screen: a button per way (way_1..way_4), the local accounts, single login, the
 * tip and the user agreement box.
 */
public class AlriTraPreLoginAct extends AlriTraBaseActivity {
    private final ArrayList<TextView> ways = new ArrayList<>();
    private View singleLogin;
    private View localAccount;
    private TextView tips;
    private CheckBox protocol;
    private PreLoginPresenter presenter;

    public static void start(Context context) {
        Intent intent = new Intent(context, AlriTraPreLoginAct.class);
        // The new task flag lets a Context that is not an Activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_pre_login");
    }

    @Override
    protected void setupComponent() {
        presenter = new PreLoginPresenter(this);
    }

    @Override
    protected void freeComponent() {
        presenter.free();
        // After this the presenter is gone, so init, showLoginWay and onClick must not run.
        presenter = null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initTitle();
        setTitleText(getString("sdk_title_login"));
        for (int i = 1; i <= 4; i++) {
            ways.add((TextView) findViewById("way_" + i));
        }
        singleLogin = findViewById("single_login");
        localAccount = findViewById("local_account");
        tips = (TextView) findViewById("tips");
        protocol = (CheckBox) findViewById("protocol");
        bindViewClick(singleLogin);
        bindViewClick(localAccount);
        presenter.initLoginWays(ways);
    }

    /**
     * Only the forced way (sdk_subType) is offered.
     */
    public void showForceLoginStyle(String forceLogin) {
        LoginConfig.SdkInfo info = new LoginConfig.SdkInfo();
        info.name = forceLogin;
        // The label is looked up by the part after the first underscore, so "a_b" gives "b"; with
        // no underscore indexOf is -1 and the whole name is used.
        info.label = ThirdSDKManager.getIns().getSDKLabel(forceLogin.substring(forceLogin.indexOf('_') + 1));
        // The tag is what onClick hands to presenter.onWayClick.
        ways.get(0).setTag(forceLogin);
        bindViewClick(ways.get(0));
        showLoginWay(ways.get(0), info);
        for (int i = 1; i < ways.size(); i++) {
            hideLoginWay(ways.get(i));
        }
    }

    public void showLoginWay(TextView way, LoginConfig.SdkInfo info) {
        way.setText(presenter.getWayLabel(info));
        int background = presenter.getLoginWayBg(info.name);
        // A resource id of 0 or less means no background, so the layout's own one stays.
        if (background > 0) {
            way.setBackgroundResource(background);
        }
        way.setVisibility(View.VISIBLE);
    }

    public void hideLoginWay(TextView way) {
        way.setVisibility(View.GONE);
    }

    /**
     * With no way to offer, the screen says so in the tip.
     */
    public void updateWays(ArrayList<LoginConfig.SdkInfo> types) {
        // A non-empty list leaves the tip as it is.
        if (types.isEmpty()) {
            showTips(ThirdSDKManager.getString("ty_sdk_login_configuration_exception"));
        }
    }

    public void initSingleLoginBtn(boolean single) {
        singleLogin.setVisibility(single ? View.VISIBLE : View.GONE);
    }

    public void showLocalAccounts() {
        localAccount.setVisibility(View.VISIBLE);
    }

    public void hideLocalAccounts() {
        localAccount.setVisibility(View.GONE);
    }

    public void showTips(String text) {
        tips.setText(text);
        tips.setVisibility(View.VISIBLE);
    }

    public void hideTips() {
        tips.setVisibility(View.GONE);
    }

    public boolean isProtocolChecked() {
        return protocol.isChecked();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == singleLogin) {
            presenter.onSingleLogin();
        } else if (v == localAccount) {
            presenter.onlocalClick();
        } else if (v.getTag() instanceof String) {
            presenter.onWayClick((String) v.getTag());
        }
    }
}
