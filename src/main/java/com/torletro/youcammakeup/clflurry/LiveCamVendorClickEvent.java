/*
 * Reports a LiveCam brand-list click with the feature's name and ver 5, plus a vendor_customer
 * entry that VendorCustomerFormatter builds from the two vendor maps.
 */
package com.torletro.youcammakeup.clflurry;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

/**
 * Event: vendor_customer, FeatureName, ver
 */
public class LiveCamVendorClickEvent extends FlurryBaseEvent {

    public LiveCamVendorClickEvent(final Map<String, Integer> customerNumMap,
                                  final Map<String, String> vendorNameMap,
                                  final YMKFeatures.EventFeature lipColor) {
        super("YMK_Click_LiveCam_Brand_List");
        Map<String, String> params = new HashMap<>();
        final String customerString = VendorCustomerFormatter.format(customerNumMap, vendorNameMap);
        // A null or empty formatted string leaves vendor_customer out of the map instead of
        // sending a blank value.
        if (customerString != null && !customerString.isEmpty()) {
            params.put("vendor_customer", customerString);
        }
        params.put("FeatureName", lipColor.getName());
        params.put("ver", "5");
        finalizeParams(params);
    }
}
