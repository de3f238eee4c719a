package com.alritra.component.oaid;

import android.content.Context;

/**
 * Holds the IOaidGetter a plug-in registered. With none registered, lookups answer as a device
 * without OAID.
 */
public class OaidGetterManager {

    private static final OaidGetterManager sInstance = new OaidGetterManager();

    private volatile IOaidGetter mOaidGetter;

    private OaidGetterManager() {
    }

    public static OaidGetterManager getInstance() {
        return sInstance;
    }

    public void setOaidGetter(IOaidGetter oaidGetter) {
        mOaidGetter = oaidGetter;
    }

    /**
     * Whether a getter may ask the user for the OAID permission when the id is limited; nothing
     * turns it off.
     */
    public boolean isEnableRequestOaidPermission() {
        return true;
    }

    public void getOaid(Context context, Oaid.AppIdsUpdater callback) {
        IOaidGetter getter = mOaidGetter;
        if (getter == null) {
            callback.onIdsAvalid(false, "", "", "", "no oaid getter");
            return;
        }
        getter.getOaid(context, callback);
    }
}
