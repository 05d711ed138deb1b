/*
 * Parses an OK response's "result" array into AdUnitContent products. A non-OK status leaves
 * products null. A missing or non-array "result" is rethrown unchecked. parseProducts is static,
 * so it can run on any JSON object that has this shape.
 */
package app.network.response;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.ArrayList;
import java.util.List;

import ad.AdUnitContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListResponse extends BaseResponse {
    public final List<AdUnitContent> products;

    public ProductListResponse(String jsonString) {
        super(jsonString);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            products = null;
            return;
        }

        products = parseProducts(json);
    }

    public static List<AdUnitContent> parseProducts(@NonNull JSONObject json) {
        try {
            JSONArray resultList = json.getJSONArray("result");
            // The list is presized to the array length, but it may end up shorter because failing
            // entries are dropped.
            List<AdUnitContent> products = new ArrayList<>(resultList.length());
            for (int idx = 0; idx < resultList.length(); ++idx) {
                try {
                    products.add(new AdUnitContent(resultList.getJSONObject(idx)));
                } catch (Exception ignored) {
                }
            }

            return products;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public List<AdUnitContent> getProducts() {
        return products;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
