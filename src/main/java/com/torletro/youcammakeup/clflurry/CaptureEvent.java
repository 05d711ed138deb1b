/*
 * Builds the capture analytics event for the current look. It reads the look guid, look name and
 * original-look flag from EventHelper, and adds favorite-use data and an optional AI-transfer
 * flag. When build is called, intensity entries are removed and the joined used feature names are
 * added before the parent builds the event. As a result, the feature data reflects the state at
 * build time, not at construction.
 */
package com.torletro.youcammakeup.clflurry;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CaptureEvent extends YMKApplyBaseEvent {
    /**
     * Immutable list of reshape event features, grouped in order: face and head, chin and face
     * shape, nose, eyes, lips.
     */
    public static final List<YMKFeatures.EventFeature> reshapeFeatures2 = ImmutableList.of(
            YMKFeatures.EventFeature.FaceReshaper,
            YMKFeatures.EventFeature.FaceReshaperLeft,
            YMKFeatures.EventFeature.FaceReshaperRight,

            YMKFeatures.EventFeature.HeadSize,
            YMKFeatures.EventFeature.ChinReshaper,
            YMKFeatures.EventFeature.ChinReshaperLeft,
            YMKFeatures.EventFeature.ChinReshaperRight,
            YMKFeatures.EventFeature.FaceWidth,
            YMKFeatures.EventFeature.ChinLength,
            YMKFeatures.EventFeature.FaceForehead,

            YMKFeatures.EventFeature.NoseSize,
            YMKFeatures.EventFeature.NoseLength,
            YMKFeatures.EventFeature.NoseBridge,
            YMKFeatures.EventFeature.NoseTip,
            YMKFeatures.EventFeature.NoseWing,
            YMKFeatures.EventFeature.NoseWidth,

            YMKFeatures.EventFeature.EyeEnlarger,
            YMKFeatures.EventFeature.EyeLeft,
            YMKFeatures.EventFeature.EyeRight,
            YMKFeatures.EventFeature.EyeWidth,
            YMKFeatures.EventFeature.EyeHeight,
            YMKFeatures.EventFeature.EyeDistance,
            YMKFeatures.EventFeature.EyeAngle,

            YMKFeatures.EventFeature.LipReshape,
            YMKFeatures.EventFeature.LipWidth,
            YMKFeatures.EventFeature.LipHeight,
            YMKFeatures.EventFeature.LipHeightUpper,
            YMKFeatures.EventFeature.LipHeightLower,
            YMKFeatures.EventFeature.LipPeak
            );

    public CaptureEvent(boolean aiTransferEnabled) {
        super("YMK_Capture");
        params = new HashMap<>();
        params.put("look_guid", EventHelper.getPelneVel());
        // effect_guid is reported only when the current look is not the original look.
        if (!EventHelper.isOriginalLook()) {
            params.put("effect_guid", EventHelper.getLookName());
        }
        // The ai_transfer key is absent when disabled; it is never sent as "no".
        if (aiTransferEnabled) {
            params.put("ai_transfer", FlurryBaseEvent.yesNo(true));
        }
        putFavoriteUse();
        params.put("ver", "23");
    }

    @Override
    public YMKApplyBaseEvent build() {
        // Order matters: intensity entries go first, then feature names are added, and only then
        // does the parent build the event.
        removeIntensityEntries();
        addFeatureNames();
        return super.build();
    }

    public final String getFeatureNames() {
        Set<String> features = getUsedFeatures();
        // Names are joined with '^' in the set's iteration order. For example, {"Lipstick",
        // "Blush"} may give "Lipstick^Blush", and an empty set gives "".
        return !features.isEmpty() ? Joiner.on('^').join(features) : "";
    }

    public final void addFeatureNames() {
        String featureNames = getFeatureNames();

        // An empty name list leaves feature_name out entirely.
        if (!featureNames.isEmpty()) {
            params.put("feature_name", featureNames);
        }
    }

}
