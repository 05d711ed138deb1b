/*
 * Reports a click on the hair camera's brand list. VendorCustomerFormatter joins the vendor counts
 * and names into vendor_customer, and a fixed "ver" of "2" is sent with it. No feature name is
 * included.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * Event : vendor_customer, ver
 */
public class HairCamVendorClickEvent extends FlurryBaseEvent {

    public HairCamVendorClickEvent(final Map<String, Integer> customerNumMap,
                                  final Map<String, String> vendorNameMap) {
        super("YMK_Click_HairCam_Brand_List");
        Map<String, String> params = new HashMap<>();
        // Only a non-empty vendor string adds "vendor_customer"; "ver" is always sent.
        final String customerString = VendorCustomerFormatter.format(customerNumMap, vendorNameMap);
        // A null result from the formatter is treated the same as an empty one.
        if (customerString != null && !customerString.isEmpty()) {
            params.put("vendor_customer", customerString);
        }
        params.put("ver", "2");
        finalizeParams(params);
    }
}
