/*
 * Records a live-camera brand list impression for a feature. VendorCustomerFormatter joins the
 * vendor maps into one string, which is added only when non-null and non-empty, alongside the
 * feature's name and "ver".
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class LiveCamVendorShowEvent extends FlurryBaseEvent {
    public LiveCamVendorShowEvent(@NonNull Map<String, Integer> vendorCodes,
                                 @NonNull Map<String, String> vendorCustomerCodes,
                                 @NonNull YMKFeatures.EventFeature eventFeature) {
        super("YMK_Impression_LiveCam_Brand_List");

        Map<String, String> params = new HashMap<>();

        // An empty or null formatted string omits vendor_customer but still sends FeatureName and
        // "ver".
        final String vendorCustomerCodesStr = VendorCustomerFormatter.format(vendorCodes, vendorCustomerCodes);
        if (vendorCustomerCodesStr != null && !vendorCustomerCodesStr.isEmpty()) {
            params.put("vendor_customer", vendorCustomerCodesStr);
        }

        params.put("FeatureName", eventFeature.getName());
        params.put("ver", "5");
        finalizeParams(params);
    }
}
