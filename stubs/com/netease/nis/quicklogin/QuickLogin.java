/*
 * Stand-in for the YiDun QuickLogin SDK (io.github.yidun:quicklogin, carrier one-pass sign-in),
 * which is not served. There is no carrier here: like a phone without a SIM, pre-fetching the
 * number fails, so the login goes on to the phone-code page. A test's own call, insertSim(phone),
 * puts a SIM in: the pre-fetch then answers a masked number and a carrier token, and onePass shows
 * its page (plain views, no activity: the number, the login button "yd_btn_oauth", the privacy
 * text "yd_tv_privacy" and the app's custom views), which is taken as tapped at once: without
 * consent it asks the app's LoginListener, with consent it answers the token and an access code.
 */
package com.netease.nis.quicklogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.listener.MaskNumberListener;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

/**
 * A single shared instance keeps the pre-fetched carrier token and masked number until onePass
 * uses them; a tap with consent clears the token, so each pre-fetch serves one login. onePass
 * posts to the main looper, builds the page from the UnifyUiConfig values and clicks the login
 * button itself, so the token or the disagreement callback arrives without any user input. The
 * businessId given to init is ignored.
 */
public class QuickLogin {
    private static final QuickLogin INS = new QuickLogin();
    private static String simPhone;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private UnifyUiConfig uiConfig;
    private boolean privacyState;
    private String scripToken;
    private String scripMask;
    private ViewGroup page;

    public static QuickLogin getInstance() {
        return INS;
    }

    /** Test hook: the phone number of the SIM in this device; null takes the SIM out. */
    public static synchronized void insertSim(String phone) {
        simPhone = phone;
    }

    private static synchronized String sim() {
        return simPhone;
    }

    public void init(Context context, String businessId) {
        this.context = context;
    }

    public String getSDKVersion() {
        return "3.5.3";
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        uiConfig = config;
        Object state = config.get("privacyState");
        if (state instanceof Boolean) {
            privacyState = (Boolean) state;
        }
    }

    public void setPrivacyState(boolean checked) {
        privacyState = checked;
    }

    public void clearScripCache(Context context) {
        scripToken = null;
        scripMask = null;
    }

    /** Answers at once: the SIM (or its absence) is known without asking the carrier. */
    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        String phone = sim();
        if (phone == null) {
            listener.onGetMobileNumberError("", "no SIM card, the carrier can't be asked for the number");
            return;
        }
        scripToken = UUID.randomUUID().toString().replace("-", "");
        // An eleven-digit number such as 13812345678 becomes 138****5678; a number that doesn't
        // fit the pattern is shown unmasked.
        scripMask = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        listener.onGetMobileNumberSuccess(scripToken, scripMask);
    }

    public void onePass(final QuickLoginTokenListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (scripToken == null) {
                    listener.onGetTokenError("", "no pre-fetched number");
                    return;
                }
                showPage(listener);
            }
        });
    }

    public void quitActivity() {
        if (page != null) {
            page.removeAllViews();
            page = null;
        }
    }

    private void showPage(final QuickLoginTokenListener listener) {
        final Context ctx = uiConfig != null && uiConfig.getContext() != null ? uiConfig.getContext() : context;
        page = new LinearLayout(ctx);
        LinearLayout numberRow = new LinearLayout(ctx);
        TextView number = new TextView(ctx);
        number.setText(scripMask);
        numberRow.addView(number);
        page.addView(numberRow);
        final Button login = new Button(ctx);
        login.setId(ctx.getResources().getIdentifier("yd_btn_oauth", "id", ctx.getPackageName()));
        login.setText(uiConfig == null ? "" : String.valueOf(uiConfig.get("loginBtnText")));
        page.addView(login);
        final TextView privacy = new TextView(ctx);
        privacy.setId(ctx.getResources().getIdentifier("yd_tv_privacy", "id", ctx.getPackageName()));
        privacy.setText(privacyText());
        page.addView(privacy);
        if (uiConfig != null) {
            for (final UnifyUiConfig.CustomView custom : uiConfig.getCustomViews()) {
                if (custom.view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) custom.view.getParent()).removeView(custom.view);
                }
                page.addView(custom.view);
                custom.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        custom.listener.onClick(ctx, ctx instanceof Activity ? (Activity) ctx : null, v);
                    }
                });
            }
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapLogin(listener, login, privacy);
            }
        });
        Object maskListener = uiConfig == null ? null : uiConfig.get("maskNumberListener");
        if (maskListener instanceof MaskNumberListener) {
            ((MaskNumberListener) maskListener).onGetMaskNumber(number, scripMask);
        }
        login.performClick();
    }

    private void tapLogin(QuickLoginTokenListener listener, Button login, TextView privacy) {
        Object clicks = uiConfig == null ? null : uiConfig.get("clickEventListener");
        if (clicks instanceof ClickEventListener) {
            ((ClickEventListener) clicks).onClick(4, privacyState ? 1 : 0);
        }
        if (!privacyState) {
            Object loginListener = uiConfig == null ? null : uiConfig.get("loginListener");
            if (loginListener instanceof LoginListener) {
                ((LoginListener) loginListener).onDisagreePrivacy(privacy, login);
            }
            return;
        }
        String token = scripToken;
        scripToken = null;
        if (token == null) {
            listener.onGetTokenError("", "no pre-fetched number");
            return;
        }
        listener.onGetTokenSuccess(token, UUID.randomUUID().toString().replace("-", ""));
    }

    private String privacyText() {
        if (uiConfig == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        String connect = uiConfig.get("protocolConnect") == null ? "" : (String) uiConfig.get("protocolConnect");
        text.append(uiConfig.get("privacyTextStart") == null ? "" : uiConfig.get("privacyTextStart"));
        for (String name : new String[]{"protocolText", "protocol2Text", "protocol3Text"}) {
            if (uiConfig.get(name) != null) {
                if (!name.equals("protocolText")) text.append(connect);
                text.append(uiConfig.get(name));
            }
        }
        text.append(uiConfig.get("privacyTextEnd") == null ? "" : uiConfig.get("privacyTextEnd"));
        return text.toString();
    }
}
