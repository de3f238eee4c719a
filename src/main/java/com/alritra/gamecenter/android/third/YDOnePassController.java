/*
 * Drives one-tap phone-number login through the QuickLogin SDK. A carrier token and masked number
 * are prefetched in the background, cached in YDRBStatus, and later exchanged through SDKSnsLogin
 * for an account login. Calls are expected in this order: onApplicationCreate reads the channel
 * ids, onActivityCreate initialises the SDK, registers a global login callback and starts the
 * first prefetch, and then login runs once per attempt. Prefetch results go to the caller's
 * PrefetchListener, to one stored listener for callers that arrived mid-prefetch, and to a refresh
 * timer that prefetches again. A failure counter shared by login and the sns callback decides when
 * to switch to the alternate login UI.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.SampleSns;
import com.alritra.gamesdk.config.ServerConfigManager;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

/**
 * Holds per-process login state in its fields, while the prefetched token and number themselves
 * live in the YDRBStatus singleton so other classes can read them.
 */
public class YDOnePassController extends BaseLoginController {
    private static final String TAG = "YDOnePassController";

    /**
     * Set true by a successful prefetch and false by a failed one.
     */
    private boolean mLastPreFetchSucceeded = false;
    private QuickLogin instance;
    /**
     * Lock for the check-and-start section of prefetchMobile, so two callers cannot both see no
     * cached token and both start a request.
     */
    private final Object prefetchObject = new Object();
    /**
     * Single slot: a caller that arrives while a prefetch is running overwrites any earlier
     * waiting listener, and the slot is cleared after one success or failure call.
     */
    private PrefetchListener prefetchListener; //预取号的回调接口

    private int sns_login_fail_count; //一键登录失败的次数
    /**
     * Replaced on every login call by the server value "yidun_retry_count", falling back to
     * LOGIN_FAIL_COUNT_MAX.
     */
    private int mMaxLoginFailCount = 1; //服务器配置的，登录重试次数

    /**
     * Passed as both arguments of the per-request timeout timer in prefetchMobile; when it
     * finishes first, the prefetch is reported as failed with "prefetch timeout".
     */
    private static final long PREFETCH_TIME_OUT = 5000;
    private static final int LOGIN_FAIL_COUNT_MAX = 1;

    /**
     * Created lazily by initPrefetchMobileTaskTimer and set back to null by
     * cancelPrefetchMobileTaskTimer, so null means no refresh is scheduled.
     */
    private CountDownTimer prefetch_mobile_timer;
    private YDLoginGAReport mGAReport = YDLoginGAReport.getInstance();
    /**
     * This value, not the token passed into the onePass callback, is the one sent to the server in
     * thirdSDKLogin; logout sets it to null.
     */
    private String currentGetFetchToken; //预取号获取到的运营商token
    private String yidun_secret_id, yidun_business_id;

    /**
     * Events the login flow reports back to the screen that started it; openTyLoginUI's boolean is
     * true only when the user picked another way from the dialog.
     */
    public interface LoginListener {
        void onSucc();

        void openTyLoginUI(Activity act, boolean fromYD);

        void onClickBack();

        void onClose();

        void onOpenYDFail(String msg);

        void onOpenYDSucc();
    }

    /**
     * success receives the carrier token and masked number; failed receives either the SDK message
     * and token, or null with "prefetch timeout".
     */
    public interface PrefetchListener {
        void success(String ydToken, String mobileNumber);

        void failed(String callBackMsg, String errorCode);
    }

    /**
     * Prefix of the client key handed to snsLogin, which appends ":" and the token.
     */
    private static final String YIDUN_CLIENT = "yidunlogin" + ".cn.app";

    /**
     * Must run before onActivityCreate, because SDK init there uses yidun_business_id read here;
     * the failure counter is reset for the new process.
     */
    public void onApplicationCreate(Application app) {
        sns_login_fail_count = 0;
        yidun_secret_id = ThirdSDKManager.getString("yidun_secret_id");
        yidun_business_id = ThirdSDKManager.getString("yidun_business_id");
        YiDunSDKLogParams.getInstance().addChannelParams(yidun_secret_id, yidun_business_id);
    }


    /**
     * Sets instance, which every later method uses, so login, logout and prefetchMobile need this
     * to have run first.
     */
    public void onActivityCreate(Activity act) {
        instance = QuickLogin.getInstance();
        instance.init(act.getApplicationContext(), yidun_business_id);
        initLoginListener();
        prefetchMobile();
    }

