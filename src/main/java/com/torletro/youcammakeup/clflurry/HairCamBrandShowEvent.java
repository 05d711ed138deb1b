/*
 * Records a hair-camera brand icon impression with the SKU guid, or "Perfect Style" when it is
 * null, plus a "ver" entry.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class HairCamBrandShowEvent extends FlurryBaseEvent {
    public HairCamBrandShowEvent(String skuGuid) {
        super("YMK_Impression_HairCam_Brand_Icon");

        Map<String, String> params = new HashMap<>();

        if (skuGuid == null) {
            skuGuid = "Perfect Style";
        }
        params.put("sku_guid", skuGuid);
        params.put("ver", "2");
        finalizeParams(params);
    }
}
