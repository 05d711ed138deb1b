package com.torletro.youcammakeup.utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads numbers out of server JSON whose values may come as JSON numbers or as numeric text.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The value as an int; 0 when the key is missing or its value is no whole number.
     */
    public static int parseInt(JSONObject json, String key) {
        return (int) parseLong(json, key);
    }

    /**
     * The value as a long; 0 when the key is missing or its value is no whole number.
     */
    public static long parseLong(JSONObject json, String key) {
        final Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The text as a JSON object; null when it is not one (an empty text included).
     */
    public static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

}
