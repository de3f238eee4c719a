package com.calrivik.log.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the tracker kept in this app's preferences, stored as text: T is String.
 */
public class SPUtils<T> {

    private static final String SP_NAME = "calrivik_log";

    private final SharedPreferences sp;

    public SPUtils(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, T value) {
        sp.edit().putString(key, String.valueOf(value)).apply();
    }

    @SuppressWarnings("unchecked")
    public T get(String key, T defaultValue) {
        return sp.contains(key) ? (T) sp.getString(key, null) : defaultValue;
    }
}
