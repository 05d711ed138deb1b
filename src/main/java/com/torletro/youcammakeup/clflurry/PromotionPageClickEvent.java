/*
 * Reports a promotion page button click with six source, sku, item, page and button entries, each
 * stored as given.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class PromotionPageClickEvent extends FlurryBaseEvent {
    public PromotionPageClickEvent(final String sourceType, final String sourceId, final String skuGuid, final String itemGuid, final String pageId, final String buttonName) {
        super("YMK_Clicks_PromotionPage");
        Map<String, String> params = new HashMap<>();
        params.put("source_type", sourceType);
        params.put("source_id", sourceId);
        params.put("sku_guid", skuGuid);
        params.put("item_guid", itemGuid);
        params.put("page_id", pageId);
        params.put("button_name", buttonName);
        // Runs before finalizeParams, so any entries putNetworkLegacy adds to the map go out with
        // the event.
        putNetworkLegacy(params);
        finalizeParams(params);
    }
}
