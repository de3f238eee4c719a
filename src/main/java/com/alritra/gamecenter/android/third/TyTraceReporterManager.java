/*
 * Queues attribution events (launch, login, register, purchase) and forwards them to a pluggable
 * TyTraceReporter once a server-chosen init mode allows it, mirroring each step to
 * TyTraceGaReport. onReportLaunch asks the trace API for an init mode, processEventList holds
 * initialization until that mode is satisfied, then drains the queue one event per main-thread
 * message, and processEventDetail dispatches each event. For purchases, onOrderSucc fetches a
 * per-payment callback strategy into a small bounded map keyed by pay id. The purchase path then
 * reports either on that strategy's schedule and prices, or with the original amount after waiting
 * up to 5 seconds. The queue, init mode and strategy map are shared state, touched mostly from
 * main-thread Handler posts and from Rx callbacks observed on the main thread.
 */
package com.alritra.gamecenter.android.third;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class TyTraceReporterManager {

    /**
     * May stay null; every report path checks it and skips the reporter call, while initialization
     * and queue draining still go ahead.
     */
    private TyTraceReporter mReporter;
    /**
     * Pending events in arrival order, consumed from the head by processEventList. addOrNotAdd
     * caps it at 50, but the launch event uses plain add and so is never dropped.
     */
    private final LimitedList<EventDetail> mEventList = new LimitedList<>();
    /**
     * Starts at 0, which keeps events queued without initializing. It is later set from the delay
     * response (parsed from c), to 4 when the strategy API is disabled, or to -1 on any failure,
     * which takes the immediate-init default branch.
     */
    private int initMode = 0;
    /**
     * Set once in doInit and never reset; before it is true events only accumulate, after it they
     * are drained.
     */
    private boolean mInited = false;
    private TraceInitResponse mInitResp;
    /**
     * Callback strategies per pay id, at most 10 entries. A null value is a deliberate marker
     * meaning the lookup finished without a usable strategy, so containsKey rather than get tells
     * whether a lookup is done.
     */
    private final FixedSizeMap<String, TraceResult<TraceCallResponse>> mCallbackStrategy = new FixedSizeMap<>(10);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The base URL comes from the zhxf.url.trace system property, falling back to the default
     * given here.
     */
    private final TyTraceApi mApi = SDKWrapper.getInstance().getRetrofit(false, System.getProperty("zhxf.url.trace", "https://api.example/")).create(TyTraceApi.class);
    /**
     * When false, no delay or strategy requests are made and purchases are reported with their
     * original amount.
     */
    private final boolean mEnableStrategy;
    private static final TyTraceReporterManager sIns = new TyTraceReporterManager();

    private TyTraceReporterManager() {
        // Any value other than a case-insensitive "true", including a missing one, leaves the
        // server strategy calls enabled.
        mEnableStrategy = !"true".equalsIgnoreCase(SDKWrapper.getInstance().getStringData("ty_trace_disable_api"));
        SDKLog.d("TyTraceReporterManager, mEnableStrategy:" + mEnableStrategy);
    }

    public void setReporter(TyTraceReporter reporter) {
        this.mReporter = reporter;
    }

    /**
     * Queues the launch event and picks the init mode, either locally when the API is disabled or
     * from the delay endpoint; every outcome ends in processEventList.
     */
    public void onReportLaunch(final String params) {
        SDKLog.d("onReportLaunch");
        // Queued first so it sits at the head; processEventDetail has no case for "init", so it is
        // discarded when drained, and the actual init report comes from doInit.
        mEventList.add(new EventDetail("init", params));
        if (!mEnableStrategy) {
            // Mode 4 makes processEventList initialize at once, since no server response will
            // choose a mode.
            initMode = 4;
            processEventList();
            return;
        }
        final TyTraceDelayRequest request = new TyTraceDelayRequest();
        request.setAppId(SDKWrapper.getInstance().getAppId());
        request.setClientId(SDKWrapper.getInstance().getClientId());
        request.setCarrierName(AlriTraUtil.getPhoneType());
        request.setProjectId(SDKWrapper.getInstance().getProjectId());
        request.setCloudId(SDKWrapper.getInstance().getCloudId());
        request.setGameId(SDKWrapper.getInstance().getGameId());
        request.setOsName(SDKWrapper.getInstance().getPhoneInfo().getOsName());
        request.setOsVersion(SDKWrapper.getInstance().getPhoneInfo().getOsVersion());
        request.setDeviceType(SDKWrapper.getInstance().getPhoneInfo().getDevice());
        request.setDeviceName(SDKWrapper.getInstance().getPhoneInfo().getDeviceName());
        request.setHardwareName(SDKWrapper.getInstance().getPhoneInfo().getHardwareName());
        request.setOaid(SDKWrapper.getInstance().getOaid());
        request.setDeviceId(SDKWrapper.getInstance().getDeviceId());
        // Both device id fields receive the same value.
        request.setOriginal_device_id(SDKWrapper.getInstance().getDeviceId());
        request.setPackageName(SDKWrapper.getInstance().getPackageName());
        request.setSdk_yidun_device_id(SDKWrapper.getInstance().getCommonParams("sdk_f1"));
        SDKLog.d("onReportLaunch, clientId:" + request.getClientId());
        SDKLog.d("onReportLaunch, deviceId:" + request.getDeviceId());
        // The request runs on the io scheduler, but results are delivered on the main thread, so
        // initMode and the queue are updated there.
        mApi.delay(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        TyTraceGaReport.reportDelayStart(mReporter);
                    }
                })
                .subscribe(new Observer<TraceResult<TraceInitResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.d("onReportLaunch, onError:" + e);
                        // -1 falls into the default branch of processEventList, so a network
                        // failure still initializes immediately.
                        initMode = -1;
                        processEventList();
                        TyTraceGaReport.reportDelayFail(mReporter, "defualt_params", String.valueOf(e));
                    }

                    @Override
                    public void onNext(TraceResult<TraceInitResponse> result) {
                        SDKLog.d("onReportLaunch, onNext:" + result);
                        if (result.code == 0 && result.result != null) {
                            try {
                                mInitResp = result.result;
                                // c is a numeric string; for example "3" makes processEventList
                                // hold off initialization until a login event is queued. A
                                // non-numeric c throws NumberFormatException, and the catch below
                                // falls back to -1.
                                initMode = Integer.parseInt(result.result.c);
                                SDKLog.d("onReportLaunch, initMode:" + initMode);
                                TyTraceGaReport.reportDelaySucc(mReporter, result.result);
                            } catch (Exception e) {
                                initMode = -1;
                                TyTraceGaReport.reportDelayFail(mReporter, "defualt_params", String.valueOf(e));
                            }
                        } else {
                            initMode = -1;
                            TyTraceGaReport.reportDelayFail(mReporter, String.valueOf(result.code), result.error);
                        }
                        // Runs after success and failure alike, so queued events are re-evaluated
                        // against the new mode.
                        processEventList();
                    }
                });
    }

    /**
     * Moves to the main thread before queueing, so queue changes and processing stay on one
     * thread; if the queue already holds 50 events the login is dropped silently.
     */
    public void onUserLogin(final String params) {
        SDKLog.d("TyTraceReporterManager, onUserLogin:" + params);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mEventList.addOrNotAdd(new EventDetail("login", params));
                processEventList();
            }
        });
    }

    public void onUserRegister(final String params) {
        SDKLog.d("TyTraceReporterManager, onUserRegister:" + params);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mEventList.addOrNotAdd(new EventDetail("register", params));
                processEventList();
            }
        });
    }

    /**
     * Fetches the strategy that a later purchase with the same pay id will follow. The map entry
     * appears only when the lookup ends, which lets processEventDetail wait for it.
     */
    public void onOrderSucc(final PayEventData.PayData orderInfo) {
        SDKLog.d("TyTraceReporterManager, onOrderSucc:" + orderInfo);
        if (!mEnableStrategy) {
            PayDataCapture capture = PayDataCapture.captureFromPayData(orderInfo);
            String payId = capture.getPayId();
            // With the API disabled, a null entry is stored at once; reportByAbs turns it into a
            // plain report with the original amount.
            mCallbackStrategy.put(payId, null);
            processEventList();
            return;
        }
        // The capture is taken on the caller's thread, before the request is posted to the main
        // thread.
        final PayDataCapture capture = PayDataCapture.captureFromPayData(orderInfo);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                final TyTraceCallbackStrategyRequest request = new TyTraceCallbackStrategyRequest();
                request.setAppId(SDKWrapper.getInstance().getAppId());
                request.setClientId(SDKWrapper.getInstance().getClientId());
                request.setCarrierName(AlriTraUtil.getPhoneType());
                request.setProjectId(SDKWrapper.getInstance().getProjectId());
                request.setCloudId(SDKWrapper.getInstance().getCloudId());
                request.setGameId(SDKWrapper.getInstance().getGameId());
                request.setOsName(SDKWrapper.getInstance().getPhoneInfo().getOsName());
                request.setOsVersion(SDKWrapper.getInstance().getPhoneInfo().getOsVersion());
                request.setDeviceType(SDKWrapper.getInstance().getPhoneInfo().getDevice());
                request.setDeviceName(SDKWrapper.getInstance().getPhoneInfo().getDeviceName());
                request.setHardwareName(SDKWrapper.getInstance().getPhoneInfo().getHardwareName());
                request.setOaid(SDKWrapper.getInstance().getOaid());
                request.setDeviceId(SDKWrapper.getInstance().getDeviceId());
                request.setOriginal_device_id(SDKWrapper.getInstance().getDeviceId());
                request.setPackageName(SDKWrapper.getInstance().getPackageName());
                request.setSdk_yidun_device_id(SDKWrapper.getInstance().getCommonParams("sdk_f1"));
                request.setUserId(SDKWrapper.getInstance().getUid());
                request.setPurchaseAmount(capture.getPurchaseAmount());
                request.setOrder_id(capture.getOrderId());
                mApi.callbackStrategy(request).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                TyTraceGaReport.reportCallbackStart(mReporter);
                            }
                        })
                        .subscribe(new Observer<TraceResult<TraceCallResponse>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A network error also stores null, so a purchase waiting on this
                                // pay id stops waiting and is reported without a strategy.
                                mCallbackStrategy.put(capture.getPayId(), null);
                                processEventList();
                                TyTraceGaReport.reportCallbackFail(mReporter, "defualt_params", String.valueOf(e));
                            }

                            @Override
                            public void onNext(TraceResult<TraceCallResponse> result) {
                                SDKLog.d("onOrderSucc,orderInfo.onNext:" + result);
                                if (result.code == 0 && result.result != null) {
                                    TyTraceGaReport.reportCallbackSucc(mReporter, result);
                                } else {
                                    TyTraceGaReport.reportCallbackFail(mReporter, String.valueOf(result.code), result.error);
                                }
                                // Stored even when code is non-zero; reportByAbs then treats it
                                // like a missing strategy. An 11th distinct pay id evicts the
                                // oldest entry.
                                mCallbackStrategy.put(capture.getPayId(), result);
                                SDKLog.d("onOrderSucc, size:" + mCallbackStrategy.size());
                                for (String key : mCallbackStrategy.keySet()) {
                                    SDKLog.d("onOrderSucc, key:" + key);
                                }
                                processEventList();
                            }
                        });
            }
        });
    }

    /**
     * Queues a purchase event on the main thread; what happens next depends on the current init
     * mode.
     */
    public void onPurchase(final PayEventData.PayData purchaseInfo) {
        SDKLog.d("onPurchase, " + purchaseInfo);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PayDataCapture capture = PayDataCapture.captureFromPayData(purchaseInfo);
                mEventList.addOrNotAdd(new EventDetail("purchase", capture));
                // In mode 5 the queue is not processed, so the purchase stays queued. The only
                // action is a notifyServer call with isSucc false and a fixed reason, and only
                // when this pay id's strategy is already stored with e equal to "1"; if it has not
                // arrived yet, nothing is sent.
                switch (initMode) {
                    case 5:
                        TraceResult<TraceCallResponse> result = mCallbackStrategy.get(capture.getPayId());
                        if (result != null && result.result != null && "1".equals(result.result.e)) {
                            notifyServer(capture.getPurchaseAmount(), capture.getOrderId(), result.result, false, "未初始化拦截付费");
                        }
                        break;
                    default:
                        processEventList();
                        break;
                }
            }
        });
    }

    /**
     * Synchronized because it is reached from Handler posts and from Rx callbacks. Each call does
     * at most one step (initialize, or handle one event) and then posts itself again, so a long
     * queue drains over several main-loop messages instead of one block.
     */
    private synchronized void processEventList() {
        if (mEventList.size() == 0) {
            return;
        }
        if (!mInited) {
            // The init mode decides which event has to arrive before the reporter is initialized
            switch (initMode) {
                // Modes 0 and 5 hold events indefinitely; 0 is also the value while the delay
                // request is still pending.
                case 0:
                case 5:
                    break;
                // Mode 2 waits for a register event anywhere in the queue, not only at its head.
                case 2:
                    if (detailContains("register")) {
                        doInit();
                        // The reposted call finds mInited true and starts draining from the head,
                        // usually the launch event.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                processEventList();
                            }
                        });
                    }
                    break;
                case 3:
                    if (detailContains("login")) {
                        doInit();
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                processEventList();
                            }
                        });
                    }
                    break;
                case 4:
                // -1 and any unrecognized mode also land here, so failures still initialize
                // immediately.
                default:
                    doInit();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            processEventList();
                        }
                    });
                    break;
            }
        } else {
            // Each pass removes exactly one event; the empty check at the top ends the repost
            // chain.
            processEventDetail(mEventList.remove(0));
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processEventList();
                }
            });
        }
    }

    /**
     * Linear scan over a snapshot copy of the queue, comparing event names exactly.
     */
    private boolean detailContains(String eventName) {
        List<EventDetail> list = new ArrayList<>(mEventList);
        for (int i = 0; i < list.size(); i++) {
            if (eventName.equals(list.get(i).eventName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Guarded by mInited, so it runs at most once. The flag is set even when mReporter is null;
     * initialization then counts as done with nothing reported, and later events are drained and
     * skipped by their own null checks.
     */
    private void doInit() {
        if (!mInited) {
            mInited = true;
            SDKLog.d("TyTraceReporterManager,doInit");
            if (mReporter != null) {
                // mInitResp is null when the mode was set locally or after a failed delay request.
                TyTraceGaReport.reportInit(mReporter, mInitResp);
                mReporter.onEventReport("init", "", new TyTraceReporter.ReporterResult() {
                    @Override
                    public void onResult(boolean success, String failureMsg) {
                        if (success) {
                            TyTraceGaReport.reportInitSucc(mReporter, mInitResp);
                        } else {
                            TyTraceGaReport.reportInitFail(mReporter, mInitResp, failureMsg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Dispatches by event name; any other name, such as init, falls through with no action. Login
     * and register details are cast to String and purchase details to PayDataCapture, matching how
     * each was queued.
     */
    private void processEventDetail(EventDetail eventDetail) {
        switch (eventDetail.eventName) {
            case "login":
                SDKLog.d("TyTraceReporterManager,LOGIN");
                if (mReporter != null) {
                    TyTraceGaReport.reportLoginStart(mReporter);
                    mReporter.onEventReport(eventDetail.eventName, (String) eventDetail.detail, new TyTraceReporter.ReporterResult() {
                        @Override
                        public void onResult(boolean success, String failureMsg) {
                            if (success) {
                                TyTraceGaReport.reportLoginSucc(mReporter);
                            } else {
                                TyTraceGaReport.reportLoginFail(mReporter, failureMsg);
                            }
                        }
                    });
                }
                break;
            case "register":
                SDKLog.d("TyTraceReporterManager,REGISTER");
                if (mReporter != null) {
                    TyTraceGaReport.reportRegisterStart(mReporter);
                    mReporter.onEventReport(eventDetail.eventName, (String) eventDetail.detail, new TyTraceReporter.ReporterResult() {
                        @Override
                        public void onResult(boolean success, String failureMsg) {
                            if (success) {
                                TyTraceGaReport.reportRegisterSucc(mReporter);
                            } else {
                                TyTraceGaReport.reportRegisterFail(mReporter, failureMsg);
                            }
                        }
                    });
                }
                break;
            case "purchase":
                SDKLog.d("TyTraceReporterManager,PURCHASE");
                final PayDataCapture detail = (PayDataCapture) eventDetail.detail;
                final String id = detail.getPayId();
                // Either the strategy lookup has finished for this pay id (including a null
                // result), or the disabled-API path stored a null marker.
                if (mCallbackStrategy.containsKey(id)) {
                    SDKLog.d("TyTraceReporterManager,PURCHASE containsKey:" + id);
                    reportByAbs(mCallbackStrategy.get(id), detail);
                } else if (!mEnableStrategy) {
                    reportWithoutAbs(detail);
                } else {
                    // The strategy is enabled but the lookup is unfinished: check once more after
                    // 5000 ms, and if it is still absent, report the original amount without a
                    // strategy.
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallbackStrategy.containsKey(id)) {
                                SDKLog.d("TyTraceReporterManager,PURCHASE inner containsKey:" + id);
                                reportByAbs(mCallbackStrategy.get(id), detail);
                            } else {
                                SDKLog.d("TyTraceReporterManager,PURCHASE inner without:" + id);
                                reportWithoutAbs(detail);
                            }
                        }
                    }, 5000);
                }
                break;
        }
    }

    /**
     * Follows a usable strategy (code 0 with a result). When e is "1", each item in c is reported
     * as a separate purchase with its own price p at cumulative delays; any other e reports
     * nothing at all. An absent or failed strategy falls back to a plain report.
     */
    private void reportByAbs(TraceResult<TraceCallResponse> abs, final PayDataCapture detail) {
        if (abs != null && abs.code == 0 && abs.result != null) {
            final TraceCallResponse result = abs.result;
            if ("1".equals(result.e)) {
                if (result.c != null) {
                    long delayed = 0;
                    for (int i = 0; i < result.c.size(); i++) {
                        final TraceCallResponse.Item item = result.c.get(i);
                        // w is in seconds and the delays accumulate: items with w "2" and "3" fire
                        // at 2000 and 5000 ms. A non-numeric w throws out of this method, and
                        // items scheduled before it stay scheduled.
                        delayed += (Long.parseLong(item.w) * 1000);
                        final long currentWaitTime = delayed;
                        // Expected firing moment on the elapsed-realtime clock, checked when the
                        // runnable runs.
                        final long markTime = SystemClock.elapsedRealtime() + currentWaitTime;
                        SDKLog.d("reportByAbs, postDelayed, item:" + item + ",delayed:" + delayed);
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SDKLog.d("reportPurchase, in run, item:" + item + ",delayed:" + currentWaitTime);
                                long currentTime = SystemClock.elapsedRealtime();
                                // Handler delays count uptime, which pauses in deep sleep, while
                                // elapsedRealtime keeps counting; a run landing more than 5000 ms
                                // from its expected moment is skipped and only logged.
                                if (Math.abs(currentTime - markTime) <= 5000) {
                                    doReportPurchase(item.p, result, detail.getOrderId());
                                } else {
                                    SDKLog.d("currentTime:" + currentTime + ",markTime:" + markTime);
                                }
                            }
                        }, delayed);
                    }
                }
            } else {
                SDKLog.d("need_callback:" + result.e);
            }
        } else {
            reportWithoutAbs(detail);
        }
    }

    /**
     * Sends a purchase event whose extra is a JSON object with a single price field; if building
     * it fails, extra stays empty. result is null for plain reports and is passed through to the
     * GA calls.
     */
    private void doReportPurchase(String purchaseAmount, final TraceCallResponse result, final String orderId) {
        if (mReporter != null) {
            JSONObject jsonObject = new JSONObject();
            String extra = "";
            try {
                jsonObject.put("price", purchaseAmount);
                extra = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TyTraceGaReport.reportPurchaseStart(mReporter, result, purchaseAmount, orderId);
            mReporter.onEventReport("purchase", extra, new TyTraceReporter.ReporterResult() {
                @Override
                public void onResult(boolean success, String message) {
                    if (success) {
                        TyTraceGaReport.reportPurchaseSucc(mReporter, result, message, orderId);
                        // With the API disabled, no confirmation is sent back. Otherwise the
                        // reporter's returned message is sent as the amount, with isSucc true.
                        if (!mEnableStrategy) {
                            return;
                        }
                        notifyServer(message, orderId, result, true, "");
                    } else {
                        TyTraceGaReport.reportPurchaseFail(mReporter, result, message, orderId, message);
                    }
                }
            });
        }
    }

    /**
     * Sends the outcome of a report to the ga endpoint. The request carries the same app and
     * device fields as the strategy request, plus amount, order id, success flag, reason and
     * strategy id (empty when result is null). The response only feeds logging and GA reports;
     * nothing is retried or stored.
     */
    private void notifyServer(final String purchaseAmount, final String orderId, final TraceCallResponse result, final boolean isSucc, final String reason) {
        final TyTraceCallbackStrategyRequest request = new TyTraceCallbackStrategyRequest();
        request.setAppId(SDKWrapper.getInstance().getAppId());
        request.setClientId(SDKWrapper.getInstance().getClientId());
        request.setCarrierName(AlriTraUtil.getPhoneType());
        request.setProjectId(SDKWrapper.getInstance().getProjectId());
        request.setCloudId(SDKWrapper.getInstance().getCloudId());
        request.setGameId(SDKWrapper.getInstance().getGameId());
        request.setOsName(SDKWrapper.getInstance().getPhoneInfo().getOsName());
        request.setOsVersion(SDKWrapper.getInstance().getPhoneInfo().getOsVersion());
        request.setDeviceType(SDKWrapper.getInstance().getPhoneInfo().getDevice());
        request.setDeviceName(SDKWrapper.getInstance().getPhoneInfo().getDeviceName());
        request.setHardwareName(SDKWrapper.getInstance().getPhoneInfo().getHardwareName());
        request.setOaid(SDKWrapper.getInstance().getOaid());
        request.setDeviceId(SDKWrapper.getInstance().getDeviceId());
        request.setOriginal_device_id(SDKWrapper.getInstance().getDeviceId());
        request.setPackageName(SDKWrapper.getInstance().getPackageName());
        request.setSdk_yidun_device_id(SDKWrapper.getInstance().getCommonParams("sdk_f1"));
        request.setUserId(SDKWrapper.getInstance().getUid());
        request.setPurchaseAmount(purchaseAmount);
        request.setOrder_id(orderId);
        request.setIs_success(isSucc);
        request.setReason(reason);
        request.setStrategy_id(result != null ? result.st_id : "");
        mApi.ga(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        TyTraceGaReport.reportGAStart(mReporter, result, purchaseAmount, isSucc, reason);
                    }
                })
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.d("sync to ad: " + e);
                        TyTraceGaReport.reportGAFail(mReporter, result, purchaseAmount, "defualt_params", String.valueOf(e), isSucc, reason);
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        SDKLog.d("sync to ad: " + response);
                        TyTraceGaReport.reportGASucc(mReporter, result, purchaseAmount, isSucc, reason);
                    }
                });
    }

    /**
     * Reports the captured original amount with no strategy attached.
     */
    private void reportWithoutAbs(PayDataCapture detail) {
        doReportPurchase(detail.getPurchaseAmount(), null, detail.getOrderId());
    }

    /**
     * Eager singleton, so the constructor reads the disable flag from SDKWrapper when the class is
     * loaded.
     */
    public static TyTraceReporterManager getInstance() {
        return sIns;
    }

    /**
     * LinkedList with an opt-in cap: only addOrNotAdd enforces the limit of 50, and it drops the
     * new element rather than an old one; inherited add and the other methods are uncapped.
     */
    public static class LimitedList<T> extends LinkedList<T> {
        public void addOrNotAdd(T t) {
            if (size() < 50) {
                add(t);
            }
        }
    }

    /**
     * Pairs an event name with its payload: a String for init, login and register, a
     * PayDataCapture for purchase.
     */
    public static class EventDetail {
        public EventDetail(String eventName, Object detail) {
            this.eventName = eventName;
            this.detail = detail;
        }

        String eventName;
        Object detail;
    }

    public static class TraceResult<T> {
        /**
         * Stays -1 unless set, and every success check requires 0, so an unset code counts as
         * failure.
         */
        public int code = -1;
        public T result;
        public String error;

        @Override
        public String toString() {
            return "TraceResult{" +
                    "code=" + code +
                    ", result=" + result +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    /**
     * Delay response: c is parsed as the init mode, and the whole object is passed to the init GA
     * reports.
     */
    public static class TraceInitResponse {
        String st_id;
        String c;

        @Override
        public String toString() {
            return "TraceInitResponse{" +
                    "c='" + c + '\'' +
                    ", st_id='" + st_id + '\'' +
                    '}';
        }
    }

    /**
     * Per-payment strategy: only e equal to "1" triggers reports, one per entry of c; st_id is
     * sent back as the strategy id in notifyServer.
     */
    public static class TraceCallResponse {
        String st_id;
        String e;
        List<Item> c;

        @Override
        public String toString() {
            return "{" +
                    "st_id='" + st_id + '\'' +
                    ", e='" + e + '\'' +
                    ", c=" + c +
                    '}';
        }

        /**
         * p is the price reported for this step and w its wait in seconds; id is only used in
         * toString.
         */
        public static class Item {
            String id;
            String p;
            String w;

            @Override
            public String toString() {
                return "{" +
                        "id='" + id + '\'' +
                        ", p='" + p + '\'' +
                        ", w='" + w + '\'' +
                        '}';
            }
        }
    }

    /**
     * Insertion-ordered map that evicts its oldest entry after a put pushes the size past maxSize.
     * Re-putting an existing key keeps its original position, so overwriting an entry does not
     * protect it from eviction; with maxSize 10, the 11th distinct key removes the first.
     */
    public static class FixedSizeMap<K, V> extends LinkedHashMap<K, V> {
        private final int maxSize;

        public FixedSizeMap(int maxSize) {
            super(maxSize, 0.75f, false); // false表示不使用访问顺序，如果需要按访问顺序排序可以改为true
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Checked by LinkedHashMap after each insertion; returning true removes the eldest
            // entry, bringing the size back to maxSize.
            return size() > maxSize;
        }
    }
}
