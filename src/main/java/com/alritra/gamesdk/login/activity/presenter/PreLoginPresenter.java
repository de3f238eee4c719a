/*
 * Decides which login buttons the pre-login screen shows. If loginConfig.forceLogin is set, a
 * valid "sdkName_subType" shows the forced style; otherwise the ways supported by that SDK are
 * shown. Without it, the config's SDK list is expanded into sub-types and capped at the number of
 * given TextViews. hideOneKey is set while filtering and read by initTips, so initTips must run
 * after the ways are built, as initLoginWays does. The constructor throws when no LoginConfig
 * exists, and clicks on ways or local accounts need the protocol box checked.
 */
package com.alritra.gamesdk.login.activity.presenter;

import android.text.TextUtils;
import android.widget.TextView;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.ArrayList;

public class PreLoginPresenter {

    /**
     * Drawable names: the prefix plus the lowercased way name gives a per-way image (e.g. "Foo"
     * gives "sdk_btn_login_way_foo"), and the default name is the fallback background.
     */
    private static final String LOGIN_BTN_BT_DEFAULT = "sdk_btn_login_way";
    private static final String LOGIN_BTN_BT_PREFIX = "sdk_btn_login_way_";
    private static final String LOGIN_TYPE_SPLIT = "_";

    /**
     * Set when the config lists tyOneKey; while true, initTips hides the tips.
     */
    private boolean hideOneKey = false;
    private static final String PROTOCAL_MSG = "请阅读并同意用户协议";
    private final LoginConfig loginConfig;

    private AlriTraPreLoginAct activity;

    public PreLoginPresenter(AlriTraPreLoginAct activity) {
        this.activity = activity;
        loginConfig = SDKWrapper.getInstance().getLoginConfig();
        if (null == loginConfig)
            throw new NullPointerException("login config == null");
    }

    public void initLoginWays(ArrayList<TextView> loginlist) {

        //从 LoginConfig 读取所有可用的第三方SDK列表
        SDKLog.i("init login ways in PreLoginPresenter");

        // Reset on each call so that a previous run's tyOneKey flag does not carry over.
        hideOneKey = false;
        if (!TextUtils.isEmpty(loginConfig.forceLogin)) {
            //强制登录: "sdkName_subType" 或 "sdkName"
            if (loginConfig.forceLogin.contains(LOGIN_TYPE_SPLIT)) {
                // For example, "foo_bar" gives sdkName "foo" and subType "bar"; any further
                // underscore parts are ignored.
                String[] fls = loginConfig.forceLogin.split(LOGIN_TYPE_SPLIT);
                String sdkName = fls[0];
                String subType = fls[1];

                if (ThirdSDKManager.getIns().validateSubLoginType(sdkName, subType)) {
                    activity.showForceLoginStyle(loginConfig.forceLogin);
                } else {
                    SDKLog.e("sdkName: " + sdkName + "  subType: " + subType + " not match" + " or not exist");
                    showSupportedWays(loginlist, sdkName);
                }
            } else {
                showSupportedWays(loginlist, loginConfig.forceLogin);
            }
        } else {
            // The number of TextViews caps how many ways the filter keeps.
            int tyWayCount = loginlist.size();
            ArrayList<LoginConfig.SdkInfo> typeList = loginTypeFiltration(tyWayCount);
            showLoginWays(loginlist, typeList);
        }

        activity.initSingleLoginBtn(loginConfig.single);
        initLocalAccountBtn();
        //设置提示文案
        initTips();
    }

    /**
     * An unknown SDK name is only logged, and the TextViews are left as they were. An SDK with
     * sub-types shows them; otherwise a single SdkInfo carrying only the name is shown.
     */
    private void showSupportedWays(ArrayList<TextView> loginlist, String sdkName) {
        if (ThirdSDKManager.getIns().validateSdkName(sdkName)) {
            if (ThirdSDKManager.getIns().exLoginTypeSupported(sdkName)) {
                ArrayList<LoginConfig.SdkInfo> typeList = ThirdSDKManager
                        .getIns().getSubLoginTypes(sdkName);
                showLoginWays(loginlist, typeList);
            } else {
                LoginConfig.SdkInfo sdkInfo = new LoginConfig.SdkInfo();
                sdkInfo.name = sdkName;
                ArrayList<LoginConfig.SdkInfo> typeList = new ArrayList<>(1);
                typeList.add(sdkInfo);
                showLoginWays(loginlist, typeList);
            }

            return;
        }

        SDKLog.e("fuck force login type" + loginConfig.forceLogin);
    }

