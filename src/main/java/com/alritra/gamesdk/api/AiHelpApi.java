/*
 * Singleton that checks whether an "aihelp" plug-in is registered and opens its help center by
 * sending it a command. It also holds a click listener the game may set for the help icon, which
 * is only stored here for other code to read.
 */
package com.alritra.gamesdk.api;

import android.view.View;

import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.model.HelpShowParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The help center, served by the plug-in registered as "aihelp" in ExtendSDKs; the game may take
 * the help icon's click itself.
 */
public class AiHelpApi {
    private static final AiHelpApi INS = new AiHelpApi();
    /**
     * Null until the game sets one.
     */
    private View.OnClickListener onClickAihelpIconInSDK;

    public static AiHelpApi getInstance() {
        return INS;
    }

    public View.OnClickListener getOnClickAihelpIconInSDK() {
        return onClickAihelpIconInSDK;
    }

    public void setOnClickAihelpIconInSDK(View.OnClickListener listener) {
        onClickAihelpIconInSDK = listener;
    }

    public boolean isSupportAiHelper() {
        return ExtendSDKs.get().getSDK("aihelp") != null;
    }

    public void show(HelpShowParam param) {
        SDKExtend sdk = ExtendSDKs.get().getSDK("aihelp");
        // Without the plug-in, show quietly does nothing and gives the caller no signal.
        if (sdk == null) {
            return;
        }
        LoginEventData.Login login = new LoginEventData.Login();
        try {
            // The command travels as a JSON string in an otherwise empty Login event, e.g.
            // {"action":"show","entranceId":...,"welcomeMsg":...}.
            login.thirdExtendInfo = new JSONObject().put("action", "show")
                    .put("entranceId", param.getEntranceId()).put("welcomeMsg", param.getWelcomeMsg()).toString();
        } catch (JSONException e) {
            // Rethrown unchecked so show needs no throws clause.
            throw new IllegalStateException(e);
        }
        sdk.command(login);
    }
}
