/*
 * Builds the brand-list click event from three maps and a feature. VendorCustomerFormatter joins
 * the vendor counts and names, and formatSkuIds joins the SKU counts. Each joined string is added
 * only when it is non-empty, and FeatureName is always present.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

/**
 * Clicks on the feature room's brand list for one feature: the SKU ids and vendors counted since the last report.
 */
public class FeatureRoomVendorClickEvent extends FlurryBaseEvent {
    /**
     * All four arguments must be non-null: skuIdCounts is iterated directly and getName() is
     * called on eventFeature, so a null there throws NullPointerException.
     */
    public FeatureRoomVendorClickEvent(@NonNull Map<Long, Integer> skuIdCounts,
                                     @NonNull Map<String, Integer> vendorCounts,
                                     @NonNull Map<String, String> vendorValues,
                                     @NonNull YMKFeatures.EventFeature eventFeature) {
        super("YMK_Click_FeatureRoom_Brand_List");
        Map<String, String> params = new HashMap<>();
        final String vendorCustomer = VendorCustomerFormatter.format(vendorCounts, vendorValues);
        if (!vendorCustomer.isEmpty()) {
            params.put("vendor_customer", vendorCustomer);
        }
        final String skuIds = formatSkuIds(skuIdCounts);
        if (!skuIds.isEmpty()) {
            params.put("sku_id", skuIds);
        }
        params.put("FeatureName", eventFeature.getName());
        finalizeParams(params);
    }

    /** "skuId:count" for each SKU, separated by ", ". */
    static String formatSkuIds(Map<Long, Integer> skuIdCounts) {
        StringBuilder result = new StringBuilder();
        // Entries follow the map's own iteration order. For a map {101=2, 205=1} iterated in that
        // order, the result is "101:2, 205:1". An empty map gives "", and the constructor then
        // leaves sku_id out.
        for (Map.Entry<Long, Integer> entry : skuIdCounts.entrySet()) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return result.toString();
    }
}
