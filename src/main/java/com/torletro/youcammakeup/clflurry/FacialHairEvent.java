package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

/**
 * A panel's feature event: its feature room is shown (looks, hair color, lip color, eye shadow,
 * facial hair ...).
 */
public class FacialHairEvent extends FeatureEvent {

    public FacialHairEvent(@NonNull YMKFeatures.EventFeature feature) {
        super("YMK_Facial_Feature", feature);
    }
}
