/*
 * Holds one analytics event and converts it to and from the JSON object a store row keeps.
 * fromJson reads back what toJson wrote. A null segmentation or tz is left out of the JSON and
 * comes back as null.
 */
package minerix;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An analytics event as the Minerix store keeps it, one JSON object per row.
 */
public final class Event {
    public final String key;
    public final Map<String, String> segmentation;
    /**
     * How many times the event happened; fromJson reads 0 when the key is absent.
     */
    public final int count;
    public final double sum;
    /** Seconds since the epoch. */
    public final int timestamp;
    /** The time zone's offset, like "+0800" (see TimeInfo.formatOffset). */
    public final String tz;

    public Event(String key, Map<String, String> segmentation, int count, double sum, int timestamp, String tz) {
        this.key = key;
        this.segmentation = segmentation;
        this.count = count;
        this.sum = sum;
        this.timestamp = timestamp;
        this.tz = tz;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // JSONObject.put refuses a NaN or infinite number, so a sum of Double.NaN ends up here and
        // is rethrown unchecked.
        try {
            json.put("key", key);
            // Without segmentation the key is left out, and fromJson then rebuilds null rather
            // than an empty map.
            if (segmentation != null) {
                json.put("segmentation", new JSONObject(segmentation));
            }
            json.put("count", count);
            json.put("sum", sum);
            json.put("timestamp", timestamp);
            // Putting a null tz removes the key instead of writing a value.
            json.put("tz", tz);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Returns the event that toJson wrote, or null when the object has no key. */
    public static Event fromJson(JSONObject json) {
        // An absent or empty key makes the row unusable, so no event is built from it.
        String key = json.optString("key", "");
        if (key.isEmpty()) {
            return null;
        }
        Map<String, String> segmentation = null;
        JSONObject seg = json.optJSONObject("segmentation");
        if (seg != null) {
            segmentation = new HashMap<>();
            for (Iterator<String> it = seg.keys(); it.hasNext(); ) {
                String name = it.next();
                // Each segmentation value is read as text, so a stored number 3 comes back as "3".
                segmentation.put(name, seg.optString(name));
            }
        }
        return new Event(key, segmentation, json.optInt("count"), json.optDouble("sum", 0),
                json.optInt("timestamp"), json.optString("tz", null));
    }
}
