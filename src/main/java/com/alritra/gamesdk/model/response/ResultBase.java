/*
 * Parses a server response shaped as {cmd, result:{code, info, ...}, error:{code, info}} into
 * code, info, cmd and the raw JSON text, and leaves the rest of the result object to a subclass
 * through parseResult. The text overload parses the string and hands the object to the JSONObject
 * overload. Both return this object cast to T, so a subclass that names itself as T can chain the
 * call. Problems are reported through the fields instead of being thrown: code -2 means missing
 * input and -1 means bad JSON.
 */
package com.alritra.gamesdk.model.response;

import android.text.TextUtils;

import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultBase<T> {
    private String info = null;
    private String json = null;
    private String cmd = null;
    /**
     * Stays 0 when the response carries no code; optInt also yields 0 for an absent field.
     */
    private int code = 0;

    /**
     * @param json1 Result：{<br/>
     *             	code :0,<br/>
     *             	info :""<br>
     *             	}
     */
    @SuppressWarnings("unchecked")
    public T parse(JSONObject json1) {
        if (json1 == null) {
            SDKLog.e("json is null");
            code = -2;
            info = "json is null";
            return (T) this;
        }
        json = json1.toString();
        JSONObject error = null;
        JSONObject result = null;
        try {
            error = json1.optJSONObject("error");
            result = json1.optJSONObject("result");
            cmd = json1.optString("cmd");

            if (result != null){
                code = result.optInt("code");
                info = result.optString("info");
                // Runs before the error block, so a subclass sees the result even when an error
                // object later overrides code and info.
                parseResult(result);
            }

            // Checked last: when both objects are present, the error's code and info win.
            if (error != null)
            {
                code = error.optInt("code");
                info = error.optString("info");
            }
        } catch (Exception e) {
            // Also catches exceptions thrown by a subclass's parseResult, which then become code
            // -1.
            SDKLog.e(e.getLocalizedMessage(), e);
            code = -1;
            info = "网络请求JSON数据异常,JSON=" + json1 + "\n"
                    + e.getLocalizedMessage();
        }
        return (T) this;
    }

    /**
     * @param str Result：{<br/>
     *            	code :0,<br/>
     *            	info :""<br>
     *            	}
     */
    @SuppressWarnings("unchecked")
    public T parse(String str) {
        if (TextUtils.isEmpty(str)) {
            SDKLog.e("json is null");
            code = -2;
            info = "json is null";
            return (T) this;
        }
        json = str;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            SDKLog.e(e.getLocalizedMessage(), e);
            code = -1;
            info = "网络请求JSON数据异常,JSON=" + str + "\n"
                    + e.getLocalizedMessage();
            return (T) this;
        }

        // Only reached when the text parsed, so jsonObject is not null here.
        return parse(jsonObject);
    }

    public int getCode() {
        return code;
    }

    public String getJson() {
        return json;
    }

    public String getInfo() {
        return info;
    }

    public String getCmd() {
        return cmd;
    }


    protected abstract void parseResult(JSONObject json);


}
