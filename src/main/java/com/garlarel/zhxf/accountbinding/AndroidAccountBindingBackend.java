/*
 * Connects the account-binding SDK's Backend interface to the game SDK's SDKAPI singleton on
 * Android. The profile getters and supports return empty values until the privacy supplier reports
 * acceptance. The write operations bindMobile, bindSns and authorize first claim a gate shared by
 * the whole process. They release it when their SDK callback arrives or when the call throws, so a
 * second write in the meantime fails with binding_busy. Each result that is delivered is posted to
 * the main looper before it reaches the caller's Result or Authorization.
 */
package com.garlarel.zhxf.accountbinding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.model.SnsInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class AndroidAccountBindingBackend implements OfficialAccountBindingSdk.Backend {

    /**
     * Static so that all backend instances share one gate; hasPendingAccountOperation reads it for
     * the same reason.
     */
    private static final AccountBindingAuthorizationGate
            PROCESS_GATE = new AccountBindingAuthorizationGate();

    public static boolean hasPendingAccountOperation() {
        return PROCESS_GATE.isPending();
    }

    public interface ActivitySupplier {
        Activity get();
    }

    public interface PrivacySupplier {
        boolean getAsBoolean();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Queried on each SDK call rather than cached, so every request uses whatever activity the
     * supplier returns at that moment.
     */
    private final ActivitySupplier activity;
    private final PrivacySupplier privacyAccepted;
    /**
     * Holds the listener reference of the latest authorize call so that dispose can detach it.
     */
    private AtomicReference<OfficialAccountBindingSdk.Authorization>
            authorization = new AtomicReference<>();

    public AndroidAccountBindingBackend(
            ActivitySupplier activity,
            PrivacySupplier privacyAccepted
    ) {
        this.activity = activity;
        this.privacyAccepted = privacyAccepted;
    }

    @Override
    public String userId() {
        return privacyAccepted.getAsBoolean()
                ? SDKWrapper.getInstance().getUid()
                : "";
    }

    @Override
    public String mobile() {
        return privacyAccepted.getAsBoolean()
                ? SDKWrapper.getInstance().getMobile()
                : "";
    }

    @Override
    public String snsId() {
        return privacyAccepted.getAsBoolean()
                ? SDKWrapper.getInstance().getSnsId()
                : "";
    }

    @Override
    public boolean supports(String platform) {
        if (!privacyAccepted.getAsBoolean()) {
            return false;
        }
        List<String> types = SDKAPI.getIns().getRegistLoginTypes();
        // Unknown platforms map to an empty type name, and a null list from the SDK counts as
        // unsupported.
        return types != null && types.contains(sdkType(platform));
    }

    private static String sdkType(String platform) {
        if (platform.equals("wechat")) {
            return "weixin";
        }
        if (platform.equals("douyin")) {
            return "douyinOpen";
        }
        return "";
    }

    @Override
    public void checkMobile(
            String mobile,
            OfficialAccountBindingSdk.Result result
    ) {
        SDKAPI.getIns().checkUserIsBindMobile(
                mobile,
                jsonCallback(result),
                activity.get()
        );
    }

    @Override
    public void requestCode(
            String purpose,
            String mobile,
            OfficialAccountBindingSdk.Result result
    ) {
        SDKAPI.getIns().requestBindVerifyCode(
                purpose,
                mobile,
                jsonCallback(result),
                activity.get()
        );
    }

    @Override
    public void bindMobile(
            String mobile,
            String code,
            OfficialAccountBindingSdk.Result result
    ) {
        // Throws binding_busy if another write or authorization already holds the gate.
        Object owner = beginWrite();
        try {
            SDKAPI.getIns().bindByVerifyCode(mobile, code, (status, info) -> {
                // end succeeds only while this call still owns the gate, so if the SDK calls back
                // twice the second call posts nothing.
                if (PROCESS_GATE.end(owner)) {
                    main.post(() -> result.call(status, info));
                }
            }, activity.get());
        } catch (RuntimeException exception) {
            // The SDK call threw before any callback, so the gate is released here; otherwise
            // later writes would stay busy.
            PROCESS_GATE.end(owner);
            throw exception;
        }
    }

    @Override
    public void authorize(
            String platform,
            OfficialAccountBindingSdk.Authorization listener
    ) {
        // Each call gets a fresh reference, and earlier callbacks keep their own, so dispose only
        // clears the latest listener. The reference is replaced only once begin below succeeds.
        AtomicReference<OfficialAccountBindingSdk.Authorization> pending =
                new AtomicReference<>(listener);
        AuthorizationCallback callback =
                new AuthorizationCallback(pending, main, platform);
        // The callback itself is the owner, which lets accept and end inside it release exactly
        // this authorization.
        if (!PROCESS_GATE.begin(callback)) {
            throw new IllegalStateException("binding_busy");
        }
        authorization = pending;
        try {
            if (platform.equals("wechat")) {
                // For wechat, the SDK is asked to clean its cached token before the new
                // authorization is requested.
                SDKAPI.getIns().thirdExtend("{\"action\":\"cleanToken\"}", null);
            }
        } catch (RuntimeException exception) {
            // Undo the claim if the token cleanup throws, so neither the gate nor a stale listener
            // is left behind.
            PROCESS_GATE.end(callback);
            authorization.set(null);
            throw exception;
        }
        main.post(() -> {
            try {
                // Runs on the main looper; a throw becomes status 1, which accept treats as a
                // failure that releases the gate, so the listener gets status 1 with no SnsInfo.
                SDKAPI.getIns().getSnsInfo(sdkType(platform), callback);
            } catch (RuntimeException exception) {
                callback.call(1, null, "");
            }
        });
    }

    @Override
    public void checkSns(
            Object snsInfo,
            OfficialAccountBindingSdk.Result result
    ) {
        // Only a read, so it takes no gate.
        SDKAPI.getIns().checkSnsInfo(
                (SnsInfo) snsInfo,
                (status, info) -> main.post(() -> result.call(status, info))
        );
    }

    @Override
    public void bindSns(
            Object snsInfo,
            String unionId,
            OfficialAccountBindingSdk.Result result
    ) {
        Object owner = beginWrite();
        try {
            // Same ownership pattern as bindMobile: the gate is released by the first callback or
            // by a synchronous throw.
            SDKAPI.getIns().bindBySnsId((SnsInfo) snsInfo, unionId, (status, info) -> {
                if (PROCESS_GATE.end(owner)) {
                    main.post(() -> result.call(status, info));
                }
            });
        } catch (RuntimeException exception) {
            PROCESS_GATE.end(owner);
            throw exception;
        }
    }

    private static Object beginWrite() {
        Object owner = new Object();
        if (!PROCESS_GATE.begin(owner)) {
            throw new IllegalStateException("binding_busy");
        }
        return owner;
    }

    private SDKCallBack<JSONObject> jsonCallback(
            OfficialAccountBindingSdk.Result result
    ) {
        // The SDK's info string is dropped, and the Result gets the JSON text, or an empty string
        // when the JSON is null.
        return (status, json, info) -> {
            String message = json == null ? "" : json.toString();
            main.post(() -> result.call(status, message));
        };
    }

    @Override
    public void dispose() {
        // Only detaches the latest listener; a callback that still arrives later releases the gate
        // through accept or end but has no one to report to.
        authorization.set(null);
    }

    private static final class AuthorizationCallback implements SDKCallBack<SnsInfo> {

        private final AtomicReference<OfficialAccountBindingSdk.Authorization>
                pending;
        private final Handler main;
        private final String platform;

        AuthorizationCallback(
                AtomicReference<OfficialAccountBindingSdk.Authorization> pending,
                Handler main,
                String platform
        ) {
            this.pending = pending;
            this.main = main;
            this.platform = platform;
        }

        @Override
        public void call(
                int status,
                SnsInfo snsInfo,
                String info
        ) {
            // A rejected code is not handed on. While this authorization still holds the gate, it
            // releases it and reports a failure to the listener.
            if (!PROCESS_GATE.accept(
                    this,
                    platform,
                    status,
                    snsInfo == null ? "" : snsInfo.indentity
            )) {
                // end here succeeds only if accept did not already release the gate, so a
                // duplicate code reports one failure, while a callback whose gate now belongs to
                // another owner stays silent.
                OfficialAccountBindingSdk.Authorization listener =
                        PROCESS_GATE.end(this) ? pending.getAndSet(null) : null;
                if (listener != null) {
                    main.post(() -> listener.call(1, null));
                }
                return;
            }
            // getAndSet makes each listener fire at most once, even if the SDK calls back again.
            OfficialAccountBindingSdk.Authorization listener = pending.getAndSet(null);
            if (listener != null) {
                main.post(() -> listener.call(status, snsInfo));
            }
        }
    }
}
