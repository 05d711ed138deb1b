/*
 * Parses one JSON string into a look/SKU record. Every field is read with an optX call, so a
 * missing key gives a default rather than an error: 0 for class_id, NaN for conf, and "" for the
 * string fields. Only malformed JSON fails, rethrown unchecked from the constructor.
 */
package app.network.response;

import org.json.JSONException;
import org.json.JSONObject;

public class LookSkuInfo {
    public final int classId;
    public final double confidence;
    public final String lookGuid, patternId;
    public final String skuType, skuGuid, skuItemGuid;
    public final JSONObject json;

    public LookSkuInfo(String jsonString) {
        try {
            json = new JSONObject(jsonString);

            classId = json.optInt("class_id");
            confidence = json.optDouble("conf");
            lookGuid = json.optString("look_guid");
            patternId = parsePatternId(json);
            skuType = json.optString("sku_type");
            skuGuid = json.optString("sku_guid");
            skuItemGuid = json.optString("sku_item_guid");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public static String parsePatternId(JSONObject json) {
        String patternId = json.optString("pattern_id");
        // A pattern_id holding the literal text "null", in any case, becomes "", the same value a
        // missing key yields.
        return "null".equalsIgnoreCase(patternId) ? "" : patternId;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
