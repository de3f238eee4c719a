package com.calrivik.log.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Utils {

    private Utils() {
    }

    /**
     * Copies every key of source into dest, replacing what dest holds under the same key.
     */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dest.put(key, source.get(key));
        }
    }
}