    /**
     * The i-th TextView shows the i-th type; views without a type are hidden. Types beyond the
     * view count get no view but are still passed to updateWays. The tag holds the way name for
     * the click handler.
     */
    private void showLoginWays(ArrayList<TextView> loginlist, ArrayList<LoginConfig.SdkInfo> typeList) {
        int tyWayCount = loginlist.size();
        int curTyCount = typeList.size();
        for (int i = 0; i < tyWayCount; i++) {
            if (tyWayCount > i) {
                final TextView tv = loginlist.get(i);
                if (i < curTyCount) {
                    final LoginConfig.SdkInfo loginType = typeList.get(i);
                    tv.setTag(loginType.name);
                    activity.bindViewClick(tv);
                    activity.showLoginWay(tv, loginType);
                } else {
                    activity.hideLoginWay(tv);
                }
            }
        }
        activity.updateWays(typeList);
    }

    /**
     * The label comes from the config first, then from ThirdSDKManager, then from a fixed login
     * text. It is cleared when a per-way drawable exists, so the image appears without text.
     */
    public String getWayLabel(LoginConfig.SdkInfo sdkInfo) {
        String label = sdkInfo.label;
        if (TextUtils.isEmpty(label)) {
            label = ThirdSDKManager.getIns().getSDKLabel(sdkInfo.name);
        }
        if (TextUtils.isEmpty(label)) {
            SDKLog.e("third sdk label not set:" + sdkInfo.name);
            label = "登录";
        }

        // 如果有设置图片则不显示文字
        int resID = ResourceUtil.getDrawableId(activity, LOGIN_BTN_BT_PREFIX + sdkInfo.name.toLowerCase());
        if (resID > 0) {
            label = "";
        }
        return label;
    }

    /**
     * Falls back to the default drawable; the result can still be 0 or less when neither resource
     * exists.
     */
    public int getLoginWayBg(String loginType) {
        int resID = ResourceUtil.getDrawableId(activity, LOGIN_BTN_BT_PREFIX + loginType.toLowerCase());
        if (resID <= 0) {
            resID = ResourceUtil.getDrawableId(activity, LOGIN_BTN_BT_DEFAULT);
        }
        return resID;
    }

    /**
     * Walks the config SDKs in order, skipping and flagging tyOneKey and expanding supported SDKs
     * into their sub-types. It returns as soon as the list is full: with count 3 and SDKs A (subs
     * a1, a2), B, C, the result is [a1, a2, B].
     */
    private ArrayList<LoginConfig.SdkInfo> loginTypeFiltration(int count) {

        int typesSize = loginConfig.sdks.size();
        ArrayList<LoginConfig.SdkInfo> displayTypeList = new ArrayList<>(typesSize);
        for (int i = 0; i < typesSize; i++) {
            LoginConfig.SdkInfo sdkInfo = loginConfig.sdks.get(i);
            if (sdkInfo.name.equalsIgnoreCase("tyOneKey")) {
                hideOneKey = true;
                continue;
            }
            if (ThirdSDKManager.getIns().exLoginTypeSupported(sdkInfo.name)) {
                ArrayList<LoginConfig.SdkInfo> exLoginTypes = ThirdSDKManager.getIns()
                        .getSubLoginTypes(sdkInfo.name);
                for (LoginConfig.SdkInfo sub : exLoginTypes) {
                    if (displayTypeList.size() < count) {
                        displayTypeList.add(sub);
                    } else {
                        return displayTypeList;
                    }
                }
            } else {
                if (displayTypeList.size() < count) {
                    displayTypeList.add(sdkInfo);
                } else {
                    return displayTypeList;
                }
            }
        }
        return displayTypeList;
    }

    public void initLocalAccountBtn() {
        // The local account entry is shown only when the config enables it and the stored list is
        // non-empty; a null list counts as empty.
        if (loginConfig.local) {
            ArrayList<LocalLoginDataWrapper> localList = LocalDataManager.getIns().getLocalList();
            if (localList != null && localList.size() > 0) {
                activity.showLocalAccounts();
            } else {
                activity.hideLocalAccounts();
            }
        } else {
            activity.hideLocalAccounts();
        }
    }

    public void initTips() {
        // tyOneKey in the config overrides any configured tips text.
        if (hideOneKey) {
            activity.hideTips();
            return;
        }
        if (TextUtils.isEmpty(loginConfig.tips)) {
            activity.hideTips();
        } else {
            activity.showTips(loginConfig.tips);
        }
    }

    public void onSingleLogin() {
        LoginManager.getInstance().singleLogin();
    }

    public void onWayClick(String loginType) {
        SDKLog.i("login by type: " + loginType);
        // Without protocol consent, only a toast appears and no login starts.
        if (activity.isProtocolChecked()) {
            SDKAPI.getIns().thirdLogin(activity, loginType);
        } else {
            SDKToast.Toast(PROTOCAL_MSG);
        }
    }

    public void onlocalClick() {
        if (activity.isProtocolChecked()) {
            AlriTraSwitchAccount.start(activity);
        } else {
            SDKToast.Toast(PROTOCAL_MSG);
        }
    }

    public void free() {
        activity = null;
    }
}
