/*
 * Runs the password reset screen, which takes an account, a new password and an SMS code and hands
 * input to a ResetPwdPresenter. start stores the optional click data in a static field and also
 * puts it in the intent as a serializable extra; onTopDataSaved copies that extra into the saved
 * state. init finds the views, wires listeners, sets the title and calls presenter.initViews last.
 * The presenter reacts to text changes, code requests and submit, and calls back into the public
 * setters to mark fields, lock the account or reset the code button.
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

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.activity.presenter.ResetPwdPresenter;
import com.alritra.gamesdk.login.view.CodeButton;

public class AlriTraResetPwdAct extends AlriTraBaseActivity {
    /**
     * The same key names the intent extra and the saved-state entry.
     */
    private static final String KEY_CLICK_DATA = "clickData";
    /**
     * Static copy of the click data. It holds the value from the latest start() call
     * across all instances, and it is null after start(Context).
     */
    private static ViewEventData.LoginClick saved;
    private EditText account = null;
    private EditText password = null;
    private EditText sms_code = null;
    private CodeButton get_sms_code = null; //get sms code
    private Button submit = null;
    private ResetPwdPresenter presenter = null;

    public static void start(Context context) {
        // Passing null clears the static copy and stores a null extra.
        start(context, null);
    }

    public static void start(Context context, ViewEventData.LoginClick loginClick) {
        // Set before the activity launches, so it replaces whatever an earlier start() left there.
        saved = loginClick;
        Intent intent = new Intent(context, AlriTraResetPwdAct.class);
        Bundle args = new Bundle();
        // A null loginClick still puts the key in the bundle, mapped to null.
        args.putSerializable(KEY_CLICK_DATA, loginClick);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    protected void onTopDataSaved(Bundle outState) {
        super.onTopDataSaved(outState);
        // Saves this screen's own intent extra, so it reflects the start() call that opened it.
        outState.putSerializable(KEY_CLICK_DATA, getIntent().getSerializableExtra(KEY_CLICK_DATA));
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_find_pwd");
    }

    @Override
    protected void setupComponent() {
        presenter = new ResetPwdPresenter(this);
    }

    @Override
    protected void freeComponent() {
        presenter.free();
        presenter = null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // presenter.initViews runs after the listeners exist, so any text it puts in the account
        // field goes through the account watcher to the presenter.
        findViews();
        initListener();
        initTitle();
        setTitleText(getString("sdk_title_reset_pwd"));
        presenter.initViews();
    }

    /**
     * Clears the error flag on all three fields and drops their focus.
     */
    public void setDefault() {
        setAccountDefault();
        setPwdDefault();
        sms_code.setSelected(false);

        account.clearFocus();
        password.clearFocus();
        sms_code.clearFocus();
    }

    private void findViews() {
        account = (EditText) findViewById("account");
        password = (EditText) findViewById("password");
        sms_code = (EditText) findViewById("sms_code");
        get_sms_code = (CodeButton) findViewById("get_sms_code");
        submit = (Button) findViewById("submit");
    }

    /**
     * 初始化控件和监听
     */
    public void initListener() {
        bindViewClick(submit);
        account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole account text to the presenter after each edit.
                presenter.onAccountTextChange(s);
            }
        });
        //注册密码变化监听事件
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each password edit goes to the presenter the same way, so it can check the value
                // as the user types.
                presenter.onPwdTextChange(s);
            }
        });
        get_sms_code.setConditioner(new CodeButton.Conditioner() {

            @Override
            public boolean condition() {
                // validateAcc(true) checks the account and may show a toast; the button uses the
                // boolean result.
                return presenter.validateAcc(true);
            }
        });

        get_sms_code.setListener(new CodeButton.CodeListener() {

            @Override
            public void onGetCode(int errorCode) {
                // 0 means no error
                if (errorCode == 0) {
                    presenter.requestVerifyCode();
                }
            }
        });
    }

    /**
     * setText fires the account watcher, so the presenter gets the value through
     * onAccountTextChange before the field is disabled against edits.
     */
    public void setStaticAccount(String data) {
        account.setText(data);
        account.setEnabled(false);
    }

    public void resetSmsCodeBtn() {
        // Null-checked so a call before findViews has run does nothing.
        if (get_sms_code != null) {
            get_sms_code.setState(CodeButton.State.NOMAL);
        }
    }

    public void setAccountError() {
        account.setSelected(true);
    }

    public void setAccountDefault() {
        account.setSelected(false);
    }

    /**
     * 将输入密码输入框设为错误状态
     */
    public void setPwdError() {
        // Selected is the error state here; setPwdDefault clears it.
        password.setSelected(true);
    }

    public void setPwdDefault() {
        password.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == getId("submit")) {
            // The code is trimmed before it is sent, so spaces alone arrive as an empty string.
            presenter.onSubmitClick(sms_code.getText().toString().trim());
        }
    }
}
