/*
 * Records a hair-camera brand list impression. VendorCustomerFormatter joins the two vendor maps
 * into one string. It is sent under vendor_customer only when non-null and non-empty; otherwise
 * only "ver" is sent.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class HairCamVendorShowEvent extends FlurryBaseEvent {
    public HairCamVendorShowEvent(@NonNull Map<String, Integer> vendorCodes,
                                 @NonNull Map<String, String> vendorCustomerCodes) {
        super("YMK_Impression_HairCam_Brand_List");

        Map<String, String> params = new HashMap<>();

        final String vendorCustomerCodesStr = VendorCustomerFormatter.format(vendorCodes, vendorCustomerCodes);
        if (vendorCustomerCodesStr != null && !vendorCustomerCodesStr.isEmpty()) {
            params.put("vendor_customer", vendorCustomerCodesStr);
        }

        params.put("ver", "2");
        finalizeParams(params);
    }
}
