/*
 * Runs the game's login as a chain of fallbacks through three controllers. It tries a token login
 * first; if that fails, it shows the saved-user list when one exists, otherwise it opens the
 * one-pass UI, and it falls back to the phone input page when that UI can't open. Listener
 * callbacks let each page switch to another while the same Login and timer are passed along. A
 * YDRBStatus in-progress flag blocks overlapping login calls, and onLoginSucc, onLoginFail or the
 * timeout clears it. Callers need onApplicationCreate, then onActivityCreate, before login.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alritra.gamecenter.android.activity.CodeAuthUIState;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraLoadingDialog;
import com.alritra.gamesdk.event.data.LoginEventData.Login;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class YiDunLogin {

    private static final String TAG = "YiDunLogin";
    /**
     * 5000 ms. After this the timer clears the in-progress flag even if a login page is still
     * open, so a new login call is accepted from then on.
     */
    private static final long LOGIN_TIME_OUT = 5 * 1000L;
    private final TokenLoginController mTokenLoginController;
    private final YDOnePassController mYdController;
    private final TyLoginController mTyController;
    private final YDLoginGAReport mGAReport;
    private static final YiDunLogin sIns;
    private final Object loginObject;
    /**
     * Set in onActivityCreate. The token-failure path uses this field rather than the Context
     * given to login, so onActivityCreate must run before login.
     */
    private Activity activity;
    /**
     * Keeps the SDK login listener registered only once, even when onActivityCreate runs for
     * several activities.
     */
    private boolean mLoginListenerAdded;

    /**
     * Comma-separated login way list; null or empty means the defaults from parseSupportLoginWays.
     */
    private String mLoginWays;

    static {
        sIns = new YiDunLogin();
    }

    public static YiDunLogin ins() {
        return sIns;
    }

    private YiDunLogin() {
        mTokenLoginController = new TokenLoginController();
        mYdController = new YDOnePassController();
        mTyController = TyLoginController.getIns();
        loginObject = new Object();
        mGAReport = YDLoginGAReport.getInstance();
    }

    public void onApplicationCreate(Application application) {
        mTokenLoginController.onApplicationCreate(application);
        mYdController.onApplicationCreate(application);
        mTyController.onApplicationCreate(application);
    }

    public void onActivityCreate(Activity activity) {
        this.activity = activity;
        mGAReport.reportInitStartEvent();

        // The UI config is loaded here, before any login page can read getGameConfig.
        YDUIConfigManager.getInstance().initGameConfig(activity);
        mTokenLoginController.onActivityCreate(activity);
        mYdController.onActivityCreate(activity);
        mTyController.onActivityCreate(activity);

        initLoginListener();

        // This is the starting value; a later command can override it.
        mLoginWays = SDKWrapper.getInstance().getStringData("yidun_login_ways");
        DevLastLoginTypeManager.getInstance().queryIfNeeded();

        mGAReport.reportInitSuccEvent();
    }

    public void login(Context context, Login login) {
        // This check sits outside the lock, so a repeat call returns at once instead of waiting.
        if (YDRBStatus.getInstance().isLoginInProgress()) {
            SDKLog.i(TAG, "Repeat call, please try again later （Login）");
            return;
        }

        // Stays disabled for the whole flow and is re-enabled only in onLoginSucc or onLoginFail.
        AlriTraLoadingDialog.setEnableShortEdge(false);
        synchronized (loginObject) {
            YDRBStatus.getInstance().setLoginInProgress();
            YDRBStatus.getInstance().setYDAndCAStatus(false);
            YiDunSDKLogParams.getInstance().setLoginData(login);

            mTyController.clearState();

            // Both durations equal LOGIN_TIME_OUT. onFinish only clears the flag and reports no
            // failure, while onLoginSucc and onLoginFail cancel the timer.
            CountDownTimer countDownTimer = new CountDownTimer(LOGIN_TIME_OUT, LOGIN_TIME_OUT) {
                @Override
                public void onFinish() {
                    YDRBStatus.getInstance().setLoginDone();
                }
            };
            countDownTimer.start();
            loginWithTokenFirst(context, login, countDownTimer);
        }
    }

    public void logout() {
        mTokenLoginController.logout();
        mYdController.logout();
        mTyController.logout();
    }

    /**
     * Reads a JSON command from thirdExtendInfo. For example,
     * {"action":"yd_config_login_way","flag":"guest,douyin"} replaces mLoginWays, and a missing
     * flag stores an empty string, which parses back to the defaults. Unknown actions and
     * malformed JSON change nothing; the exception is only printed.
     */
    public void command(Login loginEvent) {
        String extend = loginEvent.thirdExtendInfo;
        if (TextUtils.isEmpty(extend)) {
            return;
        }
        try {
            JSONObject mJson = new JSONObject(extend);
            String action = mJson.optString("action", "none");
            if ("yd_config_login_way".equals(action)) {
                mLoginWays = mJson.optString("flag", "");
            } else if ("clear_sdk_local_login_records".equals(action)) {
                YDLoginUserRecordService.getInstance().clearAllLoginRecords();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLoginListener() {
        if (mLoginListenerAdded) {
            return;
        }
        mLoginListenerAdded = true;
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                SDKLog.i(TAG, "SDK Login Listener code:" + code);
                // Code 0 counts as success and −1 as cancel; 1 and every other code are reported
                // as failures.
                if (code == 0) {
                    mGAReport.reportYDLoginSucc(code, msg);
                } else if (code == 1) {
                    mGAReport.reportYDLoginFail(code, msg);
                } else if (code == -1) {
                    mGAReport.reportYDLoginCancel(code, msg);
                } else {
                    mGAReport.reportYDLoginFail(code, msg);
                }
            }
        });
    }

    private void loginWithTokenFirst(Context context, Login login, CountDownTimer timer) {
        SDKLog.d("loginWithTokenFirst, start");
        mTokenLoginController.login(login, new TokenLoginController.LoginListener() {
            @Override
            public void onSucc() {
                SDKLog.d("loginWithTokenFirst, onSucc");
                onLoginSucc(timer);
            }

            @Override
            public void onFail(boolean withoutToken, String errorMsg) {
                SDKLog.d("loginWithTokenFirst, onFail, withoutToken:" + withoutToken + ", errorMsg:" + errorMsg);
                // Any token failure, with or without a stored token, goes on to selectLoginWay
                // with the activity field.
                selectLoginWay(activity, login, timer);
            }
        });
    }

    private void selectLoginWay(Activity activity, Login login, CountDownTimer timeOutTimer) {
        // With saved users, the list opens first at the selected-user stage. Otherwise the
        // one-pass UI opens with a null result, so a failure to open it falls back to the phone
        // input page.
        if (mTyController.hasLocalUserList()) {
            showLocalUserListUI(activity, login, timeOutTimer, mTyController.mSelectedLoginUserState);
        } else {
            tryOpenYDUI(activity, login, timeOutTimer, null, true);
        }
    }

    private void showLocalUserListUI(Activity activity, Login login, CountDownTimer timer,
                                     CodeAuthUIState closeToast) {
        SDKLog.d("showLocalUserListUI");
        mTyController.showTyLoginUI(activity, login, closeToast, new TyLoginController.LoginListener() {
            @Override
            public void onSucc() {
                SDKLog.d("showLocalUserListUI, onSucc");
                onLoginSucc(timer);
            }

            @Override
            public void onClose() {
                SDKLog.d("showLocalUserListUI, onClose");
                onLoginFail(timer, login);
            }

            @Override
            public void tryOpenYDUI(Activity uiActivity, CodeAuthUIState state, OpenYDResult result, boolean show) {
                // Passes the activity captured by showLocalUserListUI, not uiActivity.
                YiDunLogin.this.tryOpenYDUI(activity, login, timer, result, show);
            }
        });
    }

    private void tryOpenYDUI(Activity activity, Login login, CountDownTimer timer,
                             TyLoginController.LoginListener.OpenYDResult result, boolean show) {
        SDKLog.d("tryOpenYDUI, start");
        // Tags the login with this channel name before the controller uses it.
        login.internalChannelName = "yidunlogin";
        mYdController.login(activity, login, new YDOnePassController.LoginListener() {
            @Override
            public void onOpenYDFail(String errorMsg) {
                SDKLog.d("tryOpenYDUI, onOpenYDFail， errorMsg:" + errorMsg);
                // A non-null result means a page already on screen made the request, so the
                // failure goes back to it, with a long toast when show is true. A null result
                // means no page is showing yet, so the phone input page opens instead.
                if (result != null) {
                    if (show) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    result.onFail(errorMsg);
                } else {
                    showTYLoginUI(activity, login, timer, mTyController.mInputPhoneNumberState);
                }
            }

            @Override
            public void onOpenYDSucc() {
                SDKLog.d("tryOpenYDUI, onOpenYDSucc");
                if (result != null) {
                    result.onSucc(true);
                }
            }

            @Override
            public void onSucc() {
                SDKLog.d("tryOpenYDUI, onSucc");
                // The one-pass UI is finished before the success cleanup runs.
                mYdController.finishUI();
                onLoginSucc(timer);
            }

            @Override
            public void onClose() {
                SDKLog.d("tryOpenYDUI, onClose");
                mYdController.finishUI();
                onLoginFail(timer, login);
            }

            @Override
            public void openTyLoginUI(Activity uiActivity, boolean onePass) {
                SDKLog.d("tryOpenYDUI, openTyLoginUI supportOnePass:" + onePass);
                // The phone input page opens before the one-pass UI is finished.
                YiDunLogin.this.showTYLoginUI(activity, login, timer, mTyController.mInputPhoneNumberState);
                mYdController.finishUI();
            }

            @Override
            public void onClickBack() {
                SDKLog.d("tryOpenYDUI, onClickBack");
                // Back returns to the saved-user list at the stage the controller currently holds.
                CodeAuthUIState currentStage = mTyController.getCurrentStage();
                YiDunLogin.this.showLocalUserListUI(activity, login, timer, currentStage);
                mYdController.finishUI();
            }
        });
    }

    private void showTYLoginUI(Activity activity, Login login, CountDownTimer timer, CodeAuthUIState inputPhoneNumber) {
        SDKLog.d("loginWithTyUILogin, start");
        mTyController.showTyLoginUI(activity, login, inputPhoneNumber, new TyLoginController.LoginListener() {

            // The one-element array lets this listener mark itself closed, so a repeated onClose
            // finishes the UI and reports failure only once.
            final boolean[] onClosed = new boolean[]{false};

            @Override
            public void onSucc() {
                onLoginSucc(timer);
            }

            @Override
            public void onClose() {
                if (onClosed[0]) {
                    return;
                }
                onClosed[0] = true;
                mYdController.finishUI();
                onLoginFail(timer, login);
            }

            @Override
            public void tryOpenYDUI(Activity activity, CodeAuthUIState state, OpenYDResult result, boolean show) {
                YiDunLogin.this.tryOpenYDUI(activity, login, timer, result, show);
            }
        });
    }

    /**
     * Cancels the timeout, clears the in-progress flag and the stored login data, and restores
     * short-edge mode. Unlike onLoginFail, it makes no LoginManager call.
     */
    private void onLoginSucc(CountDownTimer timer) {
        timer.cancel();
        YDRBStatus.getInstance().setLoginDone();
        YiDunSDKLogParams.getInstance().setLoginData(null);
        AlriTraLoadingDialog.setEnableShortEdge(true);
    }

    private void onLoginFail(CountDownTimer timer, Login login) {
        timer.cancel();
        YDRBStatus.getInstance().setLoginDone();
        // Every close path reports code 5 with the same fixed message, whichever page was closed.
        LoginManager.getInstance().loginFailed(5, "登录取消", login);
        YiDunSDKLogParams.getInstance().setLoginData(null);
        AlriTraLoadingDialog.setEnableShortEdge(true);
    }

    public String getLoginWays() {
        return mLoginWays;
    }

    /**
     * Empty or null input gives the three defaults. Otherwise the entries are kept exactly as
     * split, with no trimming, so "guest,douyin" gives [guest, douyin].
     */
    public static List<String> parseSupportLoginWays(String ways) {
        List<String> res = new ArrayList<>();
        if (TextUtils.isEmpty(ways)) {
            res.add(YiDunConstant.LoginWays.GUEST);
            res.add(YiDunConstant.LoginWays.WEI_XIN);
            res.add(YiDunConstant.LoginWays.SMS_CODE);
            return res;
        }
        String[] strings = ways.split(",");
        res.addAll(Arrays.asList(strings));
        return res;
    }

    public static boolean isLoginWaySupported(String way) {
        // Reads the current mLoginWays. Before onActivityCreate, or after an empty flag, only the
        // defaults count as supported.
        List<String> waysEnable = YiDunLogin.parseSupportLoginWays(ins().getLoginWays());
        return waysEnable.contains(way);
    }
}
