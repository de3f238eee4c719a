/*
 * Starts the bundled SDKs only once the user has accepted privacy terms, stored as a boolean in
 * shared preferences, and never in child processes whose names end in one of a fixed set of
 * suffixes. attachBaseContext does the early SDK attach when consent already exists. onCreate, and
 * any later call after consent is granted, runs the full creation through
 * initializeSdkAfterConsent, and flags make repeat calls do nothing more.
 */
package com.garlarel.zhxfshell;

import android.app.Application;
import android.content.Context;

import com.calrivik.log.GASDKFactory;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.pushbase.PushSDKManager;
import com.alritra.survey.SurveyAPI;

public final class OfficialApplication extends Application {
    static final String PRIVACY_PREFS = "zhxf_official_shell";
    static final String PRIVACY_KEY = "privacy_accepted";

    private Context sdkBaseContext;
    private boolean sdkAttached;
    private boolean sdkCreated;

    static boolean isPrivacyAccepted(Context context) {
        return context != null && context.getSharedPreferences(PRIVACY_PREFS, MODE_PRIVATE)
                .getBoolean(PRIVACY_KEY, false);
    }

    /**
     * Only names of the form package + ":" + suffix can match, so the main process is never a
     * child; for example, suffix "sandboxed_tab_disable_art_image_3" matches the pattern and
     * returns true.
     */
    static boolean isGeckoChildProcess(String packageName, String processName) {
        if (packageName == null || processName == null ||
                !processName.startsWith(packageName + ":")) {
            return false;
        }
        String suffix = processName.substring(packageName.length() + 1);
        return switch (suffix) {
            case "rdd_disable_art_image_",
                    "utility_disable_art_image_",
                    "gpu_disable_art_image_",
                    "socket_disable_art_image_",
                    "media",
                    "crashhelper_disable_art_image_",
                    "gmplugin_disable_art_image_",
                    "ipdlunittest_disable_art_image_",
                    "zygoteTab_disable_art_image_" -> true;
            default -> suffix.matches("(?:sandboxed_tab|isolatedTab)_disable_art_image_[0-9]+");
        };
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
        sdkBaseContext = baseContext;
        // Consent is read through the base context just attached.
        if (canInitializeSdk()) {
            attachSdkOnce();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeSdkAfterConsent();
    }

    private boolean canInitializeSdk() {
        return sdkBaseContext != null && isPrivacyAccepted(sdkBaseContext) &&
                !isGeckoChildProcess(getPackageName(), Application.getProcessName());
    }

    private void attachSdkOnce() {
        // This runs from attachBaseContext and from inside the locked initializeSdkAfterConsent.
        if (sdkAttached) return;
        SDKAPI.getIns().onAttachBaseContext(sdkBaseContext, this);
        SurveyAPI.getInstance().onApplicationCreate(this);
        sdkAttached = true;
    }

    boolean initializeSdkAfterConsent() {
        synchronized (this) {
            // This returns false without consent or in a matched child process, and true on every
            // call once creation has run.
            if (!canInitializeSdk()) return false;
            if (sdkCreated) return true;

            // This covers consent granted after attachBaseContext, when the early attach was
            // skipped.
            attachSdkOnce();
            SDKAPI.getIns().onApplicationCreate(this);
            SDKAPI.getIns().lightModeEnable();
            SurveyAPI.getInstance().onApplicationCreate(this);
            GASDKFactory.onApplicationCreate(this);
            PushSDKManager.getInstance().applicationCreate(this);
            sdkCreated = true;
            return true;
        }
    }
}
