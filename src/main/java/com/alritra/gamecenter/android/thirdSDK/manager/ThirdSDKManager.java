/*
 * Plug-ins live in one insertion-ordered map keyed by class name, filled by load from
 * onAttachBaseContext and initClientId and never emptied. Life-cycle broadcasts iterate a snapshot
 * from getSDKs, so a load during a broadcast does not disturb it. The applicationCreated flag lets
 * initClientId replay onApplicationCreate for plug-ins loaded later; onActivityCreate is not
 * replayed. The context set by setApplication feeds getString, so configuration lookups answer ""
 * until onAttachBaseContext, onApplicationCreate or initClientId has run.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.SDK;
import com.alritra.gamecenter.android.thirdSDK.SDKBase;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamesdk.api.AlriTraClientID;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Loads the plug-ins (com.alritra.gamecenter.android.thirdSDK.&lt;Name&gt;) that the configuration
 * names and drives their life cycle. The names come as client-id tokens (see AlriTraClientID): the
 * config string "alritra_sdks" at application start, and the client id's login and pay types at
 * init. A plug-in that is not in the build is skipped. It also answers the configuration strings
 * (string resources by name, "" when absent) and handles the events THIRD_LOGIN,
 * THIRD_SWITCH_ACCOUNT and THIRD_SDK_ORDER.
 */
public class ThirdSDKManager {
    private static final String SDK_PACKAGE = "com.alritra.gamecenter.android.thirdSDK.";
    private static final ThirdSDKManager INS = new ThirdSDKManager();

    private Context context;
    private Application application;
    private boolean applicationCreated;
    /**
     * Client-id token to plug-in class name, filled by AlriTraClientID.initSDKMap in the
     * constructor; load and getLoginSDK read it.
     */
    private final HashMap<String, String> sdkNames = new HashMap<>();
    /**
     * Built on the first getSDKLabel call.
     */
    private HashMap<String, String> sdkLabels;
    /**
     * Keyed by class name, so a plug-in that several tokens name is created once.
     */
    private final LinkedHashMap<String, SDK> sdks = new LinkedHashMap<>();

