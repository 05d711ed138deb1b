/*
 * Builds ShopItem objects from an itemList array in the JSON reply. The constructor fills
 * shopItems only when the status is OK. parseItemList is public and static and returns an empty
 * list for null input.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.unit.event.shop.ShopItem;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShopTheLookResponse extends BaseResponse {

    /**
     * Filled once in the constructor; getShopItems hands out this same mutable list.
     */
    public final List<ShopItem> shopItems = new LinkedList<>();

    public GetShopTheLookResponse(String strData) {
        super(strData);
        if (status != YMKNetworkAPI.ResponseStatus.OK)
            return;
        shopItems.addAll(parseItemList(json));
    }

    public List<ShopItem> getShopItems() {
        return shopItems;
    }

    public static List<ShopItem> parseItemList(JSONObject json) {
        List<ShopItem> result = new ArrayList<>();
        if (json == null)
            return result;
        try {
            // A missing itemList or a non-object entry throws here. The catch logs the error and
            // returns the items parsed so far.
            final JSONArray array = json.getJSONArray("itemList");
            for (int i = 0; i < array.length(); i++) {
                ShopItem item;
                final JSONObject itemJson = array.getJSONObject(i);
                // Every field is read with opt methods, so missing keys do not fail the parse.
                // They give "" for strings, false for inplace, and the type name of
                // PROMOTE_NATURAL for promotionPlace.
                item = new ShopItem.ShopItemBuilder(itemJson.optString("guid"))
                    .setActionImageURL(itemJson.optString("actionImageURL"))
                    .setThumbnailURL(itemJson.optString("thumbnailURL"))
                    .setActionLink(itemJson.optString("actionLink"))
                    .setPromotionPlace(itemJson.optString("promotionPlace", ShopItem.PromotionPlace.PROMOTE_NATURAL.getTypeName()))
                    .setInplace(itemJson.optBoolean("inplace", false))
                    .setNotInplaceActionImageURL(itemJson.optString("notInplaceActionImageURL"))
                    .setNotInplaceActionLink(itemJson.optString("notInplaceActionLink"))
                    .build();

                result.add(item);
            }

        } catch (JSONException e) {
            Log.errorWithThrowable("GetShopTheLookResponse", "parseItemList exception", e);
        }
        return result;
    }
}
