/*
 * Reports a click on a feature room's brand icon with three parameters: the SKU GUID, the
 * feature's name and a fixed version "8".
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

/**
 * Click on a feature-room brand icon; a null GUID is reported as "Perfect Style".
 */
public class FeatureRoomBrandClickEvent extends FlurryBaseEvent {
    public FeatureRoomBrandClickEvent(String skuGuid, @NonNull YMKFeatures.EventFeature eventFeature) {
        super("YMK_Click_FeatureRoom_Brand_Icon");

        Map<String, String> params = new HashMap<>();
        // Only null is replaced, so sku_guid is always present; an empty string is sent as it is.
        if (skuGuid == null) {
            skuGuid = "Perfect Style";
        }
        params.put("sku_guid", skuGuid);
        params.put("FeatureName", eventFeature.getName());
        params.put("ver", "8");
        finalizeParams(params);
    }
}
