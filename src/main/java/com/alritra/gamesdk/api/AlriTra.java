package com.alritra.gamesdk.api;

import android.app.Activity;

public class AlriTra {

    /**
     * The game activity the SDK works on.
     */
    public static Activity getAct() {
        return SDKWrapper.getInstance().getAct();
    }
}
