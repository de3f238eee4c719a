/*
 * Builder sets the three parts, each an empty object unless it is replaced, and genarateSendJson
 * joins them into one object.
 */
package com.calrivik.log.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three parts of one event. The send form is the base fields with the lib part under "lib" and
 * the properties under "properties"; it is made anew from the parts on each call.
 */
public class GAJsonFromatManager {

    private final JSONObject baseFieldJson;
    private final JSONObject libJson;
    private final JSONObject propertiesJson;

    private GAJsonFromatManager(Builder builder) {
        baseFieldJson = builder.baseFieldJson;
        libJson = builder.libJson;
        propertiesJson = builder.propertiesJson;
    }

    /**
     * These getters return the live parts, so changes to them show in later send forms.
     */
    public JSONObject getGaBaseFieldModle() {
        return baseFieldJson;
    }

    public JSONObject getGaPropertiesModel() {
        return propertiesJson;
    }

    public JSONObject genarateSendJson() {
        try {
            // The base fields are copied through their text, so adding lib and properties never
            // changes baseFieldJson, while lib and properties are put in as they are. Base
            // {"event":"e"} gives {"event":"e","lib":{...},"properties":{...}}, and a base key
            // named "lib" or "properties" is replaced.
            JSONObject send = new JSONObject(baseFieldJson.toString());
            send.put("lib", libJson);
            send.put("properties", propertiesJson);
            return send;
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error gives an empty object instead of an exception.
            return new JSONObject();
        }
    }

    public static class Builder {
        private JSONObject baseFieldJson = new JSONObject();
        private JSONObject libJson = new JSONObject();
        private JSONObject propertiesJson = new JSONObject();

        public Builder withBaseFieldJson(JSONObject baseFieldJson) {
            this.baseFieldJson = baseFieldJson;
            return this;
        }

        public Builder withLibJson(JSONObject libJson) {
            this.libJson = libJson;
            return this;
        }

        public Builder withPropertiesJson(JSONObject propertiesJson) {
            this.propertiesJson = propertiesJson;
            return this;
        }

        public GAJsonFromatManager build() {
            return new GAJsonFromatManager(this);
        }
    }
}
