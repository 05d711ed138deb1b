/*
 * Records a live-camera brand icon impression for a feature. For LipColor with a guid of "Perfect"
 * in any case, the lowercased guid goes under perfect_icon. Otherwise the guid, or "Perfect Style"
 * when null, goes under sku_guid.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class LiveCamBrandShowEvent extends FlurryBaseEvent {
    public LiveCamBrandShowEvent(String skuGuid, @NonNull YMKFeatures.EventFeature eventFeature) {
        super("YMK_Impression_LiveCam_Brand_Icon");

        Map<String, String> params = new HashMap<>();

        // Example: "perfect" with LipColor gives perfect_icon="perfect", while null with LipColor
        // gives sku_guid="Perfect Style", because equalsIgnoreCase(null) is false.
        if (!"Perfect".equalsIgnoreCase(skuGuid) || eventFeature != YMKFeatures.EventFeature.LipColor) {
            if (skuGuid == null) {
                skuGuid = "Perfect Style";
            }
            params.put("sku_guid", skuGuid);
        } else {
            params.put("perfect_icon", skuGuid.toLowerCase());
        }

        params.put("FeatureName", eventFeature.getName());
        params.put("ver", "6");
        finalizeParams(params);
    }
}
