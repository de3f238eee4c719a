/*
 * Collects string pairs through chained append calls into one insertion-ordered map, which
 * toJSONObject copies into a new JSONObject after dropping any null key; remove and clear edit the
 * same map.
 */
package com.calrivik.log.builder;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParamsBuilder {

    /**
     * Appending an existing key replaces its value but keeps its first position; a null key and
     * null values are accepted here.
     */
    private final LinkedHashMap<String, String> innerPropertyMap = new LinkedHashMap<>();

    private ParamsBuilder() {
    }

    public static ParamsBuilder newInstance() {
        return new ParamsBuilder();
    }

    public ParamsBuilder append(String key, String value) {
        try {
            // Skips a pair only when key and value are both null or empty, so (null, "x") is still
            // stored.
            if (TextUtils.isEmpty(key) && TextUtils.isEmpty(value)) {
                return this;
            }
            innerPropertyMap.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public ParamsBuilder append(Map<String, String> params) {
        if (null == params || params.isEmpty()) return this;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                innerPropertyMap.put(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public JSONObject toJSONObject() {
        // This removal changes the builder itself, so size() can drop by one.
        innerPropertyMap.remove(null);
        if (innerPropertyMap.isEmpty()) return new JSONObject();

        final JSONObject jsonObject = new JSONObject();
        for (String key : innerPropertyMap.keySet()) {
            try {
                jsonObject.put(key, innerPropertyMap.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    public int size() {
        return innerPropertyMap.size();
    }

    public Object remove(String key) {
        return innerPropertyMap.remove(key);
    }

    public void clear() {
        innerPropertyMap.clear();
    }
}
