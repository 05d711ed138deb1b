/*
 * Reports the first brand-icon click in a feature room. The Builder holds the feature and the
 * brand count, and its send() creates the event and sends it at once, so callers never construct
 * the event themselves.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

/**
 * The first click on a feature room's brand icon, with the number of brands the room lists.
 */
public class FeatureRoomFirstBrandClickEvent extends FlurryBaseEvent {

    /**
     * Package-private, so it is reached only through Builder.send().
     */
    FeatureRoomFirstBrandClickEvent(Builder builder) {
        super("YMK_Click_FeatureRoom_First_Brand_Icon");
        Map<String, String> params = new HashMap<>();
        params.put("FeatureName", builder.feature.getName());
        // The count is sent as decimal text, so 12 becomes "12"; zero and negative counts are not
        // checked.
        params.put("brand_count", String.valueOf(builder.brandCount));
        finalizeParams(params);
    }

    public static final class Builder {
        private final YMKFeatures.EventFeature feature;
        private final int brandCount;

        public Builder(@NonNull YMKFeatures.EventFeature feature, int brandCount) {
            this.feature = feature;
            this.brandCount = brandCount;
        }

        public void send() {
            new FeatureRoomFirstBrandClickEvent(this).send();
        }
    }
}
