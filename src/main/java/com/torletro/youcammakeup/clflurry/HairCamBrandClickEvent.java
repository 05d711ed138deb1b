/*
 * Reports a HairCam brand icon click with ver 2 and a sku_guid, which falls back to a fixed label
 * when null.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * Event : sku_guid, ver
 */
public class HairCamBrandClickEvent extends FlurryBaseEvent {

    public HairCamBrandClickEvent(final String skuGuid) {
        super("YMK_Click_HairCam_Brand_Icon");
        Map<String, String> params = new HashMap<>();
        params.put("sku_guid", skuGuid == null ? "Perfect Style" : skuGuid);
        params.put("ver", "2");
        finalizeParams(params);
    }
}
