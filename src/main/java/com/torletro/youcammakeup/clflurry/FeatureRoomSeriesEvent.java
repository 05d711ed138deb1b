/*
 * Builds a feature-room click event from entries gathered in a fluent Builder. The Builder starts
 * with the feature's name as FeatureName, and later calls add sku and vendor entries to its
 * synchronized map. send() builds the event, which copies that map onto a base map and passes the
 * result to finalizeParams.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FeatureRoomSeriesEvent extends FlurryBaseEvent {
    public FeatureRoomSeriesEvent(FeatureRoomSeriesEvent.Builder builder) {
        super("YMK_Click_FeatureRoom_Brand_Product", "1");
        final Map<String, String> params = newBaseMap();
        // putAll iterates the builder's synchronized map, and that iteration must hold the map's
        // lock so a concurrent put cannot change it mid-copy.
        synchronized (builder.params) {
            params.putAll(FeatureRoomSeriesEvent.Builder.getParams(builder));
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

        public static Map getParams(FeatureRoomSeriesEvent.Builder builder) {
            return builder.params;
        }

        public final String featureName;

        public FeatureRoomSeriesEvent.Builder withTwoColors() {
            // Key and value are the same text, so a feature named abc gives abc_twocolors mapped
            // to abc_twocolors.
            params.put(featureName + "_twocolors", featureName + "_twocolors");
            return this;
        }

        /**
         * Reports the SKU set as a set, in place of one vendor's SKU.
         */
        public FeatureRoomSeriesEvent.Builder useSkuSet() {
            // Shares the sku_guid key with setVendor, so whichever of the two is called last
            // decides the value that is sent.
            params.put("sku_guid", "sku_set");
            return this;
        }

        public void send() {
            new FeatureRoomSeriesEvent(this).send();
        }

        public FeatureRoomSeriesEvent.Builder setVendor(String skuGuid) {
            params.put("sku_guid", skuGuid);
            return this;
        }

        public FeatureRoomSeriesEvent.Builder setVendors(final Map<String, Integer> customerNumMap, final Map<String, String> vendorNameMap) {
            final String customerString = FeatureRoomSeriesEvent.formatVendorCustomer(customerNumMap, vendorNameMap);
            // The formatted string is never null. It is empty when either map is null or
            // customerNumMap has no entries, and then the key is left out.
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

        if (customerNumMap != null && vendorNameMap != null) {
            for (Map.Entry<String, Integer> entry : customerNumMap.entrySet()) {
                String vendorId = entry.getKey();
                Integer customerCount = entry.getValue();

                if (result.length() > 0) result.append(", ");
                String vendorName = vendorNameMap.get(vendorId);
                // Entries {v1=3, v2=5} with names {v1=A, v2=B} give v1^A:3, v2^B:5, in
                // customerNumMap's iteration order. An id missing from vendorNameMap prints as
                // null.
                result.append(vendorId).append("^").append(vendorName).append(":").append(customerCount);
            }
        }

        return result.toString();
    }
}
