/*
 * Records a click on a feature sub-tab. SubTabClickBuilder starts its map with FeatureName, taken
 * either from a feature's prefix name or from a given string. Optional setters add reshape or
 * body-tuner adjustments. send passes the builder to a new event, which copies every builder entry
 * into a base map built with the version given to the parent.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class FeaturesSubTabClicksEvent extends FlurryBaseEvent {
    public FeaturesSubTabClicksEvent(@NonNull FeaturesSubTabClicksEvent.SubTabClickBuilder builder) {
        super("YMK_Features_SubTab_Clicks", "6");
        Map<String, String> params = newBaseMap();
        // Builder entries are added after the base map's entries, so a builder key that matches a
        // base key overrides it.
        params.putAll(builder.params);
        finalizeParams(params);
    }

    public static final class SubTabClickBuilder {
        public Map<String, String> params;

        public SubTabClickBuilder(@NonNull YMKFeatures.EventFeature feature) {
            params = new HashMap<>();
            // This uses the prefix name, not getName as the brand impression events in this
            // package do.
            params.put("FeatureName", feature.getPrefixName());
        }

        public SubTabClickBuilder(@NonNull String featureName) {
            params = new HashMap<>();
            params.put("FeatureName", featureName);
        }

        public SubTabClickBuilder setReshapeAdjustment(@NonNull YMKFeatures.EventFeature feature) {
            // This shares the reshape_adjustment key with setReshapeAdjustmentName, so whichever
            // is called last wins.
            params.put("reshape_adjustment", feature.getPrefixName());
            return this;
        }

        public SubTabClickBuilder setBodyTunerAdjustment(@NonNull String tuningName) {
            params.put("body_tuner_adjustment", tuningName);
            return this;
        }

        public SubTabClickBuilder setReshapeAdjustmentName(@NonNull String adjustment) {
            params.put("reshape_adjustment", adjustment);
            return this;
        }

        public void send() {
            new FeaturesSubTabClicksEvent(this).send();
        }

    }
}