    public void login(final Activity act, final LoginEventData.Login thirdSDKLoginRecord, final LoginListener loginListener) {
        // The dialog UI config is rebuilt per call so its callbacks reach this call's activity and
        // LoginListener.
        instance.setUnifyUiConfig(getDialogUiConfig(instance, act, loginListener));

        try {
            // A missing or non-numeric server value such as "abc" throws and falls back to 1.
            mMaxLoginFailCount = Integer.parseInt(
                    ServerConfigManager.getInstance().getValue("yidun_retry_count", String.valueOf(LOGIN_FAIL_COUNT_MAX)));
        } catch (Exception ignore) {
            mMaxLoginFailCount = LOGIN_FAIL_COUNT_MAX;
        }
        // With the default limit 1: the first failed sns login leaves the counter at 1, so the
        // next call fails this check, resets to 0 and opens the alternate UI instead of trying
        // again.
        if (sns_login_fail_count < mMaxLoginFailCount) {
            final String ydPrefetchToken = YDRBStatus.getInstance().getPrefetchToken();//一键登录获取token
            final String mobile = YDRBStatus.getInstance().getPrefetchMobile();
            SDKLog.i(TAG, "login,Token available sign in use yd token：" + maskToken(ydPrefetchToken) + ", mobile:" + mobile);

            // A cached token goes straight to onePass; otherwise a prefetch runs first behind a
            // loading dialog, since prefetchMobile skips its listener when a token is already
            // cached.
            if (!TextUtils.isEmpty(ydPrefetchToken)) {
                thirdSDKLogin(act, loginListener, thirdSDKLoginRecord,
                        ydPrefetchToken, mobile);
            } else {
                showLoadingDialog(act);
                prefetchMobile(new PrefetchListener() {
                    @Override
                    public void success(String ydToken, String mobileNumber) {
                        SDKLog.i(TAG, "login,Prefetch number success");

                        dismissLoadingDialog();
                        thirdSDKLogin(act, loginListener, thirdSDKLoginRecord,
                                ydToken, mobileNumber);
                    }

                    @Override
                    public void failed(String callBackMsg, String errorCode) {
                        SDKLog.i(TAG, "login,Prefetch number failed");

                        dismissLoadingDialog();
                        loginListener.onOpenYDFail("本机号码快捷登录服务暂时不可使用，请使用短信验证码登录");
                    }
                });
            }
        } else {
            // Resetting here means the call after the alternate UI starts a fresh round of one-tap
            // attempts.
            sns_login_fail_count = 0;
            loginListener.openTyLoginUI(act, false);
        }
    }

    /**
     * True whenever the login controller has a current stage; the stage and its origin state are
     * only logged.
     */
    public static boolean shouldShowBackIcon() {
        TyLoginController manager = TyLoginController.getIns();
        if (manager.getCurrentStage() != null) {
            SDKLog.d("shouldShowBackIcon, state:" + manager.getCurrentStage() + ", fromState:" + manager.getCurrentStage().getFromState());
        } else {
            SDKLog.d("shouldShowBackIcon, state:" + manager.getCurrentStage());
        }
        return manager.getCurrentStage() != null;
    }

    /**
     * The cached token is dropped before prefetching, because prefetchMobile returns early while a
     * token is cached; the refresh timer is restarted for the next account.
     */
    public void logout() {
        SDKLog.i(TAG, "SDK Login YiDunLogin logout:" + prefetch_mobile_timer);
        currentGetFetchToken = null;
        YDRBStatus.getInstance().removeOneKey();
        startPrefetchMobileTaskTimer();
        prefetchMobile();
    }

