/*
 * Builds the live camera's brand-product click event. A Builder collects parameters in a
 * synchronized map that starts with FeatureName, and each setter adds a key or overwrites one.
 * send() creates the event, which copies that map over newBaseMap() while holding the map's lock
 * and then finalizes it. The vendor string comes from buildVendorCustomerString, which joins a
 * count map and a name map for each vendor.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Same as FeatureRoomSeriesEvent apart from the event name.
 */
public final class PatternAdapter extends FlurryBaseEvent {
    public PatternAdapter(PatternAdapter.Builder builder) {
        super("YMK_Click_LiveCam_Brand_Product", "1");
        final Map<String, String> params = newBaseMap();
        // Locks the same monitor the synchronized map uses, so putAll's iteration cannot run while
        // a setter on another thread is writing to the map.
        synchronized (builder.params) {
            params.putAll(PatternAdapter.Builder.getParams(builder));
        }
        finalizeParams(params);
    }

    public static final class Builder {
        public final Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());

        public Builder(@NonNull YMKFeatures.EventFeature feature) {
            String featureName = feature.getName();
            params.put("FeatureName", featureName);
            this.featureName = featureName;
        }

        public static Map getParams(PatternAdapter.Builder builder) {
            return builder.params;
        }

        public final String featureName;

        public PatternAdapter.Builder withTwoColors() {
            // Key and value are the same string, so a feature name "blush" gives key and value
            // "blush_twocolors". Calling it twice just rewrites that entry.
            params.put(featureName + "_twocolors", featureName + "_twocolors");
            return this;
        }

        /**
         * Reports the SKU set as a set, in place of one vendor's SKU.
         */
        public PatternAdapter.Builder useSkuSet() {
            params.put("sku_guid", "sku_set");
            return this;
        }

        public void send() {
            new PatternAdapter(this).send();
        }

        /**
         * setVendor and useSkuSet both write sku_guid, so whichever is called last wins.
         */
        public PatternAdapter.Builder setVendor(String skuGuid) {
            params.put("sku_guid", skuGuid);
            return this;
        }

        /**
         * The key is added only when the string is non-empty; a null map gives "".
         */
        public PatternAdapter.Builder setVendors(final Map<String, Integer> customerNumMap, final Map<String, String> vendorNameMap) {
            final String customerString = PatternAdapter.formatVendorCustomer(customerNumMap, vendorNameMap);
            if (!customerString.isEmpty()) {
                params.put("vendor_customer", customerString);
            }
            return this;
        }

    }

    public static String formatVendorCustomer(final Map customerNumMap, final Map vendorNameMap) {
        return buildVendorCustomerString(customerNumMap, vendorNameMap);
    }

    /**
     * Joins the entries as "vendorId^vendorName:count", separated by ", ".
     */
    @NonNull
    private static String buildVendorCustomerString(Map<String, Integer> customerNumMap, Map<String, String> vendorNameMap) {
        final StringBuilder result = new StringBuilder();

        // If either map is null the loop is skipped and "" is returned, so setVendors adds no
        // vendor_customer key.
        if (customerNumMap != null && vendorNameMap != null) {
            // Output follows customerNumMap's iteration order. For example, counts {"v1"=3,
            // "v2"=5} with names {"v1"="NameA"} give "v1^NameA:3, v2^null:5".
            for (Map.Entry<String, Integer> entry : customerNumMap.entrySet()) {
                String vendorId = entry.getKey();
                Integer customerCount = entry.getValue();

                // Separator rule: ", " goes only between entries.
                if (result.length() > 0) result.append(", ");
                // A missing name becomes the literal "null".
                String vendorName = vendorNameMap.get(vendorId);
                result.append(vendorId).append("^").append(vendorName).append(":").append(customerCount);
            }
        }

        return result.toString();
    }
}
