/*
 * A thin SMS-login screen whose logic lives in LoginPresenter. init sets the title, finds the
 * views, and wires clicks, phone text changes and the code button to the presenter. Only then does
 * it hand the presenter the intent. The two start variants pass either a stored account
 * (local_login_data) or whether password login is hidden (hide_pwd_login); this class reads
 * neither extra itself. The presenter is created in setupComponent and released in freeComponent.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.alritra.gamecenter.android.third.YdSampleTextWatcher;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.activity.presenter.LoginPresenter;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.view.CodeButton;

/**
 * SMS code login: phone, code, "get code", login, and the way to password login.
 */
public class AlriTraLoginAct extends AlriTraBaseActivity {
    private EditText account;
    private EditText smsCode;
    private CodeButton getSmsCode;
    private View submit;
    private View pwdLogin;
    private LoginPresenter presenter;

    public static void start(Context context, LocalLoginDataWrapper data) {
        Intent intent = new Intent(context, AlriTraLoginAct.class);
        // putExtra needs the wrapper to be Parcelable or Serializable, so changing
        // LocalLoginDataWrapper's type can break this call.
        intent.putExtra("local_login_data", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, boolean hidePwdLogin) {
        Intent intent = new Intent(context, AlriTraLoginAct.class);
        intent.putExtra("hide_pwd_login", hidePwdLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_login");
    }

    @Override
    protected void setupComponent() {
        presenter = new LoginPresenter(this);
    }

    @Override
    protected void freeComponent() {
        presenter.free();
        // The anonymous listeners read the presenter field when they run, so they must not fire
        // after this point, or they hit null.
        presenter = null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initTitle();
        setTitleText(getString("sdk_title_login"));
        account = (EditText) findViewById("account");
        smsCode = (EditText) findViewById("sms_code");
        getSmsCode = (CodeButton) findViewById("get_sms_code");
        submit = findViewById("submit");
        pwdLogin = findViewById("pwd_login");
        bindViewClick(submit);
        bindViewClick(pwdLogin);
        account.addTextChangedListener(new YdSampleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.onAccountTextChanged(s);
            }
        });
        getSmsCode.setConditioner(new CodeButton.Conditioner() {
            @Override
            public boolean condition() {
                return presenter.validateAcc(true);
            }
        });
        getSmsCode.setListener(new CodeButton.CodeListener() {
            @Override
            public void onGetCode(int errorCode) {
                if (errorCode == 0) {
                    // Only errorCode 0 asks for a verify code; any other value is ignored.
                    presenter.requestVerifyCode();
                }
            }
        });
        // Runs after every view and listener is in place, so whatever the presenter does with the
        // intent's extras finds them ready.
        presenter.initViews(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter's state is added after the superclass has saved the view state.
        presenter.onDataSaved(outState);
    }

    /**
     * Selected false means normal styling and true means error styling; both methods only flip
     * that state.
     */
    public void showAccountNomalStyle() {
        account.setSelected(false);
    }

    public void showAccountErrorStyle() {
        account.setSelected(true);
    }

    public void hidePwdLogin() {
        pwdLogin.setVisibility(View.GONE);
    }

    public void showPwdLogin() {
        pwdLogin.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the code button back to CodeButton.State.NOMAL.
     */
    public void resetCodeBtn() {
        getSmsCode.setState(CodeButton.State.NOMAL);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == submit) {
            // Only the trimmed code is passed; the phone reaches the presenter through
            // onAccountTextChanged.
            presenter.onLoginClick(smsCode.getText().toString().trim());
        } else if (v == pwdLogin) {
            presenter.onPwdLoginClick();
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter runs first and may already finish the screen; isFinishing avoids a second
        // finish, so back always closes this screen, unlike the bind screen.
        presenter.onBackPressed();
        if (!isFinishing()) {
            finish();
        }
    }
}
