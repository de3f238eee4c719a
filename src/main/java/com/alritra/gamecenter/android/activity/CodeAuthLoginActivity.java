/*
 * Hosts the login dialog window, sized to a scaled 298 by 258 dp, and shows one of several login
 * pages in it: saved accounts, phone plus SMS code, phone plus password, and password reset. The
 * current page is chosen by the TyLoginController singleton's state, which calls back into the
 * public show* methods after updateUI has hidden everything. mLastPhoneNumber carries the typed
 * number between pages, and one privacy-acceptance flag in YDRBStatus gates every login action
 * through checkPrivacyAndShowAcceptDialog. Logins end by setting the controller's close reason and
 * finishing, and onDestroy turns that reason into the listener callback. Two 60-second timers
 * drive the resend labels.
 */
package com.alritra.gamecenter.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.ui.ProtocolDetailActivity;
import com.alritra.gamecenter.android.third.CountDownTimer;
import com.alritra.gamecenter.android.third.DevLastLoginTypeManager;
import com.alritra.gamecenter.android.third.DevLastLoginTypeMapper;
import com.alritra.gamecenter.android.third.KeyboardFloatInputView;
import com.alritra.gamecenter.android.third.LastLoginTipUiHelper;
import com.alritra.gamecenter.android.third.LoginRecordEntity;
import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamecenter.android.third.Utils;
import com.alritra.gamecenter.android.third.YDCreateStateListDrawableUtil;
import com.alritra.gamecenter.android.third.YDLoginGAReport;
import com.alritra.gamecenter.android.third.YDPrivacyHelper;
import com.alritra.gamecenter.android.third.YDRBStatus;
import com.alritra.gamecenter.android.third.YDUIConfigManager;
import com.alritra.gamecenter.android.third.YdSampleTextWatcher;
import com.alritra.gamecenter.android.third.YiDunLogin;
import com.alritra.gamecenter.android.third.dialog.TySdkPrivacyConfirmDialog;
import com.alritra.gamecenter.android.third.dialog.TyYDBaseDialog;
import com.alritra.gamecenter.android.third.view.LoginUserInfoView;
import com.alritra.gamecenter.android.third.view.OnMultiClickListener;
import com.alritra.gamecenter.android.third.view.YDLocalUserInfoAdapter;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.view.AlriTraLoadingDialog;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.LinkedList;
import java.util.List;

/**
 * 一键登录主页面
 * 主界面，显示多种方式登录册，其中包括一键登录，手机验证码，游客等
 */
