/*
 * Loads style settings for the login pages from a JSON asset into one shared instance, fills every
 * colour the asset leaves out with built-in defaults, and scales dp sizes by screen-width bucket.
 * initGameConfig reads the asset and parses it with Gson into UIConfig, then runs applyDefault
 * down the tree. UIConfig creates any missing page, and each page creates any missing style and
 * passes its default colours to StateBtnStyle or TextStyle, which keep every value already set.
 * getGameConfig returns null until initGameConfig has run. The static scaling helpers share
 * getScale.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;

import com.google.gson.Gson;
import com.alritra.gamesdk.util.SDKLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class YDUIConfigManager {

    /**
     * Created once in the static block, so every getInstance call returns the same object.
     */
    private static final YDUIConfigManager sIns;
    /**
     * Null until initGameConfig runs; each later call replaces it, which discards changes made to
     * the previously returned config.
     */
    private UIConfig uiConfig;

    static {
        sIns = new YDUIConfigManager();
    }

    private YDUIConfigManager() {
        uiConfig = null;
    }

    public static YDUIConfigManager getInstance() {
        return sIns;
    }

    /**
     * A missing or unreadable asset gives null from readAsset and so an all-default config.
     * Malformed JSON is not caught here, so Gson's exception reaches the caller.
     */
    public void initGameConfig(Context context) {
        String json = readAsset(context);
        if (json != null) {
            Gson gson = new Gson();
            uiConfig = gson.fromJson(json, UIConfig.class);
        } else {
            uiConfig = new UIConfig();
        }
        // Gson can return null, for example for an empty asset, so this check keeps uiConfig
        // non-null before applyDefault is called on it.
        if (uiConfig == null) {
            uiConfig = new UIConfig();
        }

        // Values from the asset take priority: a dialog agree button whose JSON sets only
        // enableTextColor keeps that value and gets #1677FF as its enabled background.
        uiConfig.applyDefault();
        SDKLog.d("YDUIConfigManager, initGameConfig, uiConfig:" + uiConfig);
    }

    public UIConfig getGameConfig() {
        return uiConfig;
    }

    /**
     * Returns null when the asset can't be opened or read, because every exception is swallowed.
     * The bytes are decoded as UTF-8, and try-with-resources closes the stream.
     */
    private static String readAsset(Context context) {
        String json = null;
        try (InputStream is = context.getAssets().open("ty_sdk_yd_ui_config.json")) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * The result is unrounded and still in dp. For example, 20dp on a device whose smallest width
     * is 411dp gives 20 × 1.11 = 22.2.
     */
    public static float scaleDpByBucket(Context c, float dp) {
        int sw = c.getResources().getConfiguration().smallestScreenWidthDp;
        float factor = getScale(sw);
        return dp * factor;
    }

    /**
     * Rounds half away from zero. 10dp at width 411 gives 11.1, plus 0.5 is 11.6, truncated to 11.
     * Likewise −10dp gives −11.6, truncated to −11.
     */
    public static int scaleDpByBucket2Int(Context c, float dp) {
        int sw = c.getResources().getConfiguration().smallestScreenWidthDp;
        float factor = getScale(sw);
        float v = dp * factor;
        return (int) (v > 0 ? v + 0.5f : v - 0.5f);
    }

    /**
     * Thresholds are checked from widest down, so the first one met wins: 480 and up gives 1.33,
     * 400–479 gives 1.11, 380–399 gives 1.05, and anything narrower is left unscaled.
     */
    private static float getScale(int sw) {
        if (sw >= 480) {
            return 1.33f;
        } else if (sw >= 400) {
            return 1.11f;
        } else if (sw >= 380) {
            return 1.05f;
        } else {
            return 1.00f;
        }
    }

    /**
     * Root of the parsed JSON; the field names are the keys Gson maps from the asset.
     */
    public static class UIConfig {
        public YiDunPage yiDunPage;
        public HistoryPage historyPage;
        public PhonePage phonePage;
        public PhonePwdPage phonePwdPage;
        public UpdatePwdPage updatePwdPage;
        public DialogPage dialogPage;

        public UIConfig() {
            yiDunPage = new YiDunPage();
            historyPage = new HistoryPage();
            phonePage = new PhonePage();
            phonePwdPage = new PhonePwdPage();
            updatePwdPage = new UpdatePwdPage();
            dialogPage = new DialogPage();
        }

        /**
         * Null pages must be created first, because the second block calls applyDefault on every
         * page and would throw on a null one.
         */
        public void applyDefault() {
            if (yiDunPage == null) {
                yiDunPage = new YiDunPage();
            }
            if (historyPage == null) {
                historyPage = new HistoryPage();
            }
            if (phonePage == null) {
                phonePage = new PhonePage();
            }
            if (phonePwdPage == null) {
                phonePwdPage = new PhonePwdPage();
            }
            if (updatePwdPage == null) {
                updatePwdPage = new UpdatePwdPage();
            }
            if (dialogPage == null) {
                dialogPage = new DialogPage();
            }

            yiDunPage.applyDefault();
            historyPage.applyDefault();
            phonePage.applyDefault();
            phonePwdPage.applyDefault();
            updatePwdPage.applyDefault();
            dialogPage.applyDefault();
        }
    }

    /**
     * The two dialog buttons swap colours: agree has a blue background with white text, cancel has
     * a white background with blue text.
     */
    public static class DialogPage {
        public StateBtnStyle agreeBtn;
        public StateBtnStyle cancelBtn;

        public void applyDefault() {
            if (agreeBtn == null) {
                agreeBtn = new StateBtnStyle();
            }
            if (cancelBtn == null) {
                cancelBtn = new StateBtnStyle();
            }
            // The null arguments leave both disabled colours unset unless the asset provides them.
            agreeBtn.applyDefault("#1677FF", null, "#FFFFFF", null);
            cancelBtn.applyDefault("#FFFFFF", null, "#1677FF", null);
        }
    }

    /**
     * 修改密码流程页样式
     */
    public static class UpdatePwdPage {
        public StateBtnStyle sendSmsCodeBtn;
        public TextStyle placeholderText;
        public StateBtnStyle loginBtn;

        public void applyDefault() {
            if (sendSmsCodeBtn == null) {
                sendSmsCodeBtn = new StateBtnStyle();
            }
            if (placeholderText == null) {
                placeholderText = new TextStyle();
            }
            if (loginBtn == null) {
                loginBtn = new StateBtnStyle();
            }

            // The send-code button has a white background in both states, with darker text when
            // enabled and lighter grey text when disabled.
            sendSmsCodeBtn.applyDefault(
                    "#FFFFFF", "#FFFFFF",
                    "#5C5E64", "#B8B8B8");
            placeholderText.applyDefault("#B8B8B8");
            loginBtn.applyDefault(
                    "#1677FF", "#B5D4FF",
                    "#FFFFFF", "#FFFFFF");
        }
    }

    /**
     * 一键登录校验密码流程页样式
     */
    public static class PhonePwdPage {
        public StateBtnStyle forgetPwdBtn;
        public TextStyle placeholderText;
        public StateBtnStyle loginBtn;

        public void applyDefault() {
            if (forgetPwdBtn == null) {
                forgetPwdBtn = new StateBtnStyle();
            }
            if (placeholderText == null) {
                placeholderText = new TextStyle();
            }
            if (loginBtn == null) {
                loginBtn = new StateBtnStyle();
            }

            forgetPwdBtn.applyDefault(
                    "#FFFFFF", null,
                    "#5C5E64", null);
            placeholderText.applyDefault("#B8B8B8");
            loginBtn.applyDefault(
                    "#1677FF", "#B5D4FF",
                    "#FFFFFF", "#FFFFFF");
        }
    }

    /**
     * 一键登录输入手机号流程页样式
     */
    public static class PhonePage {
        public StateBtnStyle sendSmsCodeBtn;
        public StateBtnStyle loginBtn;
        public TextStyle placeholderText;

        public void applyDefault() {
            if (sendSmsCodeBtn == null) {
                sendSmsCodeBtn = new StateBtnStyle();
            }
            if (loginBtn == null) {
                loginBtn = new StateBtnStyle();
            }
            if (placeholderText == null) {
                placeholderText = new TextStyle();
            }

            sendSmsCodeBtn.applyDefault(
                    "#FFFFFF", "#FFFFFF",
                    "#5C5E64", "#B8B8B8");
            // Unlike the other login buttons with four defaults, the disabled text colour here
            // gets no default and stays null unless the asset sets it.
            loginBtn.applyDefault(
                    "#1677FF", "#B5D4FF",
                    "#FFFFFF", null);
            placeholderText.applyDefault("#B8B8B8");
        }
    }

    /**
     * 历史记录流程页样式
     */
    public static class HistoryPage {
        public StateBtnStyle loginBtn;
        public StateBtnStyle otherLoginBtn;

        public void applyDefault() {
            if (loginBtn == null) {
                loginBtn = new StateBtnStyle();
            }
            loginBtn.applyDefault(
                    "#1677FF", null,
                    "#FFFFFF", null);
            if (otherLoginBtn == null) {
                otherLoginBtn = new StateBtnStyle();
            }
            // Only the enabled text colour gets a default here, so this button has no background
            // colours unless the asset supplies them.
            otherLoginBtn.applyDefault(
                    null, null,
                    "#1677FF", null);
        }
    }

    /**
     * 一键登录中首页样式
     */
    public static class YiDunPage {
        public StateBtnStyle loginBtn;
        public StateBtnStyle otherLoginBtn;

        public void applyDefault() {
            if (loginBtn == null) {
                loginBtn = new StateBtnStyle();
            }
            loginBtn.applyDefault(
                    "#1677FF", null,
                    "#FFFFFF", null);
            if (otherLoginBtn == null) {
                otherLoginBtn = new StateBtnStyle();
            }
            otherLoginBtn.applyDefault(
                    null, null,
                    "#1677FF", null);
        }
    }

    /**
     * 文字样式
     */
    public static class TextStyle {
        public String textColor;

        public TextStyle() {
            textColor = null;
        }

        /**
         * The parameter shadows the field: this.textColor is the stored value, and it is kept when
         * already non-null.
         */
        public void applyDefault(String textColor) {
            if (this.textColor == null) {
                this.textColor = textColor;
            }
        }
    }

    /**
     * 文字按钮样式
     */
    public static class StateBtnStyle {
        public String enableBackgroundColor;
        public String disableBackgroundColor;
        public String enableTextColor;
        public String disableTextColor;

        /**
         * Each argument is used only while its field is still null. A second call therefore never
         * overwrites the first value, and a null argument leaves its field null.
         */
        public void applyDefault(String enableBgColor, String disableBgColor,
                          String enableTextColor, String disableTextColor) {
            if (this.enableBackgroundColor == null) {
                this.enableBackgroundColor = enableBgColor;
            }
            if (this.disableBackgroundColor == null) {
                this.disableBackgroundColor = disableBgColor;
            }
            if (this.enableTextColor == null) {
                this.enableTextColor = enableTextColor;
            }
            if (this.disableTextColor == null) {
                this.disableTextColor = disableTextColor;
            }
        }
    }
}
