package com.alritra.gamesdk.login.model;

import android.os.Bundle;

/**
 * An account of a login way (type) as the SDK server knows it: its sns id ("indentity") and the
 * way's extra data.
 */
public class SnsInfo {
    public String type;
    public String indentity;
    public Bundle extras = new Bundle();
}
