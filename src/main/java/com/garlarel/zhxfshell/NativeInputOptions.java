/*
 * Parses a JSON string into checked, defaulted settings for one input session, and turns every
 * JSON or type problem into an IllegalArgumentException. The constructor reads each key through
 * small typed readers. A missing key falls back to a default, but a present value of the wrong
 * type is rejected. The string limiter is also used by the session state to clip entered values to
 * maxLength.
 */
package com.garlarel.zhxfshell;

import org.json.JSONException;
import org.json.JSONObject;

/** Normalized, validated options for one native input session. */
final class NativeInputOptions {
    final String sessionId;
    final int maxLength;
    final String defaultValue;
    final boolean multiple;
    final boolean confirmHold;
    final String confirmType;
    final String inputType;

    private NativeInputOptions(JSONObject object) throws JSONException {
        sessionId = requiredString(object, "sessionId");
        // Only the trimmed form is tested for emptiness, so surrounding spaces remain part of the
        // stored id.
        if (sessionId.trim().isEmpty() || sessionId.length() > 256) {
            throw new IllegalArgumentException("Invalid input sessionId");
        }
        maxLength = integer(object, "maxLength", 65535);
        // A value of -1 passes and, through limit, means no length cap, while 0 clips every value
        // to empty.
        if (maxLength < -1) throw new IllegalArgumentException("Invalid input maxLength");
        // The default value is clipped at parse time, so a session never starts longer than its
        // limit.
        defaultValue = limit(optionalString(object, "defaultValue", ""), maxLength);
        multiple = bool(object, "multiple", false);
        confirmHold = bool(object, "confirmHold", false);
        confirmType = oneOf(optionalString(object, "confirmType", "done"),
                "done", "next", "search", "go", "send");
        inputType = oneOf(optionalString(object, "inputType", "text"),
                "text", "email", "number", "decimal", "phone", "url", "password");
    }

    static NativeInputOptions parse(String optionsJson) {
        try {
            if (optionsJson == null) throw new IllegalArgumentException("Missing input options");
            return new NativeInputOptions(new JSONObject(optionsJson));
        } catch (JSONException error) {
            throw new IllegalArgumentException("Invalid input options", error);
        }
    }

    static String requiredString(JSONObject object, String key) throws JSONException {
        // A missing key makes get throw JSONException, which parse wraps; a JSON null is not a
        // String and is rejected too.
        Object value = object.get(key);
        if (!(value instanceof String)) throw new IllegalArgumentException("Invalid " + key);
        return (String) value;
    }

    private static String optionalString(JSONObject object, String key, String fallback)
            throws JSONException {
        return object.has(key) ? requiredString(object, key) : fallback;
    }

    private static boolean bool(JSONObject object, String key, boolean fallback)
            throws JSONException {
        if (!object.has(key)) return fallback;
        Object value = object.get(key);
        if (!(value instanceof Boolean)) throw new IllegalArgumentException("Invalid " + key);
        return (Boolean) value;
    }

    private static int integer(JSONObject object, String key, int fallback) throws JSONException {
        if (!object.has(key)) return fallback;
        Object value = object.get(key);
        if (!(value instanceof Number)) throw new IllegalArgumentException("Invalid " + key);
        // Whole numbers of any JSON numeric type are accepted, so 3.0 becomes 3, while 3.5 fails
        // the rint test and 3e10 fails the range test.
        double number = ((Number) value).doubleValue();
        if (!Double.isFinite(number) || number != Math.rint(number) ||
                number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid " + key);
        }
        return (int) number;
    }

    private static String oneOf(String value, String... allowed) {
        // The match is exact and case-sensitive, so "Done" is rejected.
        for (String candidate : allowed) if (candidate.equals(value)) return value;
        throw new IllegalArgumentException("Unsupported input option");
    }

    static String limit(String value, int maxLength) {
        // Any negative limit returns the value untouched.
        if (maxLength < 0 || value.length() <= maxLength) return value;
        int end = maxLength;
        // This backs off one char rather than cut a surrogate pair in half; for example, limit 3
        // on "ab" followed by a two-char emoji puts end between the pair, so end drops to 2 and
        // "ab" is returned.
        if (end > 0 && Character.isHighSurrogate(value.charAt(end - 1)) &&
                Character.isLowSurrogate(value.charAt(end))) {
            end--;
        }
        return value.substring(0, end);
    }
}
