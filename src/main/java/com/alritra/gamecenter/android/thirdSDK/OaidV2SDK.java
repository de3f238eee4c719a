/*
 * Gets the device's OAID, VAID and AAID through MdidSdkHelper and serves them to two callers: the
 * "getOaid" extend command and OaidGetterManager's getter. onApplicationCreate has to run first,
 * because it registers this object, loads the native library and prepares oaidV2PemHelper before
 * any certificate is used. Both callers share getRequestOaidObservable, which loads PEM text, runs
 * InitCert and then InitSdk. If the certificate is rejected, it retries once without the assets
 * PEM. When the identifier is limited, only one permission request is open at a time. Later
 * limited results queue their listeners until that request is answered.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.alritra.component.oaid.IOaidGetter;
import com.alritra.component.oaid.Oaid;
import com.alritra.component.oaid.OaidGetterManager;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.util.GAContext;
import com.alritra.gamesdk.util.SDKGAReportProxy;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 移动安全联盟 openid sdk V2版本
 */
public class OaidV2SDK implements SDKLife, SDKExtend, IOaidGetter {
    private static final String TAG = "OaidV2SDK";

    /**
     * Set in the lifecycle callbacks but read by getCtx on whichever thread runs command or
     * getOaid, which is why both fields are volatile.
     */
    private volatile Application mApp;
    private volatile Activity mAty;
    /**
     * Set while the OAID permission dialog is open, so other limited results wait on the queue
     * below instead of asking again. The dialog's answer clears it and the queue.
     */
    private volatile boolean mRequestedOaidPermission = false;
    /**
     * Guards mPermissionCallbackListeners and the changes to mRequestedOaidPermission, so that
     * deciding between "request" and "queue" and draining the queue cannot interleave.
     */
    private final Object mLockPermissionListener = new Object();
    /**
     * Listeners from limited results that arrived while a request was already open. The listener
     * that made the request replays its answer to each of them, in insertion order, and then
     * empties the list.
     */
    private final List<IPermissionCallbackListener> mPermissionCallbackListeners = new ArrayList<>();
    /**
     * Supplies the PEM text for InitCert, can be told to skip the assets PEM, and records a
     * successful fetch through markObtainedOAID.
     */
    private final OaidV2PemHelper oaidV2PemHelper = new OaidV2PemHelper();

    /**
     * One context object shared by all init reports. onActivityCreate adds certificate-expiry
     * extras to it, so reports sent after the check carry them.
     */
    private final GAContext mBaseGAContext = new GAContext()
            .setChannelType("oaidv2")
            .setChannelUpdateTime("2024-10-09")
            .setChannelVersion("2.5.1");

    /* ========================= 生命周期 Start ========================= */
    @Override
    public void onApplicationCreate(Application application) {
        // Stored before anything else so that getCtx has a fallback before any activity exists.
        mApp = application;
        // 注册SDKLife
        LifeSDKs.get().regist(this);
        // 注册SDKExtend
        ExtendSDKs.get().regist("oaid", this);
        // 注册 oaid获取接口
        OaidGetterManager.getInstance().setOaidGetter(this);
        // 加载msaoaidsec library,需要在 MdidSdkHelper.InitCert调用前加载
        System.loadLibrary("msaoaidsec");
        oaidV2PemHelper.init(application);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onAttachBaseContext(Context base, Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Once set, the activity is the first choice in getCtx, ahead of the application.
        mAty = activity;
        final SDKGAReportProxy sdkGaReportProxy = new SDKGAReportProxy();
        // 上报初始化开始
        sdkGaReportProxy.reportInitStart(mBaseGAContext);
        // 检查asset目录下的公钥是否过期
        oaidV2PemHelper.checkAssetsPemExpirationDate(activity, new OaidV2PemHelper.CheckResult() {
            @Override
            public void onSucc(String notAfter) {
                // 记录 asset 下 pem 证书的过期时间
                mBaseGAContext.putExtra("sdk_not_after", notAfter);
                // 上报初始化成功
                sdkGaReportProxy.reportInitSucc(mBaseGAContext);
            }

            // The check's error text is stored under its own key. The report sent afterwards is
            // the same success report as in onSucc, so a failed check still counts as a finished
            // init.
            @Override
            public void onFail(final String msg) {
                mBaseGAContext.putExtra("sdk_not_after_error", msg);
                // 上报初始化成功
                sdkGaReportProxy.reportInitSucc(mBaseGAContext);
            }
        });
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onActivityResult(GameEventData.ActivityResult result) {

    }
    /* ========================= 生命周期 End ========================= */

    // start SDKExtend method

    /**
     * [参数extendInfo]getOaid, 获取oaid的值
     * [extend返回值] String,成功返回Oaid值
     */
    @Override
    public void command(final LoginEventData.Login data) {
        // Only the exact command string "getOaid" is handled. Any other thirdExtendInfo, including
        // null, returns without calling data.extend.
        final String accessOaid = "getOaid";
        if (!accessOaid.equals(data.thirdExtendInfo)) {
            return;
        }
        // With no context at all, the caller gets code 1 straight away and neither observable is
        // started.
        if (getCtx() == null) {
            if (data.extend != null) {
                data.extend.callback(1, "context is null");
            }
            return;
        }
        Scheduler observeOnScheduler;
        // Called on the main thread, results are posted back to the main thread. Called on any
        // other thread, they run on whichever thread emits them: the io thread for the fetch, or
        // the delay's timer thread for the timeout.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            observeOnScheduler = AndroidSchedulers.mainThread();
        } else {
            observeOnScheduler = Schedulers.immediate();
        }
        SDKLog.d(TAG + ", command,create");
        // Whichever of timeout, error or result comes first sets it, and only that one reports.
        final AtomicBoolean oaidWorkDone = new AtomicBoolean(false);
        // A 60-second timer races the real fetch. For example, if the fetch emits after 70
        // seconds, the timer has already flipped oaidWorkDone and reported code 1 "timeout", so
        // that late onNext returns without a callback.
        Observable.just("timeout")
                .delay(60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(observeOnScheduler)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (!oaidWorkDone.compareAndSet(false, true)) {
                            return;
                        }
                        SDKLog.d(TAG + ", command,timeout");
                        if (data.extend != null) {
                            data.extend.callback(1, "timeout");
                        }
                    }
                });

