/*
 * Reports an ad page view opened from a room, storing the SKU and item GUIDs under keys prefixed
 * by a caller-given reference key.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class RoomAdPageViewEvent extends FlurryBaseEvent {

    public RoomAdPageViewEvent(String adRefKey, String skuGuild, String itemGuid) {
        super("YMK_PageView_AD_From_Room");
        final Map<String, String> params = new HashMap<>();
        // With a null or empty prefix nothing is added; prefix "banner" gives "banner_sku_guild"
        // and "banner_item_guid".
        if (adRefKey != null && !adRefKey.isEmpty()) {
            params.put(adRefKey+"_sku_guild", skuGuild);
            params.put(adRefKey+"_item_guid", itemGuid);
        }
        finalizeParams(params);
    }

}
