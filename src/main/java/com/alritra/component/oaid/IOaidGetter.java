package com.alritra.component.oaid;

import android.content.Context;

/**
 * Looks up the OAID; a plug-in registers one with OaidGetterManager.setOaidGetter.
 */
public interface IOaidGetter {

    void getOaid(Context context, Oaid.AppIdsUpdater callback);
}
