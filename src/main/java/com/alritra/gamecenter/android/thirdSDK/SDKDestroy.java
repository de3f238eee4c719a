/*
 * Plug-ins told when the game exits, with the logins given.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

public interface SDKDestroy {
    void exit(LoginEventData.Login... logins);
}
