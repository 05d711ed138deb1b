/*
 * Reports a LiveCam brand icon click with ver 5, the feature's name and a sku_guid, which falls
 * back to a fixed label when null. The feature must be non-null because getName is called on it.
 */
package com.torletro.youcammakeup.clflurry;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

/**
 * Event : sku_guid, FeatureName, ver
 */
public class LiveCamBrandClickEvent extends FlurryBaseEvent {

    public LiveCamBrandClickEvent(final String skuGuid, final YMKFeatures.EventFeature feature) {
        super("YMK_Click_LiveCam_Brand_Icon");
        Map<String, String> params = new HashMap<>();
        params.put("sku_guid", skuGuid == null ? "Perfect Style" : skuGuid);
        params.put("FeatureName", feature.getName());
        params.put("ver", "5");
        finalizeParams(params);
    }
}