        // 业务
        getRequestOaidObservable(getCtx())
                .subscribeOn(Schedulers.io())
                .observeOn(observeOnScheduler)
                .subscribe(new Subscriber<String[]>() {
                    @Override
                    public void onCompleted() {
                        SDKLog.d(TAG + ", command,onCompleted");
                    }

                    // Errors arrive here only after retryWhen has given up, so an invalid
                    // certificate that fails twice still shows up just once, with its message sent
                    // as code 1.
                    @Override
                    public void onError(Throwable e) {
                        SDKLog.d(TAG + ", command,onError:" + e);
                        e.printStackTrace();
                        if (!oaidWorkDone.compareAndSet(false, true)) {
                            return;
                        }
                        if (data.extend != null) {
                            data.extend.callback(1, e.getMessage());
                        }
                    }

                    // Only index 0, the OAID, goes back to the command caller. The VAID and AAID
                    // in ss[1] and ss[2] are not returned.
                    @Override
                    public void onNext(String[] ss) {
                        SDKLog.d(TAG + ", command,onNext");
                        if (!oaidWorkDone.compareAndSet(false, true)) {
                            return;
                        }
                        if (data.extend != null) {
                            data.extend.callback(0, ss[0]);
                        }
                    }
                });
    }
    // end SDKExtend method

    // start IOaidGetter method
    @Override
    public void getOaid(Context context, final Oaid.AppIdsUpdater callback) {
        Scheduler subScheduler;
        // On the main thread the blocking SDK calls are moved to io. On any other thread the chain
        // runs synchronously on the caller's thread. With no observeOn, the callback runs on the
        // thread that emits.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            subScheduler = Schedulers.io();
        } else {
            subScheduler = Schedulers.immediate();
        }
        // 业务
        getRequestOaidObservable(getCtx()).subscribeOn(subScheduler)
                .subscribe(new Subscriber<String[]>() {
                    @Override
                    public void onCompleted() {
                        SDKLog.d(TAG + ", getOaid,onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.d(TAG + ", getOaid,onError, e:" + e.getMessage());
                        // On failure the ids are reported as empty strings with success false, and
                        // the error message goes in the last argument.
                        callback.onIdsAvalid(false, "", "", "", e.getMessage());
                    }

                    @Override
                    public void onNext(String[] ss) {
                        SDKLog.d(TAG + ", getOaid,onNext, s:" + Arrays.toString(ss));
                        // The array order is OAID, VAID, AAID, matching how invokeInitSdk builds
                        // it on the not-limited path.
                        callback.onIdsAvalid(true, ss[0], ss[1], ss[2], "");
                    }
                });
    }
    // end IOaidGetter method

    /**
     * 获取 oaid、vaid、aaid；证书无效时排除 assets 下的证书重试一次
     */
    private Observable<String[]> getRequestOaidObservable(final Context context) {
        SDKLog.d(TAG, "getRequestOaidObservable, start, stack:" + Log.getStackTraceString(new Throwable()));
        // Each PEM string from the helper starts a fresh Observable.create. That one subscription
        // runs InitCert and then InitSdk, and InitSdk's listener pushes results into the same
        // subscriber.
        return oaidV2PemHelper.getLoadPemObservable().flatMap(new Func1<String, Observable<String[]>>() {
            @Override
            public Observable<String[]> call(final String pems) {
                SDKLog.d(TAG, "getRequestOaidObservable, getLoadPemObservable,flatMap");
                return Observable.create(new Observable.OnSubscribe<String[]>() {
                    @Override
                    public void call(Subscriber<? super String[]> subscriber) {
                        SDKLog.d(TAG, "getRequestOaidObservable， create call");
                        // An InitCert failure becomes an InvalidPemThrowable, which is the one
                        // error type retryWhen below will retry.
                        if (!initCert(context.getApplicationContext(), pems)) {
                            subscriber.onError(new InvalidPemThrowable("initCert fail"));
                            return;
                        }
                        invokeInitSdk(context, subscriber);
                    }
                });
            }
        }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> observable) {
                // retryWhen calls this function once per subscription, so each fetch gets its own
                // flag. The single-element array lets the inner anonymous class change it.
                final boolean[] retried = {false};
                return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Throwable throwable) {
                        SDKLog.d(TAG, "getRequestOaidObservable， retryWhen, throwable:" + throwable + ", retried:" + retried[0]);
                        // On the first InvalidPemThrowable, the assets PEM is excluded and an item
                        // is emitted, which resubscribes the whole chain from
                        // getLoadPemObservable. A second InvalidPemThrowable, or any other error,
                        // is passed downstream. For example: assets certificate rejected → retry
                        // without it → rejected again → onError "initCert fail".
                        if (throwable instanceof InvalidPemThrowable && !retried[0]) {
                            retried[0] = true;
                            // 不读取assets目录的pem公钥
                            oaidV2PemHelper.setExcludeAssetsPem(true);
                            return Observable.just("");
                        }
                        return Observable.error(throwable);
                    }
                });
            }
        });
    }

    /**
     * Returns whatever InitCert reports. Any Exception or Error thrown by the call is logged and
     * turned into false, so a throwing certificate step takes the same retry path as a rejected
     * one.
     */
    private boolean initCert(Context context, String pems) {
        boolean isCertInit = true;
        try {
            isCertInit = MdidSdkHelper.InitCert(context, pems);
            SDKLog.e("initCert, isCertInit:" + isCertInit);
        } catch (Exception e) {
            SDKLog.e("initCert, errorMsg:" + e.getMessage());
            isCertInit = false;
        } catch (Error e) {
            SDKLog.e("initCert, errorMsg:" + e.getMessage());
            isCertInit = false;
        }
        return isCertInit;
    }

    /**
     * Results reach the subscriber from two places: the IIdentifierListener, which may fire later,
     * and the return code checked after InitSdk returns. Codes not listed below leave all
     * reporting to the listener.
     */
    private void invokeInitSdk(final Context context, final Subscriber<? super String[]> subscriber) {
        // 获取oaid
        int retCode = MdidSdkHelper.InitSdk(context.getApplicationContext(), true, new IIdentifierListener() {
            @Override
            public void onSupport(IdSupplier idSupplier) {
                // A null supplier ends the fetch with a plain Throwable, which retryWhen does not
                // retry.
                if (idSupplier == null) {
                    SDKLog.e("get null idSupplier");
                    subscriber.onError(new Throwable("get null idSupplier"));
                    return;
                }
                if (idSupplier.isSupported()) {
                    if (!idSupplier.isLimited()) {
                        SDKLog.e(TAG + ", support & not limited");
                        // The fetch is recorded as successful before the ids are emitted, and the
                        // stream is then completed so the command's subscriber sees onCompleted.
                        oaidV2PemHelper.markObtainedOAID(context);
                        subscriber.onNext(new String[]{idSupplier.getOAID(), idSupplier.getVAID(), idSupplier.getAAID()});
                        subscriber.onCompleted();
                    } else {
                        // 支持获取oaid,但没有权限,申请权限
                        // 支持权限
                        if (idSupplier.isSupportRequestOAIDPermission()
                                && OaidGetterManager.getInstance().isEnableRequestOaidPermission()) {
                            synchronized (mLockPermissionListener) {
                                // Captured under the lock. It is false only for the listener whose
                                // request actually opens the dialog, so only that listener replays
                                // the answer and resets the flag. For example: A is limited and
                                // requests; B is limited and is queued; the user grants; A re-runs
                                // InitSdk, then calls B's onGranted, clears the queue and sets the
                                // flag back to false.
                                final boolean hasRequestedSnapshot = mRequestedOaidPermission;
                                final IPermissionCallbackListener permissionCallbackListener = new IPermissionCallbackListener() {
                                    @Override
                                    public void onGranted(String[] ids) {
                                        // 继续调取oaid
                                        invokeInitSdk(context, subscriber);
                                        // 通知其它帧
                                        if (!hasRequestedSnapshot) {
                                            synchronized (mLockPermissionListener) {
                                                for (IPermissionCallbackListener l : mPermissionCallbackListeners) {
                                                    l.onGranted(ids);
                                                }
                                                mPermissionCallbackListeners.clear();
                                                mRequestedOaidPermission = false;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> list) {
                                        // Denial and "ask again" end the fetch with plain
                                        // Throwables, which retryWhen passes on without retrying.
                                        subscriber.onError(new Throwable("user denied"));
                                        if (!hasRequestedSnapshot) {
                                            synchronized (mLockPermissionListener) {
                                                for (IPermissionCallbackListener l : mPermissionCallbackListeners) {
                                                    l.onDenied(list);
                                                }
                                                mPermissionCallbackListeners.clear();
                                                mRequestedOaidPermission = false;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAskAgain(List<String> list) {
                                        subscriber.onError(new Throwable("user askAgain"));
                                        if (!hasRequestedSnapshot) {
                                            synchronized (mLockPermissionListener) {
                                                for (IPermissionCallbackListener l : mPermissionCallbackListeners) {
                                                    l.onAskAgain(list);
                                                }
                                                mPermissionCallbackListeners.clear();
                                                mRequestedOaidPermission = false;
                                            }
                                        }
                                    }
                                };
                                // 申请首帧权限 或者 排队监听
                                if (!mRequestedOaidPermission) {
                                    // The request is made and the flag set while the lock is held,
                                    // so a limited result arriving on another thread before the
                                    // answer comes back is queued instead of opening a second
                                    // request.
                                    MdidSdkHelper.requestOAIDPermission(context, permissionCallbackListener);
                                    mRequestedOaidPermission = true;
                                } else {
                                    mPermissionCallbackListeners.add(permissionCallbackListener);
                                }
                            }
                        } else {
                            SDKLog.e(TAG + ", notSupportRequestOAIDPermission");
                            subscriber.onError(new Throwable("not support request oaid permission"));
                        }
                    }
                } else {
                    // An unsupported device ends the fetch with the same message as a refused
                    // permission request.
                    SDKLog.e(TAG + ", notSupportRequestOAIDPermission");
                    subscriber.onError(new Throwable("not support request oaid permission"));
                }
            }
        });
        // 接口返回错误码
        if (retCode == 1008616) {
            // 证书相关错误，这里需要重新加载证书
            String errMsgCert = "code:" + retCode + ",msg:" + "证书未初始化或证书无效";
            // Only this return code becomes an InvalidPemThrowable. That makes a certificate error
            // reported by InitSdk take the same one-time retry without the assets PEM as a failed
            // InitCert.
            subscriber.onError(new InvalidPemThrowable(errMsgCert));
        } else if (retCode == 1008612) {
            // Each of the remaining listed codes ends the fetch with a plain Throwable carrying
            // the code, so none of them is retried.
            subscriber.onError(new Throwable("code:" + retCode + ",msg:" + "不支持的设备"));
        } else if (retCode == 1008613) {
            subscriber.onError(new Throwable("code:" + retCode + ",msg:" + "加载配置文件出错"));
        } else if (retCode == 1008611) {
            subscriber.onError(new Throwable("code:" + retCode + ",msg:" + "不支持的设备厂商"));
        } else if (retCode == 1008615) {
            subscriber.onError(new Throwable("code:" + retCode + ",msg:" + "sdk调用出错"));
        }
    }

    /**
     * Prefers the last created activity, then the application, then SDKWrapper's context. command
     * treats a null result as "context is null".
     */
    private Context getCtx() {
        if (mAty != null) {
            return mAty;
        }
        if (mApp != null) {
            return mApp;
        }
        return SDKWrapper.getInstance().getContext();
    }

    /**
     * A marker type: retryWhen checks with instanceof whether an error is a certificate problem
     * worth one retry.
     */
    private static class InvalidPemThrowable extends Throwable {
        public InvalidPemThrowable(String detailMessage) {
            super(detailMessage);
        }
    }
}
