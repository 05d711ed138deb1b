/*
 * Sends one parameter, feature_name, taken from the feature's lookup name; subclasses reuse the
 * package-level constructor to send that same parameter under their own event name.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

/**
 * A feature room of the photo editor is entered from the makeup menu.
 */
public class FeatureEvent extends FlurryBaseEvent {

    public FeatureEvent(@NonNull YMKFeatures.EventFeature feature) {
        this("YMK_Feature", feature);
    }

    /**
     * Package-private, so only classes in this package can choose a different event name.
     */
    FeatureEvent(String eventName, @NonNull YMKFeatures.EventFeature feature) {
        super(eventName);
        Map<String, String> params = new HashMap<>();
        params.put("feature_name", feature.getLookupName());
        finalizeParams(params);
    }

    public final void sendFeature() {
        send();
    }
}