public class CodeAuthLoginActivity extends Activity implements LoginUserInfoView.OperateListener,
                                                               DevLastLoginTypeManager.IShowLastLoginTipAble {
  private static final String TAG = "CodeAuthLoginActivity";
  /**
   * Built with this activity in the field initializer, but only attached in onCreate and detached
   * in onDestroy, so it is active only between those two calls.
   */
  private final KeyboardFloatInputView floatInput = new KeyboardFloatInputView(this);

  // 重新发送验证码剩余等待时间
  private int mSendVerifyCodeCountDownSecond = 0;
  // 重置密码剩余等待时间
  private int mResetPwdCodeCountDownSecond = 0;

  // 公共UI：返回键、关闭键
  private ImageView ivBack;
  private ImageView ivClose;

  // 输入手机号验证码登录
  private ViewGroup vgInputPhoneLayout;
  private EditText etPhone;
  private TextView btnLoginByPhoneCode;
  private LinearLayout vgOtherLoginContainer;
  private EditText etPhoneCode;
  private TextView tvPhoneCodeGet;
  private ImageView ivAcceptPrivacyCheck;
  private TextView tvAcceptPrivacy;
  private TextView tvOnePassEntry;
  private View vOnePassEntrySep;
  // 登录（本机）号码状态
  private ViewGroup vgUserListRoot;
  private ViewGroup vgShowUserListContainer;
  private ListView lvLocalUserInfo;

  // 对应登录的号码
  private LoginUserInfoView selectedUserInfoView;
  private ViewGroup vgSelectedUserInfoViewContainer;
  private TextView vLoginBtn;
  private TextView vOtherLoginBtn;
  private ViewGroup llAddAccount;
  private ViewGroup llDelAccount;
  private ViewGroup llDelDone;
  private YDLocalUserInfoAdapter localUserInfoAdapter;

  // 密码登录UI
  private ViewGroup vgInputPhonePwdLayout;
  private EditText etPhoneInPwd;
  private EditText etPwd;
  private TextView btnPwdForget;
  private TextView btnLoginInPwd;
  private LinearLayout vgOtherLoginContainerInPwd;
  private TextView tvOnePassEntryInPwd;
  private View vOnePassEntrySepInPwd;
  private ImageView ivAcceptPrivacyCheckInPwd;
  private TextView tvAcceptPrivacyInPwd;

  // 忘记密码UI
  private ViewGroup vgForgetPwdLayout;
  private EditText etPhoneInForget;
  private EditText etPwdInForget;
  private EditText etPhoneCodeInForget;
  private TextView btnGetCodeInForget;
  private TextView btnLoginInForget;
  private ImageView ivAcceptPrivacyCheckInForget;
  private TextView tvAcceptPrivacyInForget;

  /**
   * Shared singleton that holds the page state stack, the saved login records, the selected
   * record, the close reason and the login listener, so state set before this activity starts is
   * still there in onCreate.
   */
  private final TyLoginController mController = TyLoginController.getIns();
  private final YDLoginGAReport mGAReport = YDLoginGAReport.getInstance();

  /**
   * Both links are refreshed on every getURLSpan call and read later by the span click handlers,
   * so each click opens the value from the most recent build of the agreement text.
   */
  private String yidun_protocol_link;
  private String yidun_privacy_link;

  // 最近一次输入的手机号，在各页面之间共享
  private String mLastPhoneNumber;

  /**
   * Created lazily by showLoading on its first call and reused afterwards; dismissLoading does
   * nothing while it is still null.
   */
  private AlriTraLoadingDialog mLoading;

  /**
   * 记录初始状态并启动本页面
   */
  public static void startToIt(final Activity activity, final CodeAuthUIState startState) {
    // The start state is stored in the controller singleton rather than in the intent, and
    // onCreate reads it back with getMarkStartActivityState, so this marker must be set before
    // startActivity.
    Intent intent = new Intent(activity, CodeAuthLoginActivity.class);
    TyLoginController.getIns().markStartActivityState(startState);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SDKLog.d(TAG, "onCreate start");
    // Must run before setContentView, because Android rejects window feature requests once content
    // has been set.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(0x400, 0x400);
    setContentView(getLayoutResource("activity_code_auth_login"));
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // The width and height are scaled by YDUIConfigManager and converted to pixels, so the whole
    // dialog shrinks or grows with the screen bucket while the centered gravity keeps it in the
    // middle.
    params.width = Utils.dip2px(this, YDUIConfigManager.scaleDpByBucket(this, 298));
    params.height = Utils.dip2px(this, YDUIConfigManager.scaleDpByBucket(this, 258));
    params.gravity = Gravity.CENTER;
    getWindow().setAttributes(params);
    // The controller learns about this activity first, then its state is reset to the marked start
    // page. The close reason is set to 0 so that a plain close is reported as a cancel unless a
    // later login changes it.
    mController.onCodeAuthCreate(this);
    mController.initState(mController.getMarkStartActivityState());
    mController.setCloseFor(0);

    // The order matters: views must exist before initData fills the adapter and the login-way
    // list, and both must be ready before updateUI asks the current state which page to show.
    initViews();
    initData();
    updateUI();
    // Registration comes after the first updateUI so a tip pushed right away lands on a page whose
    // views are already visible.
    DevLastLoginTypeManager.getInstance().registerShowLoginTipAble(this);

    floatInput.attachToActivity();
    mGAReport.reportAuthOnCreate();
    SDKLog.d(TAG + ", onCreate x," + "mState:" + mController);
  }

  @Override
  protected void onDestroy() {
    // 页面关闭时，根据关闭原因回调给业务方
    TyLoginController.LoginListener loginListener = mController.getLoginListener();
    SDKLog.d("onDestroy, loginListener:" + loginListener + ", closeFor:" + mController.getCloseFor());
    if (loginListener != null) {
      switch (mController.getCloseFor()) {
        case 0: // 未登录成功就关闭了页面，通知业务方登录取消
          loginListener.onClose();
          break;
        case 1: // 登录成功，通知业务方登录成功
          loginListener.onSucc();
          break;
      }
    }
    mController.onCodeAuthDestroy(this);
    // Both countdown callbacks write into this activity's views, so they are stopped before the
    // activity goes away.
    mSendVerifyCodeCountDownTimer.cancel();
    mResetPwdCodeCountDownTimer.cancel();
    floatInput.detachFromActivity();
    super.onDestroy();
  }

  /**
   * 用于监听返回键的点击
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is always consumed and handed to the current page state, which decides whether to pop a
    // page or close. Other keys fall through to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      mGAReport.reportAuthClickOtherLoginView("on_key_down");
      mController.getCurrentStage().onBackByKeyDown();
    } else {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  private void initViews() {
    this.initCommonUI();
    this.initLocalListUI();
    this.initPhoneCodeUI();
    this.initPhonePwdUI();
    this.initForgetPwdUI();
  }

  /**
   * 初始化共用UI，比如左上角返回键，关闭键等
   */
  private void initCommonUI() {
    ivBack = (ImageView) getViews("iv_ty_sdk_login_back");
    ivClose = (ImageView) getViews("iv_ty_sdk_login_close");
    ivBack.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickBackIcon();
      }
    });
    ivClose.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickCloseIcon();
      }
    });
    // Copies the shared checkbox flag into this screen's flag at start, so acceptance given on the
    // other login screen is already ticked here.
    YDRBStatus.getInstance().setCACheckBoxStatus(YDRBStatus.getInstance().isYDCheckBoxStatus());
  }

  /**
   * 显示本地历史号码列表的UI
   */
  private void initLocalListUI() {
    vgUserListRoot = (ViewGroup) getViews("vg_ty_sdk_login_user_list_layout");
    selectedUserInfoView = (LoginUserInfoView) getViews("infoView_ty_sdk_user_list_selected");
    vgSelectedUserInfoViewContainer = (ViewGroup) getViews("vg_ty_sdk_user_list_selected_container");
    vLoginBtn = (TextView) getViews("tv_ty_sdk_user_list_login_button");
    vOtherLoginBtn = (TextView) getViews("tv_ty_sdk_user_list_other_login_button");
    vgShowUserListContainer = (ViewGroup) getViews("ll_ty_sdk_user_list_container");
    lvLocalUserInfo = (ListView) getViews("lv_ty_sdk_user_list_data");
    llAddAccount = (ViewGroup) getViews("ll_ty_sdk_user_list_add_account");
    llDelAccount = (ViewGroup) getViews("ll_ty_sdk_user_list_del_account");
    llDelDone = (ViewGroup) getViews("ll_ty_sdk_user_list_del_done");
    // The activity listens for both record selection and record deletion from the adapter, through
    // onSelectRecord and onClickDelRecord.
    localUserInfoAdapter = new YDLocalUserInfoAdapter();
    localUserInfoAdapter.setOnClickDeleteRecordListener(this);
    lvLocalUserInfo.setAdapter(localUserInfoAdapter);

    selectedUserInfoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickUserInfoView();
      }
    });
    llAddAccount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickAddAccount();
      }
    });
    llDelAccount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickDelAccountUI();
      }
    });

    // The same enabled color is passed for both states and no disabled color is given, because
    // this button is never disabled.
    vLoginBtn.setBackground(
            YDCreateStateListDrawableUtil.create(this,
                    "yidun_login_btn_normal",
                    YDUIConfigManager.getInstance().getGameConfig().historyPage.loginBtn.enableBackgroundColor,
                    YDUIConfigManager.getInstance().getGameConfig().historyPage.loginBtn.enableBackgroundColor,
                    null
            ));
    vLoginBtn.setTextColor(Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().historyPage.loginBtn.enableTextColor));
    vLoginBtn.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickLoginSelectedUser();
      }
    });

    vOtherLoginBtn.setTextColor(Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().historyPage.otherLoginBtn.enableTextColor));
    vOtherLoginBtn.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickLoginOtherWay();
      }
    });
    llDelDone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickDelAccountDone();
      }
    });
  }

  /**
   * 初始化验证码登录
   */
  private void initPhoneCodeUI() {
    vgInputPhoneLayout = (ViewGroup) getViews("vg_ty_sdk_login_input_phone_layout");
    etPhone = (EditText) getViews("et_ty_sdk_login_phone_input");
    btnLoginByPhoneCode = (TextView) getViews("btn_ty_sdk_login_next_step");
    vgOtherLoginContainer = (LinearLayout) getViews("ll_ty_sdk_login_others");
    ivAcceptPrivacyCheck = (ImageView) getViews("tv_ty_sdk_login_input_phone_check_box");
    tvAcceptPrivacy = (TextView) getViews("tv_ty_sdk_login_accept_privacy");
    tvOnePassEntry = (TextView) getViews("tv_ty_sdk_login_input_phone_one_pass_entry");
    vOnePassEntrySep = getViews("v_ty_sdk_login_input_phone_sep");
    etPhoneCode = (EditText) getViews("et_ty_sdk_login_phone_code_input");
    tvPhoneCodeGet = (TextView) getViews("tv_ty_sdk_login_input_phone_code_get");

    // Starts disabled; afterPhoneAndCodeChanged enables it only once both fields pass their length
    // checks.
    btnLoginByPhoneCode.setEnabled(false);

    int placeholderColor = Color.parseColor(
            YDUIConfigManager.getInstance().getGameConfig().phonePage.placeholderText.textColor
    );
    etPhone.setHintTextColor(placeholderColor);
    etPhoneCode.setHintTextColor(placeholderColor);

    // Attaches watchers to both fields and makes the keyboard action on the code field press the
    // login button when it is enabled.
    setPhoneEditTextListener(etPhone, etPhoneCode, btnLoginByPhoneCode);
    btnLoginByPhoneCode.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickLoginByPhoneCode();
      }
    });
    btnLoginByPhoneCode.setTextColor(Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().phonePage.loginBtn.enableTextColor));
    btnLoginByPhoneCode.setBackground(YDCreateStateListDrawableUtil.create(this,
            "ty_sdk_login_next_bg_enable",
            YDUIConfigManager.getInstance().getGameConfig().phonePage.loginBtn.enableBackgroundColor,
            YDUIConfigManager.getInstance().getGameConfig().phonePage.loginBtn.enableBackgroundColor,
            YDUIConfigManager.getInstance().getGameConfig().phonePage.loginBtn.disableBackgroundColor
    ));

    ivAcceptPrivacyCheck.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The flag value 2 is passed through to performHapticFeedback unchanged.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, 2);
        onClickAcceptPrivacyCheckBox(ivAcceptPrivacyCheck);
      }
    });

    // Each page has its own checkbox view, so each is initialised from the same shared flag to
    // keep all three in step.
    ivAcceptPrivacyCheck.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());
    tvAcceptPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    tvAcceptPrivacy.setHighlightColor(getResources().getColor(android.R.color.transparent));
    // The agreement text is built with clickable spans; LinkMovementMethod is what lets a TextView
    // deliver taps to those spans, and the transparent highlight hides the press color.
    tvAcceptPrivacy.setText(getURLSpan());

    tvOnePassEntry.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickOnePassEntry();
      }
    });
    // The get-code button starts enabled; from then on refreshReSendHintUIFromState switches its
    // enabled state and listener as the countdown runs.
    tvPhoneCodeGet.setEnabled(true);
    tvPhoneCodeGet.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickGetPhoneLoginCode();
      }
    });
  }

  private void initPhonePwdUI() {
    vgInputPhonePwdLayout = (ViewGroup) getViews("vg_ty_sdk_login_input_phone_pwd_layout");
    etPhoneInPwd = (EditText) getViews("et_ty_sdk_login_phone_pwd_phone_input");
    tvOnePassEntryInPwd = (TextView) getViews("tv_ty_sdk_login_input_phone_pwd_one_pass_entry");
    vOnePassEntrySepInPwd = getViews("v_ty_sdk_login_input_phone_pwd_phone_sep");
    etPwd = (EditText) getViews("et_ty_sdk_login_phone_pwd_pwd_input");
    btnPwdForget = (TextView) getViews("tv_ty_sdk_login_input_phone_pwd_forget");
    btnLoginInPwd = (TextView) getViews("btn_ty_sdk_login_pwd_login");
    vgOtherLoginContainerInPwd = (LinearLayout) getViews("ll_ty_sdk_login_others_in_pwd");
    ivAcceptPrivacyCheckInPwd = (ImageView) getViews("tv_ty_sdk_login_input_phone_pwd_check_box");
    tvAcceptPrivacyInPwd = (TextView) getViews("tv_ty_sdk_login_pwd_accept_privacy");

    // Either field changing re-checks both, so the login button reflects the current pair of
    // values.
    etPhoneInPwd.addTextChangedListener(new YdSampleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        afterPhonePwdChanged();
      }
    });
    etPwd.addTextChangedListener(new YdSampleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        afterPhonePwdChanged();
      }
    });

    final int placeholderColor = Color.parseColor(
            YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.placeholderText.textColor
    );
    etPhoneInPwd.setHintTextColor(placeholderColor);
    etPwd.setHintTextColor(placeholderColor);

    btnPwdForget.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickForgetPwd();
      }
    });
    // 更新忘记密码按钮UI
    updatePhonePwdForgetPwdView(btnPwdForget);


    // Enabled only by afterPhonePwdChanged once the phone has at least 11 characters and the
    // password is non-empty.
    btnLoginInPwd.setEnabled(false);
    btnLoginInPwd.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickLoginByPhonePwd();
      }
    });
    btnLoginInPwd.setBackground(
            YDCreateStateListDrawableUtil.create(this,
                    "ty_sdk_login_next_bg_enable",
                    YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.loginBtn.enableBackgroundColor,
                    YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.loginBtn.enableBackgroundColor,
                    YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.loginBtn.disableBackgroundColor
            )
    );

    ivAcceptPrivacyCheckInPwd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, 2);
        onClickAcceptPrivacyCheckBox(ivAcceptPrivacyCheckInPwd);
      }
    });

    ivAcceptPrivacyCheckInPwd.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());
    tvAcceptPrivacyInPwd.setMovementMethod(LinkMovementMethod.getInstance());
    tvAcceptPrivacyInPwd.setHighlightColor(getResources().getColor(android.R.color.transparent));
    tvAcceptPrivacyInPwd.setText(getURLSpan());

    tvOnePassEntryInPwd.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickOnePassEntry();
      }
    });
  }

  private void initForgetPwdUI() {
    vgForgetPwdLayout = (ViewGroup) getViews("vg_ty_sdk_login_forget_phone_pwd_layout");
    etPhoneInForget = (EditText) getViews("et_ty_sdk_login_forget_phone_pwd_phone_input");
    etPwdInForget = (EditText) getViews("et_ty_sdk_login_forget_phone_pwd_pwd_input");
    etPhoneCodeInForget = (EditText) getViews("et_ty_sdk_login_forget_phone_pwd_code_input");
    btnGetCodeInForget = (TextView) getViews("tv_ty_sdk_login_forget_phone_pwd_code_get");
    btnLoginInForget = (TextView) getViews("btn_ty_sdk_login_forget_pwd_login");
    ivAcceptPrivacyCheckInForget = (ImageView) getViews("tv_ty_sdk_login_forget_pwd_check_box");
    tvAcceptPrivacyInForget = (TextView) getViews("tv_ty_sdk_forget_pwd_accept_privacy");

    ivAcceptPrivacyCheckInForget.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, 2);
        onClickAcceptPrivacyCheckBox(ivAcceptPrivacyCheckInForget);
      }
    });

    ivAcceptPrivacyCheckInForget.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());
    tvAcceptPrivacyInForget.setMovementMethod(LinkMovementMethod.getInstance());
    tvAcceptPrivacyInForget.setHighlightColor(getResources().getColor(android.R.color.transparent));
    tvAcceptPrivacyInForget.setText(getURLSpan());

    etPhoneInForget.addTextChangedListener(new YdSampleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        afterPhonePwdCodeChanged();
      }
    });
    etPwdInForget.addTextChangedListener(new YdSampleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        afterPhonePwdCodeChanged();
      }
    });
    // All three reset fields share one check, so editing any of them can enable or disable the
    // reset-and-login button.
    etPhoneCodeInForget.addTextChangedListener(new YdSampleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        afterPhonePwdCodeChanged();
      }
    });

    btnLoginInForget.setEnabled(false);
    btnLoginInForget.setBackground(
            YDCreateStateListDrawableUtil.create(this,
                    "ty_sdk_login_next_bg_enable",
                    YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.loginBtn.enableBackgroundColor,
                    YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.loginBtn.enableBackgroundColor,
                    YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.loginBtn.disableBackgroundColor
            )
    );

    btnGetCodeInForget.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickGetResetPwdCode();
      }
    });
    // Styled as enabled at start; refreshResetPwdUIFromState restyles it on each countdown tick
    // and at the end.
    updateResetPwdGetSmsCodeView(
            btnGetCodeInForget, true
    );
    btnLoginInForget.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        onClickResetAndLogin();
      }
    });

    final int placeholderColor = Color.parseColor(
            YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.placeholderText.textColor
    );
    etPhoneInForget.setHintTextColor(placeholderColor);
    etPwdInForget.setHintTextColor(placeholderColor);
    etPhoneCodeInForget.setHintTextColor(placeholderColor);
  }

  /**
   * Example: "abc123" passes, "abcdef" fails for lack of a digit, "abc 123" fails on the space,
   * and a 21-character string fails on length. A null argument would throw, so callers check
   * getText for null first.
   */
  public boolean isValidPassword(String password) {
    // 正则：6~20 位，包含字母和数字，不能包含空格
    String regex = "^(?=.*[A-Za-z])(?=.*\\d)\\S{6,20}$";
    return password.matches(regex);
  }

  /**
   * The parameters shadow the fields of the same name, so the watchers here read the page fields
   * through afterPhoneAndCodeChanged, while the editor action uses the passed views.
   */
  private void setPhoneEditTextListener(final EditText etPhone, final EditText etCode, final TextView btnNextStep) {
    etCode.addTextChangedListener(new YdSampleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        afterPhoneAndCodeChanged();
      }
    });
    etPhone.addTextChangedListener(new YdSampleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        afterPhoneAndCodeChanged();
      }
    });
    etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // If login is possible, the keyboard action acts as a tap on the login button and is
        // consumed. Otherwise the keyboard is hidden and false lets the system apply its default
        // action.
        if (btnNextStep.isEnabled()) {
          btnNextStep.performClick();
          return true;
        }
        hideSoftKeyBoard(etPhone);
        return false;
      }
    });
  }

  private void afterPhoneAndCodeChanged() {
    final String phoneNumber = String.valueOf(etPhone.getText());
    mLastPhoneNumber = phoneNumber;
    final String codeNumber = String.valueOf(etPhoneCode.getText());
    SDKLog.i(TAG, "afterTextChanged， phone:" + phoneNumber + ", code length:" + codeNumber.length());
    // Only lengths are checked here; the number's format is checked by Utils.phoneRegx at click
    // time. Example: an 11-digit number with "12345" stays disabled until a sixth code digit is
    // typed.
    boolean isPhoneValid = phoneNumber.length() >= 11;
    boolean isCodeValid = codeNumber.length() == 6;
    if (isPhoneValid && isCodeValid) {
      btnLoginByPhoneCode.setEnabled(true);
      if (phoneNumber.length() >= 11) {
        mGAReport.reportInputNumberEnd(phoneNumber, true);
      }
    } else {
      btnLoginByPhoneCode.setEnabled(false);
    }
  }

  private void afterPhonePwdChanged() {
    final String phoneNumber = String.valueOf(etPhoneInPwd.getText());
    mLastPhoneNumber = phoneNumber;

    SDKLog.i(TAG, "afterTextChanged， phone:" + phoneNumber);
    boolean isPhoneValid = phoneNumber.length() >= 11;
    // Any non-empty password enables the button; no format is checked on this page.
    boolean isPwdValid = !(etPwd.getText() == null || etPwd.getText().length() <= 0);
    if (isPhoneValid && isPwdValid) {
      btnLoginInPwd.setEnabled(true);
    } else {
      btnLoginInPwd.setEnabled(false);
    }
  }

  private void afterPhonePwdCodeChanged() {
    final String phoneNumber = String.valueOf(etPhoneInForget.getText());
    mLastPhoneNumber = phoneNumber;

    final String pwd = String.valueOf(etPwdInForget.getText());
    final String code = String.valueOf(etPhoneCodeInForget.getText());
    SDKLog.i(TAG, "afterPhonePwdCodeChanged， phone:" + phoneNumber);
    boolean isPhoneValid = phoneNumber.length() >= 11;
    // These are minimum lengths only. The stricter isValidPassword rule is applied when the user
    // taps get-code or reset-and-login.
    boolean isPwdValid = pwd.length() >= 6;
    boolean isCodeValid = code.length() >= 6;
    if (isPhoneValid && isPwdValid && isCodeValid) {
      btnLoginInForget.setEnabled(true);
    } else {
      btnLoginInForget.setEnabled(false);
    }
  }

  private void onClickAcceptPrivacyCheckBox(ImageView ivAcceptPrivacy) {
    // Toggles the tapped box and stores the result as the shared flag. Unticking also clears the
    // other screen's flag, but ticking leaves that flag alone. The other two boxes pick up the new
    // value the next time their page is shown.
    ivAcceptPrivacy.setSelected(!ivAcceptPrivacy.isSelected());
    YDRBStatus.getInstance().setCACheckBoxStatus(ivAcceptPrivacy.isSelected());
    if (!ivAcceptPrivacy.isSelected()) {
      YDRBStatus.getInstance().setYDCheckBoxStatus(false);
    }
    YDLoginGAReport.getInstance().reportTogglePrivacyPolicy(mController.getCurrentStage().getFlowPage(),
            ivAcceptPrivacy.isSelected()
    );
  }

  private void onClickOnePassEntry() {
    // The spinner is posted 300 ms later, so a quick result may arrive before it appears. The
    // failure path dismisses with its own 300 ms delay, which queues behind this show.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        showLoading();
      }
    }, 300);
    mController.getLoginListener().tryOpenYDUI(this, mController.getCurrentStage(),
            new TyLoginController.LoginListener.OpenYDResult() {
      @Override
      public void onSucc(boolean isGAReport) {
        dismissLoading();
        // When the flag is set, the page is popped and the activity closes at once; otherwise the
        // same steps run 100 ms later. Either way close reason 2 is recorded, which onDestroy does
        // not report.
        if (isGAReport) {
          mController.popCurrentState();
          mController.setCloseFor(2);
          finish();
          return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            mController.popCurrentState();
            mController.setCloseFor(2);
            finish();
          }
        }, 100);
      }

      @Override
      public void onFail(String errMsg) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            dismissLoading();
          }
        }, 300);
        Toast.makeText(CodeAuthLoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
      }
    }, false);
  }

  private void onClickWxLogin() {
    // checkPrivacyAndShowAcceptDialog returns true only when the terms are already accepted;
    // otherwise it shows the dialog and runs the same login after the user confirms. The same
    // pattern is used by every login click below.
    if (checkPrivacyAndShowAcceptDialog(new Runnable() {
      @Override
      public void run() {
        loginByWX();
      }
    })) {
      loginByWX();
    }
  }

  private void onClickDouyin() {
    if (checkPrivacyAndShowAcceptDialog(new Runnable() {
      @Override
      public void run() {
        loginByDouyin();
      }
    })) {
      loginByDouyin();
    }
  }

  private void onClickQuickGame() {
    if (checkPrivacyAndShowAcceptDialog(new Runnable() {
      @Override
      public void run() {
        loginByQuickGame();
      }
    })) {
      loginByQuickGame();
    }
  }

  private void onClickPhonePwd() {
    jumpToPhonePwd();
  }

  private void onClickPhoneCode() {
    jumpToPhoneCode();
  }

  private void onClickAddAccount() {
    // Moving between states makes the controller drive updateUI, which then shows the matching
    // page.
    mController.transformToState(mController.mInputPhoneNumberState);
  }

  private void onClickDelAccountUI() {
    mController.transformToState(mController.mDelLocalUserState);
  }

  private void onClickUserInfoView() {
    mController.transformToState(mController.mShowLocalUserListState);
  }

  private void onClickBackIcon() {
    SDKLog.d("onClickBackIcon, mViewModel:" + mController);
    // The state handles the back tap and updateUI is called right after so the screen redraws for
    // whatever page is now current.
    mController.getCurrentStage().onClickBackIcon();
    updateUI();
  }

  private void onClickCloseIcon() {
    SDKLog.d("onClickCloseIcon");
    // Reason 0 makes onDestroy report a cancel through onClose.
    mController.setCloseFor(0);
    finish();
  }

  private void onClickLoginSelectedUser() {
    LoginRecordEntity loginRecordEntity = mController.getSelectedLoginRecord();
    TyLoginController.getIns().loginByLoginRecordEntity(
            loginRecordEntity,
            this
    );
  }

  @Override
  public void onClickDelRecord(final LoginRecordEntity entity) {
    TyYDBaseDialog dialog = new TyYDBaseDialog(this, new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        // Runs only on the dialog's positive button. The record is removed, then the list is
        // reloaded from the controller so the adapter matches what is stored.
        mController.deleteLoginAccount(entity);
        localUserInfoAdapter.resetData(mController.getLoginRecords());
        // With no saved accounts left, the state stack is cleared and one-pass login is tried.
        // Success closes with reason 2, and failure falls back to the phone-code page.
        if (localUserInfoAdapter.getCount() == 0) {
          CodeAuthLoginActivity.this.showLoading();
          mController.clearState();
          mController.getLoginListener().tryOpenYDUI(CodeAuthLoginActivity.this,
                  mController.getCurrentStage(),
                  new TyLoginController.LoginListener.OpenYDResult() {
                    @Override
                    public void onSucc(boolean clickClose) {
                      CodeAuthLoginActivity.this.dismissLoading();
                      mController.setCloseFor(2);
                      finish();
                    }

                    @Override
                    public void onFail(String errMsg) {
                      CodeAuthLoginActivity.this.dismissLoading();
                      mController.transformToState(mController.mInputPhoneNumberState, false);
                    }
                  }, false);
        }
      }
    });
    dialog.setTitle("温馨提示");
    dialog.setContent("是否确认删除该账号的登录记录?");
    dialog.setNegativeText("取消");
    dialog.setPositiveText("确认删除");
    dialog.show();
  }

  @Override
  public void onSelectRecord(LoginRecordEntity entity) {
    // The controller must hold the record before the transition, because the selected-user page
    // reads it while drawing itself.
    mController.setSelectedLoginRecord(entity);
    mController.transformToState(mController.mSelectedLoginUserState);
  }

  private void onClickLoginOtherWay() {
    mController.transformToState(mController.mInputPhoneNumberState);
  }

  private void onClickDelAccountDone() {
    mController.transformToState(mController.mShowLocalUserListState, false);
  }

  // 点击忘记密码按钮
  private void onClickForgetPwd() {
    mController.transformToState(mController.mForgetPwdState, true);
  }

  // 点击获取短信
  private void onClickGetPhoneLoginCode() {
    SDKLog.i("--CodeAuthLoginActivity--onClickGetPhoneLoginCode--");
    // The number is checked here only for the analytics report. The request itself runs either
    // right away or inside the privacy dialog's callback, and both paths re-check the current
    // field text first.
    boolean isPhoneNumberLegal = Utils.phoneRegx(etPhone.getText().toString());
    mGAReport.reportAuthClickVerifyCodeView(String.valueOf(etPhone.getText()),
            String.valueOf(isPhoneNumberLegal),
            String.valueOf(ivAcceptPrivacyCheck.isSelected())
    );
    boolean doLogic = checkPrivacyAndShowAcceptDialog(new Runnable() {
      @Override
      public void run() {
        // This runnable runs only after the user confirms the privacy dialog, so it reads the
        // field again at that moment instead of using the value read on the tap.
        if (!Utils.phoneRegx(etPhone.getText().toString())) {
          Toast.makeText(CodeAuthLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
          return;
        }
        requestServerLoginCode(etPhone.getText().toString());
      }
    });
    if (!doLogic) {
      return;
    }
    if (!Utils.phoneRegx(etPhone.getText().toString())) {
      Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
      return;
    }
    requestServerLoginCode(etPhone.getText().toString());
  }

  private void onClickLoginByPhoneCode() {
    boolean doLogic = checkPrivacyAndShowAcceptDialog(new Runnable() {
      @Override
      public void run() {
        if (!Utils.phoneRegx(etPhone.getText().toString())) {
          Toast.makeText(CodeAuthLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
          return;
        }
        loginByPhoneCode();
      }
    });
    if (!doLogic) {
      return;
    }
    if (!Utils.phoneRegx(etPhone.getText().toString())) {
      Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
      return;
    }
    loginByPhoneCode();
  }

  private void onClickLoginByPhonePwd() {
    boolean doLogic = checkPrivacyAndShowAcceptDialog(new Runnable() {
      @Override
      public void run() {
        loginByPhonePwd();
      }
    });
    if (doLogic) {
      loginByPhonePwd();
    }
  }

  // 从忘记密码页面，点击获取短信
  private void onClickGetResetPwdCode() {
    final String phone_number = String.valueOf(etPhoneInForget.getText());
    boolean doLogic = checkPrivacyAndShowAcceptDialog(new Runnable() {
      @Override
      public void run() {
        if (!Utils.phoneRegx(etPhoneInForget.getText().toString())) {
          Toast.makeText(CodeAuthLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
          return;
        }
        // The new password must pass isValidPassword before any code is requested, so the server
        // is never asked for a code with a password that would later be rejected.
        if (etPwdInForget.getText() == null || !isValidPassword(etPwdInForget.getText().toString())) {
          Toast.makeText(CodeAuthLoginActivity.this, "新密码必须包含字母和数字，6-20字符", Toast.LENGTH_SHORT).show();
          return;
        }
        requestServerResetPwdCode(true, phone_number);
      }
    });
    if (!doLogic) {
      return;
    }
    if (!Utils.phoneRegx(etPhoneInForget.getText().toString())) {
      Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
      return;
    }
    if (etPwdInForget.getText() == null || !isValidPassword(etPwdInForget.getText().toString())) {
      Toast.makeText(this, "新密码必须包含字母和数字，6-20字符", Toast.LENGTH_SHORT).show();
      return;
    }
    requestServerResetPwdCode(true, phone_number);
  }

  private void onClickResetAndLogin() {
    boolean doLogic = checkPrivacyAndShowAcceptDialog(new Runnable() {
      @Override
      public void run() {
        // The same phone and password checks as the get-code path run again here, because the
        // fields may have changed since the code was sent.
        if (!Utils.phoneRegx(etPhoneInForget.getText().toString())) {
          Toast.makeText(CodeAuthLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
          return;
        }
        if (etPwdInForget.getText() == null || !isValidPassword(etPwdInForget.getText().toString())) {
          Toast.makeText(CodeAuthLoginActivity.this, "新密码必须包含字母和数字，6-20字符", Toast.LENGTH_SHORT).show();
          return;
        }
        resetAndLogin();
      }
    });
    if (!doLogic) {
      return;
    }
    if (!Utils.phoneRegx(etPhoneInForget.getText().toString())) {
      Toast.makeText(CodeAuthLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
      return;
    }
    if (etPwdInForget.getText() == null || !isValidPassword(etPwdInForget.getText().toString())) {
      Toast.makeText(CodeAuthLoginActivity.this, "新密码必须包含字母和数字，6-20字符", Toast.LENGTH_SHORT).show();
      return;
    }
    resetAndLogin();
  }

  /**
   * 加载本地历史登录记录和支持的登录方式
   */
  private void initData() {
    // The saved records fill the list, and the supported login ways are parsed from YiDunLogin's
    // string into mSupportLoginWays, which updateOtherLoginView and applyLastLoginTip read later.
    List<LoginRecordEntity> loginRecords = mController.getLoginRecords();
    localUserInfoAdapter.resetData(loginRecords);
    updateSupportLoginWaysFromString(YiDunLogin.ins().getLoginWays());
  }

  private void loginByPhoneCode() {
    final String phoneNumber = String.valueOf(etPhone.getText());
    final String codeNumber = String.valueOf(etPhoneCode.getText());
    mGAReport.reportAuthClickOtherLoginView("auth_code_confirm",
            phoneNumber,
            codeNumber
    );
    TyLoginController.getIns().verifySmsCode(this,
            phoneNumber,
            codeNumber,
            new SDKCallBack.Base1() {
              @Override
              public void callback(int code, String msg) {
                // Code 0 is success: reason 1 makes onDestroy call onSucc. Any other code shows
                // the server message and keeps the page open.
                if (code == 0) {
                  mController.setCloseFor(1);
                  finish();
                } else {
                  SDKToast.Toast(msg);
                }
              }
            }
    );
  }

  private void loginByPhonePwd() {
    final String phoneNumber = etPhoneInPwd.getText() == null ? "" : String.valueOf(etPhoneInPwd.getText());
    final String codeNumber = String.valueOf(etPwd.getText());

    TyLoginController.getIns().requestServerPwdLogin(this,
            phoneNumber,
            codeNumber,
            new SDKCallBack.Base1() {
              @Override
              public void callback(int code, String msg) {
                if (code == 0) {
                  mController.setCloseFor(1);
                  finish();
                } else {
                  SDKToast.Toast(msg);
                }
              }
            }
    );
  }

  private void resetAndLogin() {
    final String phoneNumber = String.valueOf(etPhoneInForget.getText());
    final String pwdNumber = String.valueOf(etPwdInForget.getText());
    final String codeNumber = String.valueOf(etPhoneCodeInForget.getText());

    TyLoginController.getIns().requestServerResetAndLogin(this,
            phoneNumber,
            pwdNumber,
            codeNumber,
            new SDKCallBack.Base1() {
              @Override
              public void callback(int code, String msg) {
                if (code == 0) {
                  mController.setCloseFor(1);
                  finish();
                } else {
                  SDKToast.Toast(msg);
                }
              }
            }
    );
  }

  private void loginByQuickGame() {
    thirdLogin("tyGuest", this);
  }

  private void loginByWX() {
    thirdLogin("weixin", this);
  }

  private void loginByDouyin() {
    thirdLogin("douyinOpen", this);
  }

  /**
   * The type string is passed to the controller unchanged. Success finishes with reason 1, code
   * 1004 is a user cancel and stays silent, and any other code shows its message when the message
   * is non-empty.
   */
  private void thirdLogin(String type, Activity activity) {
    TyLoginController.getIns().loginByThirdSDK(type, activity, new SDKCallBack.Base1() {
      @Override
      public void callback(int code, String msg) {
        SDKLog.d("thirdLogin, callback: code:" + code + ", msg:" + msg);
        switch (code) {
          case 0:
            mController.setCloseFor(1);
            finish();
            break;
          case 1004: // 取消登录
            break;
          default: // 其他情况，直接toast提示
            if (TextUtils.isEmpty(msg)) {
              return;
            }
            Toast.makeText(CodeAuthLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  private void jumpToPhonePwd() {
    // The current page is popped before the push, so switching between the code and password pages
    // replaces one with the other instead of stacking them.
    mController.popCurrentState();
    mController.transformToState(mController.mInputPhonePwdState, true);
  }

  private void jumpToPhoneCode() {
    mController.popCurrentState();
    mController.transformToState(mController.mInputPhoneNumberState, true);
  }

  public SpannableString getURLSpan() {
    yidun_privacy_link = YDPrivacyHelper.getPrivacyLink();
    yidun_protocol_link = YDPrivacyHelper.getProtocol();
    final String yidun_children_protocol_text = YDPrivacyHelper.getChildrenProtocolText();
    final String yidun_children_protocol_link = YDPrivacyHelper.getChildrenProtocolLink();
    // The user-agreement span calls super.updateDrawState before overriding the underline and
    // color; the other two spans skip that call and set only the underline and color.
    ClickableSpan userProtocolClickable = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        Intent intent = new Intent(CodeAuthLoginActivity.this, ProtocolDetailActivity.class);
        intent.putExtra("title", "《用户协议》");
        intent.putExtra("url", yidun_protocol_link);
        startActivity(intent);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#FF1677FF"));
      }
    };
    ClickableSpan privacyClickable = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        Intent intent = new Intent(CodeAuthLoginActivity.this, ProtocolDetailActivity.class);
        intent.putExtra("title", "《隐私政策》");
        intent.putExtra("url", yidun_privacy_link);
        startActivity(intent);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#FF1677FF"));
      }
    };
    ClickableSpan protocolClickable;
    SpannableString spannableString;
    if (!TextUtils.isEmpty(yidun_children_protocol_text) && !TextUtils.isEmpty(yidun_children_protocol_link)) {
      protocolClickable = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          Intent intent = new Intent(CodeAuthLoginActivity.this, ProtocolDetailActivity.class);
          intent.putExtra("title", yidun_children_protocol_text);
          intent.putExtra("url", yidun_children_protocol_link);
          startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
          ds.setUnderlineText(false);
          ds.setColor(Color.parseColor("#FF1677FF"));
        }
      };
      // The span offsets count characters: "我已阅读并同意" covers 0 to 6, "《用户协议》" covers 7 to 12, "、"
      // is 13, "《隐私政策》" covers 14 to 19, and "、" is 20. The third title therefore starts with its
      // "《" at index 21 and runs to the end.
      spannableString = new SpannableString("我已阅读并同意《用户协议》" + "、《隐私政策》" + "、《" + yidun_children_protocol_text + "》");
      spannableString.setSpan(protocolClickable, 21, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    } else {
      spannableString = new SpannableString("我已阅读并同意《用户协议》" + "、《隐私政策》");
    }
    // The end offsets are exclusive, so 7 to 13 covers exactly "《用户协议》" and 14 to 20 covers
    // exactly "《隐私政策》".
    spannableString.setSpan(userProtocolClickable, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(privacyClickable, 14, 20, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    return spannableString;
  }

  /**
   * 更新UI，根据当前状态，更新所有UI的visibility，并进行相应的UI赋值
   */
  public void updateUI() {
    SDKLog.d("CodeAuthLoginActivity, updateUI");
    // Every page and tip is hidden first, so the current stage only has to make its own page
    // visible, mostly through the public show* methods below.
    hideCommonUI();
    hideInputPhoneUI();
    hideInputPhonePwdUI();
    hideForgetPwdUI();
    hideUserListUI();
    hideLastLoginTip();
    mController.getCurrentStage().updateUI(this);
  }

  private void hideCommonUI() {
    ivClose.setVisibility(View.GONE);
    ivBack.setVisibility(View.GONE);
  }

  private void hideUserListUI() {
    vgUserListRoot.setVisibility(View.GONE);
    vgShowUserListContainer.setVisibility(View.GONE);
    vgSelectedUserInfoViewContainer.setVisibility(View.GONE);
    vLoginBtn.setVisibility(View.GONE);
    vOtherLoginBtn.setVisibility(View.GONE);
    llDelDone.setVisibility(View.GONE);
    llAddAccount.setVisibility(View.GONE);
    llDelAccount.setVisibility(View.GONE);
  }

  private void hideLastLoginTip() {
    LastLoginTipUiHelper.clearTipsInContainer(vgOtherLoginContainer);
    LastLoginTipUiHelper.clearTipsInContainer(vgOtherLoginContainerInPwd);
    LastLoginTipUiHelper.removeTipFromView(tvOnePassEntry);
    LastLoginTipUiHelper.removeTipFromView(tvOnePassEntryInPwd);
    LastLoginTipUiHelper.removeTipFromView(btnLoginByPhoneCode);
    LastLoginTipUiHelper.removeTipFromView(btnLoginInPwd);
  }

  private void hideForgetPwdUI() {
    vgForgetPwdLayout.setVisibility(View.GONE);
  }

  private void hideInputPhonePwdUI() {
    vgInputPhonePwdLayout.setVisibility(View.GONE);
  }

  /**
   * Only the selected-account card and its two buttons are shown; the back icon stays hidden
   * because updateUI has already hidden it.
   */
  public void showSelectedUserUI(LoginRecordEntity userInfo) {
    vgUserListRoot.setVisibility(View.VISIBLE);
    selectedUserInfoView.setData(userInfo);
    vgSelectedUserInfoViewContainer.setVisibility(View.VISIBLE);
    vLoginBtn.setVisibility(View.VISIBLE);
    vOtherLoginBtn.setVisibility(View.VISIBLE);
    ivClose.setVisibility(View.VISIBLE);
  }


  public void showLocalUserListUI() {
    SDKLog.d("showLocalUserListUI, scrollY:" + lvLocalUserInfo.getScrollY());
    vgUserListRoot.setVisibility(View.VISIBLE);
    vgShowUserListContainer.setVisibility(View.VISIBLE);
    llAddAccount.setVisibility(View.VISIBLE);
    llDelAccount.setVisibility(View.VISIBLE);
    // Mode 1 is the normal list and showDelLocalUserUI switches to mode 2. setSelection(0) scrolls
    // the list back to its first record each time it opens.
    localUserInfoAdapter.setMode(1);
    ivClose.setVisibility(View.VISIBLE);
    lvLocalUserInfo.setSelection(0);

  }

  public void showDelLocalUserUI() {
    vgUserListRoot.setVisibility(View.VISIBLE);
    vgShowUserListContainer.setVisibility(View.VISIBLE);
    llDelDone.setVisibility(View.VISIBLE);
    localUserInfoAdapter.setMode(2);
  }

  public void showInputPhoneUI(final boolean hasOnePassEntry) {
    vgInputPhoneLayout.setVisibility(View.VISIBLE);
    if (hasOnePassEntry) {
      tvOnePassEntry.setVisibility(View.VISIBLE);
      vOnePassEntrySep.setVisibility(View.VISIBLE);
    } else {
      tvOnePassEntry.setVisibility(View.GONE);
      vOnePassEntrySep.setVisibility(View.GONE);
    }
    // When no number has been typed yet, the field keeps its current text; the code field is
    // always cleared.
    if (mLastPhoneNumber != null) {
      etPhone.setText(mLastPhoneNumber);
    }
    etPhoneCode.setText("");
    // Calling onFinish after cancel resets the countdown to 0 and runs the same UI reset as a
    // finished countdown. The next line then replaces its "重新发送" label with the first-time
    // "获取验证码".
    mSendVerifyCodeCountDownTimer.cancel();
    mSendVerifyCodeCountDownTimer.onFinish();
    tvPhoneCodeGet.setText("获取验证码");

    updatePhoneCodeGetSmsCodeView(tvPhoneCodeGet, true);

    ivAcceptPrivacyCheck.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());
    // Rebuilds the other-ways icon row without the SMS-code way, since that is the page being
    // shown.
    updateOtherLoginView(
            vgOtherLoginContainer,
            "sms_code"
    );
  }

  public void showInputPhonePwdUI(final boolean hasOnePassEntry) {
    vgInputPhonePwdLayout.setVisibility(View.VISIBLE);
    if (hasOnePassEntry) {
      tvOnePassEntryInPwd.setVisibility(View.VISIBLE);
      vOnePassEntrySepInPwd.setVisibility(View.VISIBLE);
    } else {
      tvOnePassEntryInPwd.setVisibility(View.GONE);
      vOnePassEntrySepInPwd.setVisibility(View.GONE);
    }
    if (mLastPhoneNumber != null) {
      etPhoneInPwd.setText(mLastPhoneNumber);
    }
    etPwd.setText("");
    ivAcceptPrivacyCheckInPwd.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());
    updateOtherLoginView(
            vgOtherLoginContainerInPwd,
            "phone_pwd"
    );
  }

  public void showForgetPwdUI() {
    vgForgetPwdLayout.setVisibility(View.VISIBLE);
    if (mLastPhoneNumber != null) {
      etPhoneInForget.setText(mLastPhoneNumber);
    }
    etPwdInForget.setText("");
    etPhoneCodeInForget.setText("");

    mResetPwdCodeCountDownTimer.cancel();
    mResetPwdCodeCountDownTimer.onFinish();
    btnGetCodeInForget.setText("获取验证码");
    ivAcceptPrivacyCheckInForget.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());
  }

  private void updateOtherLoginView(ViewGroup vgOtherLoginContainer, String loginType) {
    // The excluded way is recorded so applyLastLoginTip can tell a tip for the current page from a
    // tip for one of the icons.
    mCurrentOtherLoginIgnoreType = loginType;
    LastLoginTipUiHelper.clearTipsInContainer(vgOtherLoginContainer);
    vgOtherLoginContainer.removeAllViews();
    // One icon is added per supported way except the current one. Each icon prefers a
    // "ty_sdk_diy_" drawable and falls back to the default name when the lookup gives a
    // non-positive id. A way missing from the switch keeps id 0 and gets no click listener.
    for (String way : mSupportLoginWays) {
      // 不展示当前的登录方式
      if (way.equals(loginType)) {
        continue;
      }
      ImageView iv = new ImageView(this);
      // Each icon is a scaled 71.06 dp wide and fills the row height, with 5.2 dp on each side, so
      // neighbouring icons sit 10.4 dp apart.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
              Utils.dip2px(this, YDUIConfigManager.scaleDpByBucket(this, 71.06f)),
              ViewGroup.LayoutParams.MATCH_PARENT);
      params.leftMargin = Utils.dip2px(this, YDUIConfigManager.scaleDpByBucket(this, 5.2f));
      params.rightMargin = Utils.dip2px(this, YDUIConfigManager.scaleDpByBucket(this, 5.2f));
      int resId = 0;
      switch (way) {
        case "guest": // 游客登录
          resId = ResourceUtil.getDrawableId(this, "ty_sdk_diy_login_guest");
          if (resId <= 0) {
            resId = ResourceUtil.getDrawableId(this, "ty_sdk_login_guest");
          }
          iv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
              onClickQuickGame();
            }
          });
          break;
        case "douyin": // 抖音登录
          resId = ResourceUtil.getDrawableId(this, "ty_sdk_diy_login_douyin");
          if (resId <= 0) {
            resId = ResourceUtil.getDrawableId(this, "ty_sdk_login_douyin");
          }
          iv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
              onClickDouyin();
            }
          });
          break;
        case "weixin": // 微信登录
          resId = ResourceUtil.getDrawableId(this, "ty_sdk_diy_login_wx");
          if (resId <= 0) {
            resId = ResourceUtil.getDrawableId(this, "ty_sdk_login_wx");
          }
          iv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
              onClickWxLogin();
            }
          });
          break;
        case "sms_code": // 手机号验证码
          resId = ResourceUtil.getDrawableId(this, "ty_sdk_diy_login_phone_code");
          if (resId <= 0) {
            resId = ResourceUtil.getDrawableId(this, "ty_sdk_login_phone_code");
          }
          iv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
              onClickPhoneCode();
            }
          });
          break;
        case "phone_pwd": // 手机号密码
          resId = ResourceUtil.getDrawableId(this, "ty_sdk_diy_login_phone_pwd");
          if (resId <= 0) {
            resId = ResourceUtil.getDrawableId(this, "ty_sdk_login_phone_pwd");
          }
          iv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
              onClickPhonePwd();
            }
          });
          break;
      }
      iv.setImageResource(resId);
      // The way is stored on the view as a tag; applyLastLoginTip matches icons by this tag, not
      // by their position in the row.
      LastLoginTipUiHelper.setLoginWayTag(iv, way);
      vgOtherLoginContainer.addView(iv, params);
    }
    // The row has just been rebuilt and its old tips removed, so a cached last-login tip is
    // applied again to the new views.
    applyLastLoginTip();
  }

  public void showBackIcon() {
    ivBack.setVisibility(View.VISIBLE);
  }

  public void showCloseIcon() {
    ivClose.setVisibility(View.VISIBLE);
  }

  private void hideInputPhoneUI() {
    vgInputPhoneLayout.setVisibility(View.GONE);
  }

  // 获取验证码
  private void requestServerLoginCode(final String phoneNumber) {
    TyLoginController.getIns().sendSmsCode(this, phoneNumber, new SDKCallBack.Base1() {
      @Override
      public void callback(int i, String s) {
        // The countdown starts only when the send succeeds; on failure the button stays active so
        // the user can retry at once.
        if (i == 0) {
          startReSendVerifyCodeCountDownTimer();
        }
      }
    }, "phone_number");
  }

  // 从忘记密码界面获取短信
  private void requestServerResetPwdCode(boolean isPhoneValid, final String phoneNumber) {
    if (!isPhoneValid) {
      etPhoneInForget.setText("");
      Toast.makeText(this, "输入的电话号码无效,格式不正确。", Toast.LENGTH_SHORT).show();
      return;
    }
    TyLoginController.getIns().requestServerResetPwdCode(this, phoneNumber, new SDKCallBack.Base1() {
      @Override
      public void callback(int i, String s) {
        if (i == 0) {
          startResetPwdCodeCountDownTimer();
        }
      }
    });
  }

  private boolean checkPrivacyAndShowAcceptDialog(final Runnable runnable) {
    // Returns true when the terms are already accepted, so the caller runs its action directly.
    // Otherwise it shows the confirm dialog and returns false, and the runnable runs only if the
    // user confirms.
    if (YDRBStatus.getInstance().isCACheckBoxStatus()) {
      return true;
    }
    TySdkPrivacyConfirmDialog missPnDialog = new TySdkPrivacyConfirmDialog(this, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Confirming ticks all three page checkboxes and sets the shared flag, so later taps go
        // straight through.
        ivAcceptPrivacyCheck.setSelected(true);
        ivAcceptPrivacyCheckInPwd.setSelected(true);
        ivAcceptPrivacyCheckInForget.setSelected(true);
        YDRBStatus.getInstance().setCACheckBoxStatus(true);
        if (runnable != null) {
          runnable.run();
        }
      }
    });
    // The dialog shows the same clickable agreement text as the phone-code page.
    missPnDialog.setContent(tvAcceptPrivacy.getText());
    missPnDialog.show();
    return false;
  }

  /**
   * Runs for 60 s and ticks every 500 ms. Seconds are rounded to nearest: 59500 ms gives 59.5 +
   * 0.5 = 60, and 9400 ms gives 9.9, truncated to 9.
   */
  private final CountDownTimer mSendVerifyCodeCountDownTimer = new CountDownTimer(60000, 500) {
    @Override
    public void onTick(long millisUntilFinished) {
      super.onTick(millisUntilFinished);
      mSendVerifyCodeCountDownSecond = (int) ((float) millisUntilFinished / 1000f + 0.5f);
      refreshReSendHintUIFromState();
    }

    @Override
    public void onFinish() {
      mSendVerifyCodeCountDownSecond = 0;
      refreshReSendHintUIFromState();
    }
  };

  private final CountDownTimer mResetPwdCodeCountDownTimer = new CountDownTimer(60000, 500) {
    @Override
    public void onTick(long millisUntilFinished) {
      super.onTick(millisUntilFinished);
      mResetPwdCodeCountDownSecond = (int) ((float) millisUntilFinished / 1000f + 0.5f);
      refreshResetPwdUIFromState();
    }

    @Override
    public void onFinish() {
      mResetPwdCodeCountDownSecond = 0;
      refreshResetPwdUIFromState();
    }
  };


  private void startReSendVerifyCodeCountDownTimer() {
    // Cancelling first restarts the countdown from 60 s if one is already running.
    mSendVerifyCodeCountDownTimer.cancel();
    mSendVerifyCodeCountDownTimer.start();
  }

  private void startResetPwdCodeCountDownTimer() {
    mResetPwdCodeCountDownTimer.cancel();
    mResetPwdCodeCountDownTimer.start();
  }

  private void refreshReSendHintUIFromState() {
    // At zero the button is re-enabled with a fresh click listener. While counting down the
    // listener is removed and the button disabled, so repeated taps cannot send more codes.
    if (mSendVerifyCodeCountDownSecond <= 0) {
      tvPhoneCodeGet.setText("重新发送");

      updatePhoneCodeGetSmsCodeView(tvPhoneCodeGet, true);


      tvPhoneCodeGet.setEnabled(true);
      tvPhoneCodeGet.setOnClickListener(new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
          onClickGetPhoneLoginCode();
        }
      });
    } else {
      String hint = mSendVerifyCodeCountDownSecond + "s";
      // Single-digit seconds are zero-padded: 9 gives "9s", which has length 2, so it becomes
      // "09s".
      if (hint.length() == 2) {
        hint = "0" + hint;
      }
      tvPhoneCodeGet.setText(hint);

      updatePhoneCodeGetSmsCodeView(tvPhoneCodeGet, false);

      tvPhoneCodeGet.setOnClickListener(null);
      tvPhoneCodeGet.setEnabled(false);
    }
  }

  private void refreshResetPwdUIFromState() {
    if (mResetPwdCodeCountDownSecond <= 0) {
      btnGetCodeInForget.setText("重新发送");
      // updateResetPwdGetSmsCodeView is called after this and sets the text color again from the
      // page config, so the config color is the one shown.
      btnGetCodeInForget.setTextColor(Color.parseColor("#5C5E64"));
      btnGetCodeInForget.setOnClickListener(new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
          onClickGetResetPwdCode();
        }
      });
      btnGetCodeInForget.setEnabled(true);
      updateResetPwdGetSmsCodeView(btnGetCodeInForget, true);
    } else {
      String hint = mResetPwdCodeCountDownSecond + "s";
      if (hint.length() == 2) {
        hint = "0" + hint;
      }
      btnGetCodeInForget.setText(hint);
      btnGetCodeInForget.setTextColor(Color.parseColor("#B8B8B8"));
      btnGetCodeInForget.setOnClickListener(null);
      btnGetCodeInForget.setEnabled(false);
      updateResetPwdGetSmsCodeView(btnGetCodeInForget, false);
    }
  }

  public void jumpTokenLoginType(LoginRecordEntity userInfo) {
    // Chooses a page or action from the saved record's login type. Password and code records open
    // the phone-code page with the number filled in. Third-party records open the phone-code page
    // and then start that login through the privacy check. Types not listed do nothing.
    switch (userInfo.loginType) {
      case "yidunlogin":
        showLoading();
        mController.getLoginListener().tryOpenYDUI(this, mController.getCurrentStage(),
                new TyLoginController.LoginListener.OpenYDResult() {
                  @Override
                  public void onSucc(boolean isGAReport) {
                    CodeAuthLoginActivity.this.dismissLoading();
                    mController.setCloseFor(2);
                    finish();
                  }

                  @Override
                  public void onFail(String errMsg) {
                    CodeAuthLoginActivity.this.dismissLoading();
                    // When one-pass login fails, the saved number is filled in after the
                    // transition, so the newly drawn phone-code page shows it.
                    mController.transformToState(mController.mInputPhoneNumberState, true);
                    etPhone.setText(userInfo.mobile);
                  }
                }, false);
        break;
      case "phoneAndpassword":
      case "phoneAndpassword_reset":
      case "phoneAndcode":
        mController.transformToState(mController.mInputPhoneNumberState);
        etPhone.setText(userInfo.mobile);
        break;
      case "tyGuest":
        mController.transformToState(mController.mInputPhoneNumberState);
        onClickQuickGame();
        break;
      case "weixin":
        mController.transformToState(mController.mInputPhoneNumberState);
        onClickWxLogin();
        break;
      case "douyinOpen":
        mController.transformToState(mController.mInputPhoneNumberState);
        onClickDouyin();
        break;
    }
  }

  private View getViews(String id) {

    return findViewById(getIdResource(id));
  }

  private int getIdResource(String name) {
    // Resources are found by name at runtime with getIdentifier in this package, which returns 0
    // when the name does not exist.
    return getResources().getIdentifier(name, "id", getPackageName());

  }

  private int getLayoutResource(String name) {
    return getResources().getIdentifier(name, "layout", getPackageName());
  }

  /**
   * 用于点击空白处，隐藏输入法
   *
   * @param ev MotionEvent
   * @return boolean
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    SDKLog.d("CodeAuthLoginActivity", "dispatchTouchEvent");
    // Only ACTION_DOWN is checked: a touch that starts outside the focused EditText hides the
    // keyboard. The event is always passed on, so the tapped view still receives it.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (isHideInput(v, ev)) {
        HideSoftInput(v.getWindowToken());
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Activity.onTouchEvent only sees touches that no view consumed; a release outside the user
    // list asks the controller to close the list.
    if ((event.getAction() == MotionEvent.ACTION_UP) && shouldCloseListView(lvLocalUserInfo, event)) {
      mController.closeListView();
    }
    return super.onTouchEvent(event);
  }

  /**
   * 验证点击的位置，是否包含在listview内部
   *
   * @param v     listView
   * @param event 用户点击事件
   * @return true:如果不在ListView内部 false:如果在ListView内部
   */
  private boolean shouldCloseListView(ListView v, MotionEvent event) {
    int[] leftTop = {0, 0};
    v.getLocationInWindow(leftTop);
    int left = leftTop[0];
    int top = leftTop[1];
    int bottom = top + v.getHeight();
    int right = left + v.getWidth();
    // The bounds checks are strict, so a touch exactly on the list's edge counts as outside.
    return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
  }

  private boolean isHideInput(View v, MotionEvent event) {
    // Only a focused EditText can cause the keyboard to hide; any other focused view or no focus
    // returns false.
    if ((v != null) && (v instanceof EditText)) {
      int[] leftTop = {0, 0};
      v.getLocationInWindow(leftTop);
      int left = leftTop[0];
      int top = leftTop[1];
      int bottom = top + v.getHeight();
      int right = left + v.getWidth();
      return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
    }
    return false;
  }

  private void HideSoftInput(IBinder token) {
    // The token is null when the focused view is not attached to a window, so there is nothing to
    // hide.
    if (token != null) {
      InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * 隐藏软键盘
   *
   * @param editText 编辑框
   */
  private void hideSoftKeyBoard(View editText) {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }


  public void showLoading() {
    // Skips work once the activity is finishing or destroyed. The first call only creates the
    // dialog through DialogFactory and returns; later calls show the existing dialog when it is
    // hidden.
    if (!this.isDestroyed() && !this.isFinishing()) {
      if (mLoading == null) {
        mLoading = (AlriTraLoadingDialog) DialogFactory.loading(this);
        return;
      }
      if (!mLoading.isShowing()) {
        mLoading.show();
      }
    }
  }

  public void dismissLoading() {
    if (mLoading != null) {
      mLoading.dismiss();
    }
  }

  private final List<String> mSupportLoginWays = new LinkedList<>();
  private String mCachedServerLastLoginType = "";
  private String mCurrentOtherLoginIgnoreType = "";

  private void updateSupportLoginWaysFromString(String suppoetLoginWays) {
    // The list is cleared first, so calling this again replaces the ways instead of adding
    // duplicates.
    mSupportLoginWays.clear();
    mSupportLoginWays.addAll(YiDunLogin.parseSupportLoginWays(suppoetLoginWays));
  }

  // 更新获取验证码按钮UI
  private void updatePhoneCodeGetSmsCodeView(TextView getSmsCodeButton, boolean isEnable) {
    // The same background is built for both states; isEnable only picks the text color from the
    // page config.
    Drawable bgDrawable = YDCreateStateListDrawableUtil.create(this,
            "ty_sdk_yd_get_sms_code_bg",
            YDUIConfigManager.getInstance().getGameConfig().phonePage.sendSmsCodeBtn.enableBackgroundColor,
            YDUIConfigManager.getInstance().getGameConfig().phonePage.sendSmsCodeBtn.enableBackgroundColor,
            YDUIConfigManager.getInstance().getGameConfig().phonePage.sendSmsCodeBtn.disableBackgroundColor
    );
    int textColor = isEnable
            ? Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().phonePage.sendSmsCodeBtn.enableTextColor)
            : Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().phonePage.sendSmsCodeBtn.disableTextColor);
    getSmsCodeButton.setBackground(bgDrawable);
    getSmsCodeButton.setTextColor(textColor);
  }

  // 更新忘记密码按钮UI
  private void updatePhonePwdForgetPwdView(TextView forgetPwdBtn) {
    Drawable bgDrawable = YDCreateStateListDrawableUtil.create(this,
            "ty_sdk_yd_get_sms_code_bg",
            YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.forgetPwdBtn.enableBackgroundColor,
            YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.forgetPwdBtn.enableBackgroundColor,
            null
    );
    int textColor = Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.forgetPwdBtn.enableTextColor);
    forgetPwdBtn.setBackground(bgDrawable);
    forgetPwdBtn.setTextColor(textColor);
  }

  // 更新重置密码获取短信按钮UI
  private void updateResetPwdGetSmsCodeView(TextView resetPwdGetSms, boolean isEnable) {
    Drawable bgDrawable = YDCreateStateListDrawableUtil.create(this,
            "ty_sdk_yd_get_sms_code_bg",
            YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.sendSmsCodeBtn.enableBackgroundColor,
            YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.sendSmsCodeBtn.enableBackgroundColor,
            YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.sendSmsCodeBtn.disableBackgroundColor
    );
    int textColor = isEnable
            ? Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.sendSmsCodeBtn.enableTextColor)
            : Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.sendSmsCodeBtn.disableTextColor);
    resetPwdGetSms.setBackground(bgDrawable);
    resetPwdGetSms.setTextColor(textColor);
  }

  @Override
  public void showLastLoginTip(String serverLastLoginType) {
    SDKLog.d(TAG, "showLastLoginTip, serverLastLoginType:" + serverLastLoginType);
    // A null type is stored as the empty string, so applyLastLoginTip can use TextUtils.isEmpty to
    // skip when no tip is needed. The value is cached so rebuilding a page can show the tip again.
    mCachedServerLastLoginType = serverLastLoginType == null ? "" : serverLastLoginType;
    applyLastLoginTip();
  }

  private void applyLastLoginTip() {
    // All existing tips are removed first, so at most one tip is shown after each call.
    hideLastLoginTip();
    if (TextUtils.isEmpty(mCachedServerLastLoginType)) {
      return;
    }
    // The server's type is mapped to one of this screen's way names; an unmapped type leaves no
    // tip.
    String lastLoginWay = DevLastLoginTypeMapper.toLoginWay(mCachedServerLastLoginType);
    if (TextUtils.isEmpty(lastLoginWay)) {
      return;
    }
    // The "yidunlogin" way has no icon in the row, so its tip goes on the one-pass entry text
    // instead.
    if ("yidunlogin".equals(lastLoginWay)) {
      applyYidunOnePassLastLoginTip();
      return;
    }
    if (!mSupportLoginWays.contains(lastLoginWay)) {
      return;
    }
    // When the last way is the page now open, its icon is absent from the row, so the tip goes on
    // that page's main login button.
    if (lastLoginWay.equals(mCurrentOtherLoginIgnoreType)) {
      applyCurrentMethodLastLoginTip(lastLoginWay);
      return;
    }
    ViewGroup otherLoginContainer = getVisibleOtherLoginContainer();
    if (otherLoginContainer == null) {
      return;
    }
    // The icon is found by its way tag, and the loop stops after placing the first tip.
    for (int i = 0; i < otherLoginContainer.getChildCount(); i++) {
      View child = otherLoginContainer.getChildAt(i);
      if (lastLoginWay.equals(LastLoginTipUiHelper.getLoginWayTag(child))) {
        LastLoginTipUiHelper.showTipOnView(child, this);
        return;
      }
    }
  }

  private void applyCurrentMethodLastLoginTip(String lastLoginWay) {
    // The tip is placed only when the matching page is visible, so a tip for a hidden page is
    // dropped rather than placed on an unseen button.
    if ("sms_code".equals(lastLoginWay)
            && vgInputPhoneLayout != null && vgInputPhoneLayout.getVisibility() == View.VISIBLE) {
      LastLoginTipUiHelper.showTipOnButton(btnLoginByPhoneCode, this, 0);
      return;
    }
    if ("phone_pwd".equals(lastLoginWay)
            && vgInputPhonePwdLayout != null && vgInputPhonePwdLayout.getVisibility() == View.VISIBLE) {
      LastLoginTipUiHelper.showTipOnButton(btnLoginInPwd, this, 0);
    }
  }

  private void applyYidunOnePassLastLoginTip() {
    // The tip needs both the page and its one-pass entry to be visible; showInputPhoneUI and
    // showInputPhonePwdUI hide the entry when the state passes false.
    if (vgInputPhoneLayout != null && vgInputPhoneLayout.getVisibility() == View.VISIBLE
            && tvOnePassEntry != null && tvOnePassEntry.getVisibility() == View.VISIBLE) {
      LastLoginTipUiHelper.showTipAboveCentered(tvOnePassEntry, this);
      return;
    }
    if (vgInputPhonePwdLayout != null && vgInputPhonePwdLayout.getVisibility() == View.VISIBLE
            && tvOnePassEntryInPwd != null && tvOnePassEntryInPwd.getVisibility() == View.VISIBLE) {
      LastLoginTipUiHelper.showTipAboveCentered(tvOnePassEntryInPwd, this);
    }
  }

  private ViewGroup getVisibleOtherLoginContainer() {
    // The phone-code page is checked before the password page; updateUI hides both first, so
    // normally at most one is visible.
    if (vgInputPhoneLayout != null && vgInputPhoneLayout.getVisibility() == View.VISIBLE) {
      return vgOtherLoginContainer;
    }
    if (vgInputPhonePwdLayout != null && vgInputPhonePwdLayout.getVisibility() == View.VISIBLE) {
      return vgOtherLoginContainerInPwd;
    }
    return null;
  }
}
