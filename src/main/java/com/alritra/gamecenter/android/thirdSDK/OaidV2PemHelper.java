/*
 * Supplies a PEM-encoded X.509 certificate from one of three sources, in order: a file in the app
 * assets, a copy previously fetched from the server and kept in SharedPreferences, or a live
 * server fetch. checkAssetsPemExpirationDate reads the asset certificate's expiry and records in
 * assetsPemOK whether it is still valid. It starts a background fetch when that certificate
 * expires within 30 days and no OAID is recorded. getLoadPemObservable walks the same fallback
 * chain; when nothing local is usable, it waits on completionSubject, which preLoadPemFromServer
 * feeds with the fetched PEM or, once retrying stops, the asset PEM. init must run before any call
 * that reaches the stored Application.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class OaidV2PemHelper {

    private static final String TAG = "OaidV2PemHelper";
    /**
     * Set by init; loadPemFromSP, saveSpPem and clearSpPem dereference it, as do the asset loads
     * inside getLoadPemObservable and preLoadPemFromServer, so those paths throw a
     * NullPointerException before init.
     */
    private Application mApp;
    /**
     * Caches the asset certificate text after the first non-empty read so later calls skip the
     * file; volatile because it is written on io threads and read elsewhere.
     */
    private volatile String assetsPem;
    /**
     * Starts true so getLoadPemObservable tries the asset certificate before any expiry check has
     * run; checkAssetsPemExpirationDate sets it false only once the asset certificate's notAfter
     * has passed.
     */
    private volatile boolean assetsPemOK = true;
    /**
     * Guards preLoadPemFromServer so only one fetch chain is started at a time; it is set before
     * subscribing and cleared when that chain completes or fails.
     */
    private volatile boolean preLoading = false;
    /**
     * Holds the most recent waiter subscribed to completionSubject by getLoadPemObservable; each
     * new waiter unsubscribes it, so only the latest caller receives the next server result.
     */
    private Subscriber<? super String> lastObservable;
    /**
     * Shared by all waiters; as a PublishSubject it delivers only values emitted after a waiter
     * subscribes, and the shown code only calls onNext on it, never onError or onCompleted.
     */
    private final PublishSubject<String> completionSubject = PublishSubject.create();

    public void init(Application app) {
        this.mApp = app;
    }

    /**
     * Both callbacks are invoked on the io scheduler thread that runs the check, not on the main
     * thread.
     */
    public interface CheckResult {
        void onSucc(String expirationDate);

        void onFail(String msg);
    }

    public void checkAssetsPemExpirationDate(Activity activity, CheckResult checkResult) {
        // subscribeOn below puts this whole body, including the CheckResult calls and the
        // preference reads, on the io scheduler; observeOn only moves the logging Observer to the
        // main thread.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    String pem = loadPemFromAssetFile(activity);
                    Date expirationDate = parsePEMToX509Certificate(pem).getNotAfter();
                    SDKLog.d(TAG, "checkAssetsPemExpirationDate,assets pem,expirationDate:" + expirationDate);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    checkResult.onSucc(sdf.format(expirationDate));
                    // Runs after onSucc; only a notAfter strictly before the current instant
                    // clears the flag, so a certificate expiring later today still counts as
                    // valid.
                    assetsPemOK = !expirationDate.before(new Date());
                    // 30L forces long arithmetic: 30*24*60*60*1000 is 2,592,000,000 ms, which
                    // overflows an int. With notAfter 20 days away, no obtained flag and no usable
                    // oaid stored, a preload is needed; with notAfter 40 days away it is not.
                    boolean needPreloadServerPem = expirationDate.before(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000))
                            && !hasObtainedOAID(activity)
                            && !hasOaidInGa(activity);

                    SDKLog.d(TAG, "checkAssetsPemExpirationDate,assets" + ", assetsPemOK:" + assetsPemOK + ",needPreloadServerPem:" + needPreloadServerPem);
                    // A stored server certificate that is still valid is left alone and no fetch
                    // starts; an expired one is removed first so getLoadPemObservable will not
                    // reuse it.
                    if (needPreloadServerPem) {
                        String pemFromSP = loadPemFromSP();
                        if (TextUtils.isEmpty(pemFromSP)) {
                            SDKLog.d(TAG, "checkAssetsPemExpirationDate, loadPemFromSP is empty.");
                            preLoadPemFromServer();
                        } else {
                            Date eDate = parsePEMToX509Certificate(pemFromSP).getNotAfter();
                            SDKLog.d(TAG, "checkAssetsPemExpirationDate,server pem,expirationDate:" + eDate);
                            if (eDate.before(new Date())) {
                                SDKLog.d(TAG, "checkAssetsPemExpirationDate,server pem, error");
                                clearSpPem();
                                preLoadPemFromServer();
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the block lands here, including a parse failure of the
                    // stored server certificate; if the asset parse fails, assetsPemOK keeps its
                    // previous value.
                    checkResult.onFail(e.getMessage());
                } finally {
                    // Completes in every case so the chain always ends; the Observer below only
                    // logs this.
                    subscriber.onCompleted();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        SDKLog.d(TAG, "checkAssetsPemExpirationDate, onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * Becomes true once markObtainedOAID has stored the flag in the sdk_oaidv2 preferences;
     * nothing shown resets it.
     */
    private boolean hasObtainedOAID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_oaidv2", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("obtained", false);
    }

    /**
     * Reads a TU-DVID JSON string from the preferences file named after the package and checks its
     * oaid field. An empty or missing field, unparsable JSON, or any value containing 000000
     * counts as absent: "abc000000" gives false, "abc123" gives true.
     */
    private boolean hasOaidInGa(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String dvidStr = sharedPreferences.getString("TU-DVID", "");
        if (TextUtils.isEmpty(dvidStr)) {
            return false;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(dvidStr);
                String oaid = jsonObject.optString("oaid", "");
                return (!TextUtils.isEmpty(oaid) && !oaid.contains("000000"));
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * After this call, checkAssetsPemExpirationDate stops starting preloads because
     * hasObtainedOAID returns true; apply writes to disk asynchronously.
     */
    public void markObtainedOAID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_oaidv2", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("obtained", true).apply();
    }

    /**
     * When true, getLoadPemObservable skips the asset certificate even while assetsPemOK is true.
     */
    private volatile boolean excludeAssetsPem = false;

    public void setExcludeAssetsPem(boolean excludeAssetsPem) {
        this.excludeAssetsPem = excludeAssetsPem;
    }

    /**
     * Builds a cold chain that runs anew on each subscription, re-reading assetsPemOK and
     * excludeAssetsPem. Stage one picks the asset PEM, stage two falls back to a still-valid
     * stored server PEM, and stage three, reached only with an empty string, starts a fetch and
     * waits for it. The result can still be empty if the fetch gives up and the asset file is
     * missing.
     */
    public Observable<String> getLoadPemObservable() {
        SDKLog.d(TAG, "getLoadPemObservable, assetsPemOK:" + assetsPemOK);

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                SDKLog.d(TAG, "getLoadPemObservable, assetsPemOK:" + assetsPemOK + ",excludeAssetsPem:" + excludeAssetsPem);
                // An empty string, from a skipped or missing asset, tells the next stage to look
                // elsewhere.
                if (assetsPemOK && !excludeAssetsPem) {
                    subscriber.onNext(loadPemFromAssetFile(mApp));
                    subscriber.onCompleted();
                } else {
                    subscriber.onNext("");
                    subscriber.onCompleted();
                }
            }
        }).flatMap(new Func1<String, Observable<? extends String>>() {
            @Override
            public Observable<? extends String> call(String assetPem) {
                if (!TextUtils.isEmpty(assetPem)) {
                    return Observable.just(assetPem);
                }
                String localServerPem = loadPemFromSP();
                if (TextUtils.isEmpty(localServerPem)) {
                    SDKLog.d(TAG, "getLoadPemObservable, localServerPem isEmpty");
                    return Observable.just("");
                }
                try {
                    Date eDate = parsePEMToX509Certificate(localServerPem).getNotAfter();
                    // An expired stored PEM is removed so later calls fetch a fresh one; a PEM
                    // that fails to parse is kept and will be tried again next time.
                    if (eDate.before(new Date())) {
                        SDKLog.d(TAG, "getLoadPemObservable, localServerPem is before Today");
                        clearSpPem();
                        return Observable.just("");
                    }
                    SDKLog.d(TAG, "getLoadPemObservable, localServerPem is ok");
                    return Observable.just(localServerPem);
                } catch (Exception e) {
                    SDKLog.d(TAG, "getLoadPemObservable, localServerPem error:" + e.getMessage());
                    return Observable.just("");
                }
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String pem) {
                if (!TextUtils.isEmpty(pem)) {
                    return Observable.just(pem);
                }
                // Starts a fetch unless one is already running, in which case the waiter below
                // receives that fetch's result.
                preLoadPemFromServer();
                // Subscribes to completionSubject only when this inner observable is subscribed,
                // so a result emitted before then does not reach it.
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        SDKLog.d(TAG, "getLoadPemObservable, completionSubject.subscribe");
                        // An earlier caller that is still waiting gets no further value once its
                        // waiter is dropped here.
                        if (lastObservable != null) {
                            lastObservable.unsubscribe();
                        }
                        // Forwards the first value and completes downstream, so each waiter takes
                        // one PEM. onError falls back to the asset PEM, but the shown code never
                        // terminates the subject.
                        Subscriber<String> pemSubscriber = new Subscriber<String>() {

                            @Override
                            public void onCompleted() {
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                subscriber.onNext(loadPemFromAssetFile(mApp));
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onNext(String s) {
                                subscriber.onNext(s);
                                subscriber.onCompleted();
                            }
                        };
                        // Recorded before subscribing so the next call can cancel this waiter.
                        lastObservable = pemSubscriber;
                        completionSubject.subscribe(pemSubscriber);
                    }
                });
            }
        });
    }

    /**
     * Returns the server PEM stored under key pem in the OaidV2PemHelper preferences, or an empty
     * string when none was saved or clearSpPem removed it.
     */
    private String loadPemFromSP() {
        SharedPreferences sharedPreferences = mApp.getSharedPreferences("OaidV2PemHelper", Context.MODE_PRIVATE);
        return sharedPreferences.getString("pem", "");
    }

    private void saveSpPem(String pem) {
        SharedPreferences sharedPreferences = mApp.getSharedPreferences("OaidV2PemHelper", Context.MODE_PRIVATE);
        // apply queues the disk write but updates the in-memory preferences at once, so a
        // following loadPemFromSP already sees the value.
        sharedPreferences.edit().putString("pem", pem).apply();
    }

    private void clearSpPem() {
        SharedPreferences sharedPreferences = mApp.getSharedPreferences("OaidV2PemHelper", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("pem").apply();
    }

    private void preLoadPemFromServer() {
        SDKLog.d(TAG, "preLoadPemFromServer, preLoading:" + preLoading);
        if (preLoading) {
            return;
        }
        // Set before subscribing so a call made while this chain is in flight returns early at the
        // check above.
        preLoading = true;
        loadPemFromServer().retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> observable) {
                SDKLog.d(TAG, "preLoadPemFromServer, retryWhen, call");
                // Fixed when retryWhen first subscribes, so the window runs from the first
                // attempt, not from each retry.
                long endTime = System.currentTimeMillis() + 60 * 1000;
                return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Throwable throwable) {
                        SDKLog.d(TAG, "preLoadPemFromServer, flatMap, throwable:" + throwable);
                        // A 404 ends retrying at once, however much time is left.
                        if (throwable instanceof retrofit2.adapter.rxjava.HttpException) {
                            retrofit2.adapter.rxjava.HttpException httpException = (retrofit2.adapter.rxjava.HttpException) throwable;
                            int code = httpException.code();
                            SDKLog.d(TAG, "preLoadPemFromServer, flatMap, instanceof HttpException, code:" + code);
                            if (code == 404) {
                                return Observable.error(throwable);
                            }
                        }

                        // Other failures retry after a one-second pause while the window lasts;
                        // ServerConfigPemError, meaning the server answered without a certificate,
                        // is never retried. A timeout at 5 s retries at about 6 s; a failure at 61
                        // s passes to onError.
                        if (System.currentTimeMillis() < endTime && !(throwable instanceof ServerConfigPemError)) {//1分钟限制
                            return Observable.timer(1000, TimeUnit.MILLISECONDS);
                        }
                        return Observable.error(throwable);
                    }
                });
            }
        }).observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        SDKLog.d(TAG, "preLoadPemFromServer, onCompleted");
                        // Clearing the flag here lets a later call start a new fetch; the subject
                        // stays open so that fetch's waiters get its result.
                        preLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.d(TAG, "preLoadPemFromServer, e:" + e.getMessage());
                        preLoading = false;
                        // Waiters still get a value on failure: the asset PEM, even when
                        // assetsPemOK is false or excludeAssetsPem is set, or an empty string when
                        // the asset file is missing.
                        completionSubject.onNext(loadPemFromAssetFile(mApp));
                    }

                    @Override
                    public void onNext(String s) {
                        // Runs on the io scheduler because of observeOn, so the save, the subject
                        // emission and the waiters' onNext all happen on that thread.
                        SDKLog.d(TAG, "preLoadPemFromServer, onNext, s:" + s);
                        // Saved before emitting so a later getLoadPemObservable finds it in
                        // preferences without another fetch.
                        saveSpPem(s);
                        completionSubject.onNext(s);
                    }
                });
    }

    /**
     * Marks a reply that arrived but carried no usable certificate; the retry logic treats it as
     * final.
     */
    static class ServerConfigPemError extends Throwable {
        public ServerConfigPemError(String message) {
            super(message);
        }
    }

    /**
     * Posts app and device identifiers from SDKWrapper to the get_oaid_cert endpoint and maps the
     * JSON reply to certificate text.
     */
    private Observable<String> loadPemFromServer() {
        Bundle params = new Bundle();
        params.putString("clientId", SDKWrapper.getInstance().getClientId());
        params.putString("projectId", SDKWrapper.getInstance().getProjectId());
        params.putString("cloudId", SDKWrapper.getInstance().getCloudId());
        params.putString("gameId", SDKWrapper.getInstance().getGameId());
        params.putString("osVersion", SDKWrapper.getInstance().getPhoneInfo().getOsVersion());
        params.putString("osName", SDKWrapper.getInstance().getPhoneInfo().getOsName());
        params.putString("deviceType", SDKWrapper.getInstance().getPhoneInfo().getDevice());
        params.putString("deviceName", SDKWrapper.getInstance().getPhoneInfo().getDeviceName());
        params.putString("hardwareName", SDKWrapper.getInstance().getPhoneInfo().getHardwareName());
        params.putString("appId", SDKWrapper.getInstance().getAppId());
        params.putString("macAddress", AlriTraUtil.getEncryptMac());
        params.putString("deviceId", SDKWrapper.getInstance().getDeviceId());
        params.putString("uuid", "");
        params.putString("packageName", SDKWrapper.getInstance().getPackageName());
        return ApiHelper.getInstance().post(SDKWrapper.getInstance().getServer() + "open/v4/tools/get_oaid_cert", params)
                .flatMap(new Func1<JSONObject, Observable<String>>() {
                    @Override
                    public Observable<String> call(JSONObject jsonObject) {
                        SDKLog.d(TAG, "loadPemFromServer, call,jsonObject:" + jsonObject);
                        // A reply without a result object becomes ServerConfigPemError rather than
                        // a retryable failure.
                        JSONObject result = jsonObject.optJSONObject("result");
                        if (result == null) {
                            return Observable.error(new ServerConfigPemError("result is null"));
                        }
                        // A missing code reads as -1. {"result":{"code":0,"OAIDCertInfo":"..."}}
                        // emits the certificate, while code 3 with err_msg "x" fails with
                        // "code:3,err_msg:x, pem_empty:false".
                        int code = result.optInt("code", -1);
                        String errMsg = result.optString("err_msg");
                        String pemCert = result.optString("OAIDCertInfo");
                        if (code == 0 && !TextUtils.isEmpty(pemCert)) {
                            return Observable.just(pemCert);
                        } else {
                            return Observable.error(new ServerConfigPemError("code:" + code + ",err_msg:" + errMsg + ", pem_empty:" + TextUtils.isEmpty(pemCert)));
                        }
                    }
                });
    }

    /**
     * Reads the asset named after the package plus .cert.pem, for example
     * com.example.game.cert.pem, and serves later calls from assetsPem.
     */
    private String loadPemFromAssetFile(Context context) {
        if (!TextUtils.isEmpty(assetsPem)) {
            return assetsPem;
        }

        String fileName = context.getPackageName() + ".cert.pem";
        try (InputStream inputStream = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            // readLine strips line endings, so each line gets a newline back;
            // parsePEMToX509Certificate removes all whitespace anyway.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            // An empty asset file leaves the cache empty, so the file is read again on every call.
            assetsPem = stringBuilder.toString();
            return assetsPem;
        } catch (IOException e) {
            SDKLog.e("loadPemFromAssetFile failed");
        }
        return "";
    }

    /**
     * Strips the BEGIN and END markers and all whitespace, Base64-decodes the rest and parses it
     * as a certificate; malformed input makes the decode or the CertificateFactory throw, and the
     * callers catch it.
     */
    private static X509Certificate parsePEMToX509Certificate(String pemCert) throws Exception {
        String publicKeyPEM = pemCert.replace("-----BEGIN CERTIFICATE-----", "")
                .replace("-----END CERTIFICATE-----", "")
                .replaceAll("\\s+", "");
        byte[] decodedKey = Base64.decode(publicKeyPEM, Base64.NO_WRAP);
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(decodedKey));
    }

}
