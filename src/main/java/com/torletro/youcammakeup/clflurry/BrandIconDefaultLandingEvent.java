/*
 * Records a "show" operation for a brand-icon default landing, with the case id under banner_id,
 * the case name under page, and a "ver" entry.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class BrandIconDefaultLandingEvent extends FlurryBaseEvent {
    public BrandIconDefaultLandingEvent(@NonNull String caseId, @NonNull String caseName) {
        super("YMK_BrandIcon_Default_Landing");

        Map<String, String> params = new HashMap<>();
        params.put("operation", "show");
        params.put("banner_id", caseId);
        params.put("page", caseName);
        params.put("ver", "1");
        finalizeParams(params);
    }
}
