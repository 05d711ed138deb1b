// Stand-in for the Flutter engine's JSONUtil (its JSON wrapping helper) that the app's JSON codecs call: not served by a registry.
package io.flutter.plugin.common;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtil {
    private JSONUtil() {
    }

    /** Turns a value into one JSONObject/JSONArray accept: null becomes JSONObject.NULL, other types null. */
    public static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject || o.equals(JSONObject.NULL)) {
            return o;
        }
        // Only JSONException is caught, unlike Flutter's JSONUtil, which catches any Exception, so
        // a Map with a non-String key throws ClassCastException to the caller here instead of
        // giving null.
        try {
            if (o instanceof Collection) {
                JSONArray result = new JSONArray();
                for (Object e : (Collection<?>) o) {
                    result.put(wrap(e));
                }
                return result;
            } else if (o.getClass().isArray()) {
                JSONArray result = new JSONArray();
                int length = Array.getLength(o);
                for (int i = 0; i < length; i++) {
                    result.put(wrap(Array.get(o, i)));
                }
                return result;
            }
            if (o instanceof Map) {
                JSONObject result = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    result.put((String) entry.getKey(), wrap(entry.getValue()));
                }
                return result;
            }
            if (o instanceof Boolean || o instanceof Byte || o instanceof Character || o instanceof Double
                    || o instanceof Float || o instanceof Integer || o instanceof Long || o instanceof Short
                    || o instanceof String) {
                return o;
            }
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (JSONException ignored) {
        }
        return null;
    }
}
