/*
 * Reports which feature a user picked to try out, as the YMK_Tryout_Feature event at version "2".
 * getFeatureName maps an EventFeature to a reporting name: it folds the four wrinkle features into
 * "wrinkles" and returns null for any prefix outside the allow-list. FeatureEventBuilder takes
 * that possibly null name plus a TryOutSource, and its send drops the event when no name was set,
 * so unsupported features are skipped without error. currentSource translates the apply flow's
 * current source into a TryOutSource for the builder.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableSet;
import com.pf.ymk.model.YMKFeatures.EventFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class YMKTryoutFeatureEvent extends FlurryBaseEvent {

    /**
     * Membership is checked before the allow-list, so each of these features is reported as
     * "wrinkles" whatever its prefix.
     */
    public static final Set<EventFeature> wrinkleFeatures = ImmutableSet.of(
            EventFeature.AllWrinkle, EventFeature.ForeheadLines, EventFeature.EyeWrinkles, EventFeature.NasolabialFolds);

    /**
     * Allow-list of getPrefixName values. A prefix missing here makes getFeatureName return null,
     * and the builder then sends nothing. Entries mix camelCase and snake_case, so a new name must
     * match the prefix exactly.
     */
    public static final Set<String> supportedFeatureNames = ImmutableSet.of(

            "lipstick",
            "smile",
            "lip_plumper",
            "lip_wrinkle",
            "teethWhitener",
            "lip_art",

            "skinSmooth",
            "redness",
            "pores",
            "foundation",
            "concealer",
            "blush",
            "face_contour",
            "face_highlight",
            "face_paint",

            "blemishRemoval",
            "shineRemoval",

            "eyeliner",
            "fakeeyelashes",
            "eyelashes",
            "eyeshadow",
            "eyebrows",
            "dark_circle",

            "eyecolor",
            "eyeBagRemoval",
            "eyeSparkle",

            "eyelid",
            "redEyeRemoval",

            "haircolor",
            "wig",
            "beard_style",

            "manual_slim",

            "removal",
            "animation",
            "effect",
            "background",
            "eyewear",
            "headband",
            "necklace",
            "earrings",
            "hat",

            "double_chin",
            "taller",
            "reshape_face",
            "reshape_nose",
            "reshape_lip",
            "reshape_eye",
            "reshape_brow",
            "ai_valsavel",
            "reshape_ai_valsavel",
            "spots",
            "wrinkles",
            "head_size",
            "preset",

            "body_tuner_slim",
            "body_tuner_arms",
            "body_tuner_waist",
            "body_tuner_waistline",
            "body_tuner_chest",
            "body_tuner_ai_chest",
            "body_tuner_width",
            "body_tuner_shoulder",
            "body_tuner_hipsize",
            "body_tuner_hiplift",
            "body_tuner_legs",
            "body_tuner_lean",
            "body_tuner_enhancer",
            "body_tuner_belly",
            "body_tuner_smoother",
            "body_tuner_neck",
            "body_tuner_stretch");

    public YMKTryoutFeatureEvent(FeatureEventBuilder builder) {
        super("YMK_Tryout_Feature", "2");
        Map<String, String> params = newBaseMap();
        // Builder entries such as user_select_feature and source are copied after "ver".
        params.putAll(builder.params);
        finalizeParams(params);
    }

    /**
     * Just three sources have a direct counterpart; any other source, including null, is reported
     * as Lobby.
     */
    public static TryOutSource currentSource() {
        YMKApplyBaseEvent.Source source = YMKApplyBaseEvent.getSource();
        if (source == YMKApplyBaseEvent.Source.LIVE_CAM) {
            return TryOutSource.LiveCam;
        } else if (source == YMKApplyBaseEvent.Source.LAUNCHER) {
            return TryOutSource.Launcher;
        } else if (source == YMKApplyBaseEvent.Source.BEAUTY_AGENT) {
            return TryOutSource.BeautyAgent;
        } else {
            return TryOutSource.Lobby;
        }
    }

    @Nullable
    public static String getFeatureName(EventFeature eventFeature) {
        // For example EventFeature.EyeWrinkles returns "wrinkles" without its prefix being
        // consulted.
        if (wrinkleFeatures.contains(eventFeature)) {
            return "wrinkles";
        }
        String prefixName = eventFeature.getPrefixName();
        if (!supportedFeatureNames.contains(prefixName)) {
            return null;
        }
        return prefixName;
    }

    public static final class FeatureEventBuilder {

        public Map<String, String> params;

        public FeatureEventBuilder(@Nullable String featureName) {
            params = new HashMap<>();
            // A null name leaves the key absent, which send treats as the signal to skip the
            // event.
            if (featureName != null) {
                params.put("user_select_feature", featureName);
            }
        }

        public FeatureEventBuilder setSource(TryOutSource source) {
            // The source must not be null, since getValue is called on it.
            params.put("source", source.getValue());
            return this;
        }

        public void send() {
            // Quietly does nothing for a feature that getFeatureName rejected.
            if (!params.containsKey("user_select_feature")) {
                return;
            }
            new YMKTryoutFeatureEvent(this).send();
        }

    }

    /**
     * Each constant carries the string reported under "source".
     */
    public enum TryOutSource {
        LiveCam("livecam"),
        ResultPage("resultpage"),
        Lobby("lobby"),
        Launcher("launcher"),
        History("history"),
        CrossPromoteAiStudio("crosspromote_ai_studio"),
        BeautyAgent("beauty_agent"),
        CrossPromoteAiClothes("crosspromote_ai_clothes"),
        CrossPromoteWardrobe("crosspromote_wardrobe"),
        CrossPromoteAiSelfie("crosspromote_ai_selfie"),
        CrossPromoteTextToImage("crosspromote_text_to_image"),
        CrossPromoteImageToImage("crosspromote_image_to_image"),
        CrossPromoteAiHairstyle("crosspromote_ai_hairstyle");

        ;

        /**
         * Returns a new array listing every constant in declaration order.
         */
        public static TryOutSource[] all() {
            return new TryOutSource[]{LiveCam, ResultPage, Lobby, Launcher, History, CrossPromoteAiStudio, BeautyAgent, CrossPromoteAiClothes, CrossPromoteWardrobe, CrossPromoteAiSelfie, CrossPromoteTextToImage, CrossPromoteImageToImage, CrossPromoteAiHairstyle};
        }

        private final String value;

        TryOutSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }


}
