/*
 * Runs the account registration screen, which takes an account and an SMS code and hands every
 * user action to a RegistPresenter. setupComponent creates the presenter, and freeComponent frees
 * it and drops the reference. init looks up the views, lets the presenter fill them, sets the
 * title and then wires the listeners, so it relies on setupComponent having run first. The
 * presenter calls back into the public setters to mark fields as errors, reset the code button,
 * change the submit label or restore the default state.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.login.activity.presenter.RegistPresenter;
import com.alritra.gamesdk.login.view.CodeButton;

public class AlriTraRegistAct extends AlriTraBaseActivity {
    private CodeButton get_sms_code = null; //get sms code
    private Button submit = null;
    private EditText account = null;
    private EditText sms_code = null;
    private TextView tip_text = null;
    private TextView tip = null;
    private RegistPresenter presenter = null;

    /**
     * Launches with a plain intent and no extras, from whatever context the caller passes.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AlriTraRegistAct.class);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_regist");
    }

    @Override
    protected void setupComponent() {
        presenter = new RegistPresenter(this);
    }

    @Override
    protected void freeComponent() {
        presenter.free();
        // After this, the listeners wired in initListener would hit a null presenter if they
        // fired.
        presenter = null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // findViews must come first, because presenter.initViews and initListener both use the
        // view fields it fills.
        findViews();
        presenter.initViews();
        setTitleText(getString("sdk_title_regist"));
        initListener();
    }

    /**
     * The selected flag marks an error (see setAccountError), so clearing it and dropping focus
     * returns both fields to their plain look.
     */
    public void setDefaultState() {
        setAccountDefault();
        sms_code.setSelected(false);

        account.clearFocus();
        sms_code.clearFocus();
    }

    private void initListener() {
        bindViewClick(submit);

        // Only errorCode 0 asks the presenter for an SMS code; any other value is ignored here.
        get_sms_code.setListener(new CodeButton.CodeListener() {

            @Override
            public void onGetCode(int errorCode) {
                // 0 means no error
                if (errorCode == 0) {
                    presenter.onGetSmsCodeClick();
                }
            }
        });

        get_sms_code.setConditioner(new CodeButton.Conditioner() {

            @Override
            public boolean condition() {
                // validateAcc(true) both marks the field and may show a toast when the account is
                // invalid; its boolean is what the button checks.
                return presenter.validateAcc(true);
            }
        });

        account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes the whole current text on every edit, not just the changed part.
                presenter.onAccountTextChanged(s);
            }
        });
    }

    /**
     * 初始化界面
     */
    private void findViews() {
        get_sms_code = (CodeButton) findViewById("get_sms_code");
        submit = (Button) findViewById("submit");
        account = (EditText) findViewById("account");
        sms_code = (EditText) findViewById("sms_code");
        tip_text = (TextView) findViewById("tip_text");
        tip = (TextView) findViewById("tip");
    }

    public void resetCodeBtn() {
        // Null-checked so a call before findViews has run does nothing.
        if (get_sms_code != null) {
            get_sms_code.setState(CodeButton.State.NOMAL);
        }
    }

    public void setAccountError() {
        // Selected is used as the error state; setAccountDefault clears it.
        account.setSelected(true);
    }

    public void setAccountDefault() {
        account.setSelected(false);
    }

    public void setSubmitText(String text) {
        submit.setText(text);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids are resolved by resource name, so this only matches if the layout names the button
        // "submit".
        if (v.getId() == getId("submit")) {
            // Trimmed, so an input of "  " reaches the presenter as an empty string.
            String smsCode = sms_code.getText().toString().trim();
            presenter.onSubmitClick(smsCode);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
