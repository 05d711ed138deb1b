/*
 * Turns an OK response's "resultList" into a map from guid to shopping link. A non-OK status
 * leaves shoppingLinks null. parseShoppingLinks never throws JSONException; it returns whatever it
 * built before a failure.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingLinksResponse extends BaseResponse {
    public Map<String, String> shoppingLinks;

    public ShoppingLinksResponse(String jsonString) {
        super(jsonString);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }

        shoppingLinks = parseShoppingLinks(json);
    }

    public static Map<String, String> parseShoppingLinks(JSONObject json) {
        Map<String, String> links = new HashMap<>();
        try {
            // A missing resultList, or a JSON error partway through, is printed and the partial
            // map is returned. Entries before the failing index are kept.
            JSONArray resultList = json.getJSONArray("resultList");
            for (int idx = 0; idx < resultList.length(); ++idx) {
                // Missing keys map to "", and a repeated guid overwrites the earlier link.
                links.put(((JSONObject) resultList.get(idx)).optString("guid"),
                        ((JSONObject) resultList.get(idx)).optString("shoppingLink"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return links;
    }

    public Map<String, String> getShoppingLinks() {
        return shoppingLinks;
    }
}
