package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

/**
 * An eye feature room (eye shadow, eyebrows, eye color ...) is entered from the makeup menu.
 */
public class EyeFeatureEvent extends FeatureEvent {

    public EyeFeatureEvent(@NonNull YMKFeatures.EventFeature feature) {
        super("YMK_Eye_Feature", feature);
    }

    public final void sendEyeFeature() {
        send();
    }
}
