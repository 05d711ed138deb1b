/*
 * Reports a LiveCam feature-room page view with ver 4, under the key feature_name and filled from
 * the feature's getLookupName rather than getName.
 */
package com.torletro.youcammakeup.clflurry;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class LiveCamFeatureRoomPageViewEvent extends FlurryBaseEvent {
    public LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature feature) {
        super("YMK_LiveCam_PageView_FeatureRoom");
        Map<String, String> params = new HashMap<>();
        params.put("feature_name", feature.getLookupName());
        params.put("ver", "4");
        finalizeParams(params);
    }
}