    /**
     * Listens to every SDK login result, not only one-tap ones, and drops the cached token each
     * time, since a token is used up or stale after any login.
     */
    private void initLoginListener() {
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int i, String s) {
                SDKLog.i(TAG, "SDK Login Listener code:" + i);
                YDRBStatus.getInstance().removeOneKey();

                //登录成功则停止定时预取号并关闭界面，否则重新预取号
                if (i == 0) {
                    // On success (code 0) refreshing stops and the one-tap activity is closed; on
                    // any other code a new token is fetched at once.
                    cancelPrefetchMobileTaskTimer();
                    finishUI();
                } else {
                    prefetchMobile();
                }
            }
        });
    }

    ///预取号的定时器，到时后重新预取号
    private void startPrefetchMobileTaskTimer() {
        SDKLog.i(TAG, "SDK Login YiDunLogin startPrefetchMobileTaskTimer");

        // Cancelling before start restarts the countdown from zero when a timer already exists, so
        // each successful prefetch pushes the next refresh back.
        initPrefetchMobileTaskTimer();
        prefetch_mobile_timer.cancel();
        prefetch_mobile_timer.start();
    }

    /**
     * Nulling the field after cancel makes the next start build a new timer through
     * initPrefetchMobileTaskTimer.
     */
    private void cancelPrefetchMobileTaskTimer() {
        SDKLog.i(TAG, "SDK Login YiDunLogin cancelPrefetchMobileTaskTimer:" + prefetch_mobile_timer);

        if (prefetch_mobile_timer != null) {
            prefetch_mobile_timer.cancel();
            prefetch_mobile_timer = null;
        }
    }

    private void initPrefetchMobileTaskTimer() {
        if (prefetch_mobile_timer == null) {
            // The total 1000 * 60 * 2 - 10000 works out to 110000, two minutes less ten seconds
            // when read as milliseconds, with a 10000 tick; only onFinish acts, re-running
            // prefetchMobile.
            prefetch_mobile_timer = new CountDownTimer(1000 * 60 * 2 - 10000, 1000 * 10) {
                @Override
                public void onFinish() {
                    SDKLog.i(TAG, "SDK Login YiDunLogin timer onFinish:");

                    prefetchMobile();
                }
            };
        }
    }



    //预取号  开始--------------------------------------------------------------------------------------
    private void prefetchMobile() {
        prefetchMobile(null);
    }

    /**
     * Starts at most one SDK prefetch at a time and delivers its result to the passed listener, to
     * the stored waiting listener, or to neither when a token is already cached.
     */
    public void prefetchMobile(final PrefetchListener listener) {

        SDKLog.i(TAG, "prefetchMobile, start.");

        // The in-progress flag is checked outside the lock, so a second caller parks its listener
        // and returns at once rather than blocking.
        if (YDRBStatus.getInstance().isPrefetchInProgress()) {
            //防并发，如果预取号还没返回，只记下回调
            SDKLog.i(TAG, "Repeat call, please try again later （Prefetch Mobile）");

            if (listener != null) {
                setPrefetchListener(listener);
            }
            return;
        }

        synchronized (prefetchObject) {
            SDKLog.i(TAG, "prefetchMobile, synchronized start.");

            // A cached token ends the call without touching either listener.
            if (hasPrefetchedYDToken()) {
                SDKLog.i(TAG, "Token is available, no need to obtain");

                return;
            }

            // Marked before the request starts so concurrent callers take the early-return branch
            // above; every outcome below clears it with setPrefetchDone.
            YDRBStatus.getInstance().setPrefetchInProgress();

            SDKLog.i(TAG, "Token is unavailable, need to obtain");

            // 设置预取号超时时间
            final boolean[] timedOut = {false};
            final CountDownTimer timeoutTimer = new CountDownTimer(PREFETCH_TIME_OUT, PREFETCH_TIME_OUT) {

                @Override
                public void onFinish() {

                    // After a timeout a late SDK result still caches the token and still reaches
                    // any stored listener, but not the direct one.
                    timedOut[0] = true;
                    YDRBStatus.getInstance().setPrefetchDone();
                    if (listener != null) {
                        listener.failed(null, "prefetch timeout");
                    }
                    if (getPrefetchListener() != null) {
                        getPrefetchListener().failed(null, "prefetch timeout");
                        cleanPrefetchListener();
                    }
                }
            };
            timeoutTimer.start();

            mGAReport.reportPrefetchMobileStart();

            // Clears the SDK's cached prefetch result so the request below fetches a fresh one.
            instance.clearScripCache(SDKWrapper.getInstance().getContext());
            instance.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public boolean onExtendMsg(JSONObject extendMsg) {
                    return true;
                }

                @Override
                public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                    SDKLog.i(TAG, String.format("onApplicationCreate--onGetMobileNumberSuccess--token:%s, mobileNumber: %s", maskToken(YDToken), mobileNumber));

                    mGAReport.reportPrefetchMobileSucc(YDToken, mobileNumber);
                    //预取号成功，启动定时器，到时后重新预取号
                    mLastPreFetchSucceeded = true;
                    timeoutTimer.cancel();
                    // Stores token and number where login and hasPrefetchedYDToken read them.
                    YDRBStatus.getInstance().setSupportOneKey(YDToken, mobileNumber);
                    currentGetFetchToken = YDToken;
                    // Each successful prefetch schedules the next refresh about 110 seconds later.
                    startPrefetchMobileTaskTimer();

                    if (listener != null && !timedOut[0]) {
                        listener.success(YDToken, mobileNumber);
                    }
                    //如果已设置回调接口，则回调接口
                    if (getPrefetchListener() != null) {
                        getPrefetchListener().success(YDToken, mobileNumber);
                        cleanPrefetchListener();// 回调使用后置空
                    }
                    // Cleared last, so a caller arriving while listeners run still parks its
                    // listener rather than starting a second request.
                    YDRBStatus.getInstance().setPrefetchDone();
                }

                @Override
                public void onGetMobileNumberError(String YDToken, String msg) {

                    SDKLog.i(TAG, String.format("onApplicationCreate--onGetMobileNumberError--token0:%s, msg: %s", YDToken, msg));

                    mGAReport.reportPrefetchMobileFail(YDToken, msg);
                    mLastPreFetchSucceeded = false;
                    timeoutTimer.cancel();
                    // Drops any earlier cached token so hasPrefetchedYDToken reports false and the
                    // next prefetchMobile call can retry.
                    YDRBStatus.getInstance().removeOneKey();

                    if (listener != null && !timedOut[0]) {
                        listener.failed(YDToken, msg);
                    }
                    //如果已设置回调接口，则回调接口
                    if (getPrefetchListener() != null) {
                        getPrefetchListener().failed(YDToken, msg);
                        cleanPrefetchListener();// 回调使用后置空
                    }

                    YDRBStatus.getInstance().setPrefetchDone();
                }

                @Override
                public void onGetTokenSuccess(String YDToken, String accessCode) {
                }

                @Override
                public void onGetTokenError(String YDToken, int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * Overwrites rather than queues, so only the latest waiting caller is told the result.
     */
    private void setPrefetchListener(PrefetchListener l) {
        this.prefetchListener = l;
    }

    public PrefetchListener getPrefetchListener() {
        return prefetchListener;
    }

    public void cleanPrefetchListener() {
        this.prefetchListener = null;
    }

    /**
     * 预取号  结束--------------------------------------------------------------------------
     */

    private boolean hasPrefetchedYDToken() {
        // Reads YDRBStatus, so a token cached or removed by other code is seen here as well.
        return YDRBStatus.getInstance().isSupportOneKey();
    }

    //日志中不输出token原文
    private static String maskToken(String token) {
        // Non-empty tokens log as "***" and empty or null ones as "", so logs show only whether a
        // token was present.
        return TextUtils.isEmpty(token) ? "" : "***";
    }




    /**
     * Holds the callback of the current onePass request; finishUI sets it back to null.
     */
    QuickLoginTokenListener listener = null;

    /**
     * Asks the SDK for an access code for the prefetched number, sends it with the stored token
     * and channel ids to the server through snsLogin, and updates the failure counter from the
     * reply.
     */
    private void thirdSDKLogin(final Activity act, final LoginListener loginListener, final LoginEventData.Login thirdSDKLoginRecord,
                               final String ydToken, final String mobile) {
        SDKLog.i(TAG, "thirdSDKLogin onePass start");

        mGAReport.reportLoginByYDStart(thirdSDKLoginRecord);

        instance.onePass(listener = new QuickLoginTokenListener() {
            @Override
            public boolean onExtendMsg(JSONObject extendMsg) {
                return true;
            }

            @Override
            public void onGetTokenSuccess(String YDToken, String accessCode) {

                SDKLog.i(TAG, String.format("onGetTokenSuccess--YDToken:%s,--currentGetFetchToken:%s, accessCode: %s",
                        maskToken(YDToken), maskToken(currentGetFetchToken), maskToken(accessCode)));

                mGAReport.reportLoginByYDSucc(thirdSDKLoginRecord);

                //上报事件
                GASDKMnanger.getGASDK().track("sdk_c_request_yidun_start", YiDunSDKLogParams.getInstance().newParamsBuilder()
                        .append("login_fail_count", String.valueOf(sns_login_fail_count))
                        .append("yidun_retry_count", String.valueOf(mMaxLoginFailCount)));
                // Read once into a local so the client key and the bundle carry the same value.
                final String token = currentGetFetchToken;
                final Bundle thirdPartyParam = new Bundle();
                thirdPartyParam.putString("ch_token", token);
                thirdPartyParam.putString("ch_ac_token", accessCode);
                thirdPartyParam.putString("ch_secret_id", yidun_secret_id);
                thirdPartyParam.putString("ch_business_id", yidun_business_id);
                SDKSnsLogin.getIns().snsLogin(YIDUN_CLIENT + ":" + token,
                        accessCode, thirdPartyParam, new SampleSns() {
                            @Override
                            public int callback(int code, String response) {

                                SDKLog.d("onGetTokenSuccess,snsLogin, msg:" + response);
                                dismissLoadingDialog();
                                String codeForbidden = "";
                                String info = "";
                                try {
                                    // A reply without a "result" object, or one that is not JSON,
                                    // is caught below and leaves codeForbidden and info as "".
                                    JSONObject responseJson = new JSONObject(response).optJSONObject("result");
                                    codeForbidden = responseJson.optString("code_forbidden", "");
                                    info = responseJson.optString("info");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Checked before the response code, so code_forbidden "10" opens
                                // the alternate UI and returns 17 whatever code says.
                                if (codeForbidden.equals("10")) {
                                    //账号已被封
                                    Toast.makeText(getResumedActivity(act), info, Toast.LENGTH_LONG).show();
                                    loginListener.openTyLoginUI(getResumedActivity(act), false);
                                    return 17;
                                }
                                if (code == 0) {
                                    GASDKMnanger.getGASDK().track("sdk_c_request_yidun_succ", YiDunSDKLogParams.getInstance().newParamsBuilder()
                                            .append("login_fail_count", String.valueOf(sns_login_fail_count))
                                            .append("yidun_retry_count", String.valueOf(mMaxLoginFailCount)));

                                    // The cached token is dropped because the login has used it,
                                    // and a prefetch starts for the next login.
                                    sns_login_fail_count = 0;
                                    //成功的时候，直接预取下一轮登录要使用的token和手机号
                                    YDRBStatus.getInstance().removeOneKey();
                                    prefetchMobile();
                                    saveLoginEntityAfterLoginSucc(mobile, response);
                                    loginListener.onSucc();
                                    return 18;
                                } else {
                                    // The server info text is shown only if hasShowedToast reports
                                    // false, so it is not shown twice.
                                    if (!hasShowedToast()) {
                                        Toast.makeText(getResumedActivity(act), info, Toast.LENGTH_LONG).show();
                                    }
                                    GASDKMnanger.getGASDK().track("sdk_c_request_yidun_fail", YiDunSDKLogParams.getInstance().newParamsBuilder()
                                            .append("login_fail_count", String.valueOf(sns_login_fail_count))
                                            .append("yidun_retry_count", String.valueOf(mMaxLoginFailCount)));
                                    // With limit 1, a failure here moves the counter from 0 to 1
                                    // and stays on this UI; a second failure makes it 2, which
                                    // exceeds 1, so it resets and opens the alternate UI.
                                    sns_login_fail_count++;
                                    YDRBStatus.getInstance().removeOneKey();
                                    prefetchMobile();
                                    SDKLog.i("login_fail_count：" + sns_login_fail_count);
                                    if (sns_login_fail_count > mMaxLoginFailCount) {
                                        //超过重试次数，显示天游的登录界面
                                        SDKLog.i("login failed too much times!");
                                        sns_login_fail_count = 0;
                                        loginListener.openTyLoginUI(getResumedActivity(act), false);
                                    }
                                    return 17;
                                }
                            }
                        }, thirdSDKLoginRecord);
            }

            @Override
            public void onGetTokenError(String YDToken, String msg) {
                SDKLog.i(TAG, String.format("onApplicationCreate----onGetTokenError--token:%s, msg: %s", YDToken, msg));

                mGAReport.reportLoginByYDFail(thirdSDKLoginRecord, msg);
                // The token is dropped and prefetched again, since a token that onePass rejected
                // is not reused.
                YDRBStatus.getInstance().removeOneKey();
                dismissLoadingDialog();
                prefetchMobile();
                loginListener.onOpenYDFail("本机号码快捷登录服务暂时不可使用，请使用短信验证码登录");
            }

            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
            }

            @Override
            public void onCancelGetToken() {
            }
        });
    }

    /**
     * Records the login as type "yidunlogin" with the prefetched mobile and hands the raw server
     * response to saveLoginEntity.
     */
    private void saveLoginEntityAfterLoginSucc(String mobile, String respond) {
        LoginRecordEntity template = new LoginRecordEntity();
        template.loginType = "yidunlogin";
        template.mobile = mobile;
        saveLoginEntity(template, respond);
    }

    ///设置一键登录的UI
    private UnifyUiConfig getDialogUiConfig(final QuickLogin instance,
                                            final Activity act, final LoginListener loginListener) {
        // Maps each dialog event from YDOnePassUIBuilder onto this controller's SDK calls,
        // YDRBStatus flags, reporting and LoginListener.
        return (new YDOnePassUIBuilder()).build(act, new YDOnePassUIBuilder.UIListener() {
            @Override
            public void onClickBackIcon() {
                //点了返回按钮
                loginListener.onClickBack();
            }

            @Override
            public void onClickLoginWithOtherWay() {
                //点了其他方式登录
                loginListener.openTyLoginUI(getResumedActivity(act), true);
            }

            @Override
            public void onClickLoginBtn(boolean useAcceptedPrivacy) {
                //点击一键登录按钮
                SDKLog.i(TAG, "onClickLoginBtn, useAcceptedPrivacy:" + useAcceptedPrivacy);

                // When the box is unticked no loading dialog is shown.
                if (useAcceptedPrivacy) {
                    //只有checkbox是选中状态，才显示等待框
                    showLoadingDialog(act);
                    mGAReport.reportAuthClickOtherLoginView("yd_login");
                }
            }

            @Override
            public void onClickCloseIcon() {
                //点击了X
                finishUI();
                loginListener.onClose();
            }

            // True only while setPrivacyState runs in onClickAcceptPrivacyInDialog, so only
            // checkbox events raised inside that call are treated as coming from the dialog.
            private boolean acceptedFromDialog = false;

            @Override
            public void onClickAcceptPrivacyInDialog() {
                //点击了弹出框的同意
                acceptedFromDialog = true;
                // The SDK is told the user accepted and the choice is stored in YDRBStatus, which
                // onResume reapplies.
                instance.setPrivacyState(true);
                acceptedFromDialog = false;
                YDRBStatus.getInstance().setYDCheckBoxStatus(true);

                mGAReport.reportTogglePrivacyPolicy("yidun_popup", true);
            }


            @Override
            public void onDestroyYDUI(Activity activity) {
                SDKLog.d("onDestroyYDUI, act:" + activity + ", finishYDByManual:" + YDRBStatus.getInstance().isFinishYDByManual());

                // finishUI sets the manual flag before quitActivity, so closes made by code here
                // do not trigger a second onClose; only closes made outside finishUI report it.
                if (!YDRBStatus.getInstance().isFinishYDByManual()) {
                    //onClose关闭登录框
                    loginListener.onClose();
                }
            }


            @Override
            public void onClickYDCheckBox(boolean checked) {
                //当勾选框发生变化的时候，存一下起来
                YDRBStatus.getInstance().setYDCheckBoxStatus(checked);
                //当是从弹窗同意回调过来时，不需要另行上报togglePrivacyPolicy事件，因为onClickAcceptPrivacyInDialog有上报
                if(!acceptedFromDialog){
                    mGAReport.reportTogglePrivacyPolicy("yidun", checked);
                }
            }

            @Override
            public void onGetMaskNumber(TextView mTvMaskPhoneNum, String maskNumber) {
                //数据加载出现的，则通知Act
                loginListener.onOpenYDSucc();
            }

            @Override
            public void onResume(Activity act) {
                // Reapplies the stored checkbox state each time the one-tap activity resumes so
                // the SDK privacy state matches what the user last chose.
                instance.setPrivacyState(YDRBStatus.getInstance().isYDCheckBoxStatus());
            }
        });
    }

    /**
     * Safe to call before onActivityCreate: with no SDK instance only the callback reference is
     * cleared.
     */
    public void finishUI() {
        if (instance != null) {
            // Set before quitActivity so that onDestroyYDUI, reached through quitActivity, sees a
            // manual finish and skips onClose.
            YDRBStatus.getInstance().setFinishYDUIByManual(true);
            instance.quitActivity();
        }
        listener = null;
    }
}
