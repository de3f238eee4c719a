package com.alritra.gamesdk.api;

/**
 * An Sns callback that knows whether the SDK already showed a toast for the error.
 */
public abstract class SampleSns implements SDKCallBack.Sns {
    private boolean showedToast;

    public void setShowedToast(boolean showedToast) {
        this.showedToast = showedToast;
    }

    public boolean hasShowedToast() {
        return showedToast;
    }
}
