/*
 * Lazily created singleton that keeps a Context and a string map. init stores the context and
 * resets the map to empty, and getAntiMap creates or clears the map when it is null or empty
 * before returning it.
 */
package com.alritra.gamesdk.util;

import android.content.Context;

import java.util.HashMap;

public class AntiEmulatorUtil {
    private Context context = null;
    private HashMap<String, String> antiMap = null;
    private static AntiEmulatorUtil instance = null;

    private AntiEmulatorUtil() {

    }

    public static AntiEmulatorUtil getInstance() {
        if (instance == null) {
            instance = new AntiEmulatorUtil();
        }
        return instance;
    }

    public void init(final Context context) {
        this.context = context;
        // 创建集合
        createMap();
    }

    // 获取集合，为空时重新创建
    public HashMap<String, String> getAntiMap() {
        // A map with entries is returned untouched; an empty one is only cleared again.
        if (antiMap == null || antiMap.size() <= 0) {
            createMap();
        }
        return antiMap;
    }

    /**
     * 创建集合，已存在时清空
     */
    private void createMap() {
        if (antiMap == null) {
            antiMap = new HashMap<String, String>();
        } else {
            antiMap.clear();
        }
    }
}
