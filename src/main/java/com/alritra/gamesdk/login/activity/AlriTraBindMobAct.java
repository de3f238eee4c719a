/*
 * A phone-binding screen that leaves every decision to BindMobilePresenter. The activity finds its
 * widgets, forwards clicks, phone text changes and back presses, and exposes setters that change
 * the views. init uses the presenter made in setupComponent, so setupComponent must run first. The
 * setters dereference the widget fields, so they only work once init has found the views.
 * Listeners are not wired in init but in setListeners.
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
import com.alritra.gamesdk.login.activity.presenter.BindMobilePresenter;
import com.alritra.gamesdk.login.view.CodeButton;

/**
 * Binds a phone to an account (or registers the phone): phone, code, "get code", submit. A forced
 * bind can't be left with back.
 */
public class AlriTraBindMobAct extends AlriTraBaseActivity {
    private TextView tip;
    private TextView tipText;
    private EditText account;
    private EditText smsCode;
    private CodeButton getSmsCode;
    private TextView submit;
    private BindMobilePresenter presenter;

    /**
     * isForce is stored inverted as can_finish, and the id is stored as KEY_BIND_ID; this class
     * never reads either extra. NEW_TASK lets a context that is not an activity start the screen.
     */
    public static void start(Context context, boolean isForce, String alritraId) {
        Intent intent = new Intent(context, AlriTraBindMobAct.class);
        intent.putExtra("can_finish", !isForce);
        intent.putExtra("KEY_BIND_ID", alritraId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_bind_mobile");
    }

    @Override
    protected void setupComponent() {
        presenter = new BindMobilePresenter(this);
    }

    @Override
    protected void freeComponent() {
        presenter = null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tip = (TextView) findViewById("tip");
        tipText = (TextView) findViewById("tip_text");
        account = (EditText) findViewById("account");
        smsCode = (EditText) findViewById("sms_code");
        getSmsCode = (CodeButton) findViewById("get_sms_code");
        submit = (TextView) findViewById("submit");
        // Runs after every widget field is set, since the setters that act on the views need them.
        presenter.initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter adds its own state after the superclass has saved the view state.
        presenter.onDataSave(outState);
    }

    public void showBind() {
        setTitleText(getString("sdk_title_bind"));
    }

    public void setTipText(String text) {
        tip.setText(text);
    }

    public void showTipText(String text) {
        tipText.setText(text);
        tipText.setVisibility(View.VISIBLE);
    }

    public void setSubmitText(String text) {
        submit.setText(text);
    }

    /**
     * Nothing in init wires these, so submit, phone text changes and code requests do nothing
     * until this is called.
     */
    public void setListeners() {
        bindViewClick(submit);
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
                // Only errorCode 0 reaches the presenter; any other code is dropped here.
                if (errorCode == 0) {
                    presenter.onSmsCodeClick();
                }
            }
        });
    }

    public void resetCodeBtn() {
        getSmsCode.setState(CodeButton.State.NOMAL);
    }

    public void setAccountDefault() {
        // The selected state is the only switch between the phone field's normal and error
        // styling.
        account.setSelected(false);
    }

    public void setAccountError() {
        account.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == submit) {
            // Only the trimmed code is passed; the presenter follows the phone through
            // onAccountTextChanged.
            presenter.onSubmitClick(smsCode.getText().toString().trim());
        }
    }

    /**
     * super.onBackPressed is not called, so back closes the screen only if the presenter finishes
     * it.
     */
    @Override
    public void onBackPressed() {
        presenter.onBackPress();
    }
}
