/*
 * Runs the phone and password login screen and hands every input and tap to a PwdLoginPresenter.
 * The presenter answers through the methods here: showTip and hideTip for the message, the default
 * and error setters for marking fields, and setStaticAccount for a fixed phone. start passes the
 * stored account as the Serializable extra "local_login_data". Each edit in either field reaches
 * the presenter, which is created in setupComponent and must exist before init runs.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.YdSampleTextWatcher;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.activity.presenter.PwdLoginPresenter;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

/**
 * Password login: phone, password, login, register and forgot password.
 */
public class AlriTraPwdLoginAct extends AlriTraBaseActivity {
    private TextView tip;
    private EditText account;
    private EditText password;
    private View submit;
    private View regist;
    private View forgotPwd;
    private PwdLoginPresenter presenter;

    public static void start(Context context, LocalLoginDataWrapper data) {
        Intent intent = new Intent(context, AlriTraPwdLoginAct.class);
        intent.putExtra("local_login_data", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_pwd_login");
    }

    @Override
    protected void setupComponent() {
        presenter = new PwdLoginPresenter(this);
    }

    @Override
    protected void freeComponent() {
        presenter.free();
        // Once the presenter is nulled, the watchers and onClick must not fire.
        presenter = null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tip = (TextView) findViewById("tip");
        account = (EditText) findViewById("account");
        password = (EditText) findViewById("password");
        submit = findViewById("submit");
        regist = findViewById("regist");
        forgotPwd = findViewById("forgot_pwd");
        bindViewClick(submit);
        bindViewClick(regist);
        bindViewClick(forgotPwd);
        // Watchers are added before presenter.initViews, so text the presenter sets there, such as
        // through setStaticAccount, already reaches onAccountTextChanged.
        account.addTextChangedListener(new YdSampleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.onAccountTextChanged(s);
            }
        });
        password.addTextChangedListener(new YdSampleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.onPwdTextChanged(s);
            }
        });
        presenter.initViews();
        setTitleText(getString("sdk_title_login"));
    }

    public void setDefaultState() {
        setAccountDefault();
        setPwdDefault();
    }

    public void showTip(String text) {
        tip.setText(text);
        tip.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        tip.setVisibility(View.GONE);
    }

    public void setStaticAccount(String phone) {
        account.setText(phone);
        // The field is disabled so the given phone can't be edited.
        account.setEnabled(false);
    }

    public void setAccountDefault() {
        // The selected state serves as the field's error mark: false is normal, and true, as set
        // by setAccountError, is an error. The password field works the same way.
        account.setSelected(false);
    }

    public void setAccountError() {
        account.setSelected(true);
    }

    public void setPwdDefault() {
        password.setSelected(false);
    }

    public void setPwdError() {
        password.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views are matched by identity, so any other clicked view is ignored here after the base
        // handling.
        if (v == submit) {
            presenter.loginClick();
        } else if (v == regist) {
            presenter.onRegistClick();
        } else if (v == forgotPwd) {
            presenter.onForgotPwdClick();
        }
    }
}
