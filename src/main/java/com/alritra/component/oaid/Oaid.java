package com.alritra.component.oaid;

/**
 * The answer of an OAID lookup.
 */
public final class Oaid {

    private Oaid() {
    }

    public interface AppIdsUpdater {
        /**
         * oaid, vaid and aaid are empty when isSupport is false; errMsg then says why.
         */
        void onIdsAvalid(boolean isSupport, String oaid, String vaid, String aaid, String errMsg);
    }
}
