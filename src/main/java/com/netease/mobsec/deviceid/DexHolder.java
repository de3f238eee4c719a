package com.netease.mobsec.deviceid;

import android.content.Context;

// Holds the state of the engine's hidden dex. This build ships no hidden dex: there are no bytes
// to load, so nothing is loaded.
public class DexHolder {
    public static volatile boolean loaded = false;
    public static volatile boolean loading = false;

    public static byte[] loadDexBytes() {
        return null;
    }

    public static boolean loadWithContext(Context context, byte[] bytes) {
        return false;
    }

    // The hidden strings stay hidden: the input is returned as it is.
    public static String decode(char[] chars, String key) {
        return new String(chars);
    }
}