    private ThirdSDKManager() {
        // The singleton is built when the class is first used, so the subscriptions below exist
        // from the first getIns or static getString call onward.
        AlriTraClientID.initSDKMap(sdkNames);
        EventBus.subscribe("THIRD_LOGIN", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login login) {
                SDKLogin sdk = getLoginSDK(login.sdkName);
                if (sdk == null) {
                    // The message is the ty_sdk_wrong_login_method string followed by ":[abc]" for
                    // sdkName "abc"; with no context yet it is ":[abc]" alone.
                    LoginManager.getInstance().loginFailed(2, getString("ty_sdk_wrong_login_method") + ":[" + login.sdkName + "]", login);
                    return;
                }
                sdk.login(login);
            }
        });
        EventBus.subscribe("THIRD_SWITCH_ACCOUNT", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login login) {
                SDKLogin sdk = getLoginSDK(login.sdkName);
                if (sdk == null) {
                    // An unknown type on switch falls back to LoginManager.switchAlritra instead
                    // of reporting a failure.
                    LoginManager.getInstance().switchAlritra();
                    return;
                }
                sdk.switchLogin(login);
            }
        });
        EventBus.subscribe("THIRD_SDK_ORDER", new EventHandler<PayEventData.PayData>() {
            @Override
            public void call(PayEventData.PayData data) {
                // A missing payType and an unregistered pay type both end in the "pay type not
                // supported" answer.
                SDKPayImpl sdk = data.payType == null ? null : PaySDKs.get().getSDK(data.payType.paytype);
                if (sdk == null) {
                    SDKLog.e("no pay sdk for " + (data.payType == null ? null : data.payType.paytype));
                    if (data.payReq != null && data.payReq.pay != null) {
                        data.payReq.pay.callback(1, "pay type not supported");
                    }
                    return;
                }
                sdk.order(data);
            }
        });
    }

    public static ThirdSDKManager getIns() {
        return INS;
    }

    /**
     * A configuration string: the string resource of that name in the app's package, "" when absent.
     */
    public static String getString(String key) {
        // Static, so it works before any instance method; it uses the context last set by
        // setApplication.
        return getString(INS.context, key);
    }

    public static String getString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String value = ResourceUtil.getString(context, key);
        return value == null ? "" : value;
    }

    public Context getContext() {
        return context;
    }

    public void onAttachBaseContext(Context base, Application app) {
        setApplication(app, base);
        // Read through the context just set; load trims each token, so "a, b" names the same
        // plug-ins as "a,b".
        load(getString("alritra_sdks").split(","));
        // Only plug-ins loaded so far get this step; initClientId gives it to the ones it loads
        // later.
        for (SDK sdk : getSDKs()) {
            sdk.onAttachBaseContext(base, app);
        }
    }

    public void onApplicationCreate(Application app) {
        // The application is its own base here, so the stored context becomes the application
        // context.
        setApplication(app, app);
        // Remembered so that plug-ins loaded later by initClientId still get onApplicationCreate.
        applicationCreated = true;
        for (SDK sdk : getSDKs()) {
            sdk.onApplicationCreate(app);
        }
    }

    /**
     * Loads the plug-ins of the client id's login and pay types that are not loaded yet, and takes
     * them through the application steps they missed.
     */
    public void initClientId(Activity act, String clientId) {
        // Fills the context only when no earlier step set it, e.g. when the application hooks were
        // not called.
        if (context == null && act != null) {
            setApplication(act.getApplication(), act);
        }
        AlriTraClientID id = new AlriTraClientID(clientId);
        ArrayList<String> tokens = new ArrayList<>();
        // Login and pay tokens are loaded together; load passes over unknown tokens and plug-ins
        // already loaded, so a repeat call creates nothing new.
        if (id.getLoginType() != null) tokens.addAll(Arrays.asList(id.getLoginType()));
        if (id.getPayType() != null) tokens.addAll(Arrays.asList(id.getPayType()));
        // Only the newly created plug-ins get the application steps, and they receive the stored
        // application context as base rather than the one the system attached.
        for (SDK sdk : load(tokens.toArray(new String[0]))) {
            sdk.onAttachBaseContext(context, application);
            if (applicationCreated) {
                sdk.onApplicationCreate(application);
            }
        }
    }

    public void onActCreate(Activity act) {
        for (SDK sdk : getSDKs()) {
            sdk.onActivityCreate(act);
        }
    }

    public void onActDestroy(Activity act) {
        for (SDK sdk : getSDKs()) {
            // onActivityDestroy exists only on SDKBase, so plug-ins that implement SDK directly
            // are passed over.
            if (sdk instanceof SDKBase) {
                ((SDKBase) sdk).onActivityDestroy(act);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDK sdk : getSDKs()) {
            sdk.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The plug-ins loaded so far, in load order.
     */
    public synchronized ArrayList<SDK> getSDKs() {
        // A copy taken under the lock, so broadcasts iterate without holding it.
        return new ArrayList<>(sdks.values());
    }

    private void setApplication(Application app, Context base) {
        if (app != null) {
            // A null argument keeps the earlier value, so a later call cannot clear what an
            // earlier one set.
            application = app;
        }
        if (base != null) {
            context = base.getApplicationContext() != null ? base.getApplicationContext() : base;
        }
    }

    /**
     * Returns only the plug-ins this call created, in token order, so callers can run the missed
     * life-cycle steps for just those.
     */
    private synchronized ArrayList<SDK> load(String[] tokens) {
        ArrayList<SDK> loaded = new ArrayList<>();
        for (String token : tokens) {
            String name = sdkNames.get(token.trim());
            // A token without a mapping, or a class already loaded under any token, is passed
            // over.
            if (name == null || sdks.containsKey(name)) {
                continue;
            }
            try {
                // The class must have a no-argument constructor and sit in SDK_PACKAGE under the
                // mapped name.
                SDK sdk = (SDK) Class.forName(SDK_PACKAGE + name).getDeclaredConstructor().newInstance();
                sdks.put(name, sdk);
                loaded.add(sdk);
                SDKLog.i("third sdk loaded: " + name);
            } catch (ClassNotFoundException e) {
                SDKLog.w("ThirdSDKManager", "third sdk not in the build: " + name);
            } catch (ReflectiveOperationException | LinkageError e) {
                SDKLog.e("third sdk failed to load: " + name, e);
            }
        }
        return loaded;
    }

    /**
     * Pay types whose result the client reports itself (config "alritra_special_pay_type").
     */
    public Set<String> getSpecialPayType() {
        Set<String> types = new HashSet<>();
        // E.g. " a, ,b" gives {a, b}: entries are trimmed and empty ones dropped.
        for (String type : getString("alritra_special_pay_type").split(",")) {
            if (!TextUtils.isEmpty(type.trim())) types.add(type.trim());
        }
        return types;
    }

    public boolean validateLoginType(String loginType) {
        // Null and empty types are refused before any lookup.
        return !TextUtils.isEmpty(loginType) && getLoginSDK(loginType) != null;
    }

    /**
     * The login way of a type: the plug-in registered under it, else the registered plug-in that
     * the client-id key of that name loaded (yidunloginV2 loads the one registered as yidunlogin).
     */
    public synchronized SDKLogin getLoginSDK(String type) {
        SDKLogin sdk = LoginSDKs.get().getSDK(type);
        // With a direct hit or a null type, loaded stays null and the direct result is returned.
        SDK loaded = sdk != null || type == null ? null : sdks.get(sdkNames.get(type.trim()));
        // The loaded instance must also be registered in LoginSDKs, so a plug-in that is loaded
        // but not yet registered (its onApplicationCreate not run) is not returned.
        return loaded instanceof SDKLogin && LoginSDKs.get().getAllSDK().contains(loaded) ? (SDKLogin) loaded : sdk;
    }

    public boolean validateSdkName(String sdkName) {
        // Accepts the registered third-party types as well as the types LoginManager handles
        // itself.
        return validateLoginType(sdkName) || LoginManager.isOwnLoginType(sdkName);
    }

    public boolean exLoginTypeSupported(String sdkName) {
        return !getSubLoginTypes(sdkName).isEmpty();
    }

    public boolean validateSubLoginType(String sdkName, String subType) {
        for (LoginConfig.SdkInfo info : getSubLoginTypes(sdkName)) {
            // Matches the full entry name, e.g. sdkName "wx" with subType "qr" matches the entry
            // "wx_qr".
            if (info.name.equals(sdkName + "_" + subType)) return true;
        }
        return false;
    }

    /**
     * The sub login ways of a login type, from config "alritra_subLoginTypes" ("sdk_sub,..."); each
     * entry is named "sdk_sub".
     */
    public ArrayList<LoginConfig.SdkInfo> getSubLoginTypes(String sdkName) {
        ArrayList<LoginConfig.SdkInfo> list = new ArrayList<>();
        for (String entry : getString("alritra_subLoginTypes").split(",")) {
            entry = entry.trim();
            // An empty sdkName matches nothing, and the "_" keeps "wx" from matching "wxx_a".
            if (!TextUtils.isEmpty(sdkName) && entry.startsWith(sdkName + "_")) {
                LoginConfig.SdkInfo info = new LoginConfig.SdkInfo();
                info.name = entry;
                // The label is looked up by the part after the prefix, e.g. "qr" for "wx_qr"; it
                // is null when the label map has no such key.
                info.label = getSDKLabel(entry.substring(sdkName.length() + 1));
                list.add(info);
            }
        }
        return list;
    }

    public synchronized String getSDKLabel(String sdkName) {
        if (sdkLabels == null) {
            sdkLabels = new HashMap<>();
            AlriTraClientID.initSdkLabel(sdkLabels);
        }
        return sdkLabels.get(sdkName);
    }
}
