/*
 * Key-value stores backed by SharedPreferences, one per name, held in a static cache so each name
 * maps to one instance and one pending editor. Reads go straight to the preferences file. Writes
 * and clears gather in an editor made on first use, until commit applies them in the background
 * and drops the editor, so a read made before commit does not see pending changes.
 */
package com.alritra.gamesdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritra.gamesdk.api.SDKWrapper;

import java.util.HashMap;

/**
 * Named key-value stores kept in the app's preferences ("alritra_kv_&lt;name&gt;"). getInstance() is
 * the default store; get(name) gives the store of that name.
 */
public class LocalKVReader implements Reader {
    /**
     * Filled only by getStore, under the class lock, so two threads asking for the same name get
     * the same store.
     */
    private static final HashMap<String, LocalKVReader> STORES = new HashMap<>();
    private final String name;
    private SharedPreferences.Editor editor;

    protected LocalKVReader(String name) {
        this.name = name;
    }

    public static LocalKVReader getInstance() {
        return (LocalKVReader) getStore("default");
    }

    public Reader get(String name) {
        return getStore(name);
    }

    private static synchronized Reader getStore(String name) {
        LocalKVReader store = STORES.get(name);
        if (store == null) {
            store = new LocalKVReader(name);
            STORES.put(name, store);
        }
        return store;
    }

    /**
     * The context is fetched on every call, so SDKWrapper must hold a context before the first
     * read or write.
     */
    protected SharedPreferences prefs() {
        Context context = SDKWrapper.getInstance().getContext();
        return context.getSharedPreferences("alritra_kv_" + name, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized String read(String key) {
        return prefs().getString(key, null);
    }

    @Override
    public synchronized Reader write(String key, String value) {
        editor().putString(key, value);
        return this;
    }

    @Override
    public synchronized Reader clear(String key) {
        editor().remove(key);
        return this;
    }

    @Override
    public synchronized void commit() {
        // Calling commit with nothing pending does nothing; apply writes to disk in the background
        // without reporting failure.
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    /**
     * Called only from synchronized methods, so each store has at most one open editor at a time.
     */
    private SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs().edit();
        }
        return editor;
    }
}
