package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The "vendor_customer" value of the brand list events, formed as
 * {@link FeatureRoomSeriesEvent#formatVendorCustomer(Map, Map)} forms it.
 */
final class VendorCustomerFormatter {

    private VendorCustomerFormatter() {
    }

    @NonNull
    static String format(@Nullable Map<String, Integer> vendorCounts, @Nullable Map<String, String> vendorValues) {
        return FeatureRoomSeriesEvent.formatVendorCustomer(vendorCounts, vendorValues);
    }

    @NonNull
    static String buildVendorCustomerString(@Nullable Map<String, Integer> vendorCounts, @Nullable Map<String, String> vendorValues) {
        return format(vendorCounts, vendorValues);
    }
}
