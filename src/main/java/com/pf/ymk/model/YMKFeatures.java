/*
 * Maps beauty modes and item subtypes to EventFeature constants, each carrying five naming strings
 * that serve as different keys. resolveEventFeature picks the constant: with no subtype it defers
 * to BeautyMode.getEventFeature(), and with a subtype only the eyelash and face-contour modes have
 * a mapping, every other mode falling to UNDEFINED. Callers then read a constant's strings through
 * getName, getLookupName, getPrefixName and getFeatureName, or walk the constants through
 * allFeatures. The strings are set only by the enum constructor.
 */
package com.pf.ymk.model;

import android.text.TextUtils;

/**
 * Holds only static members: the resolver below and the nested enum it returns.
 */
public class YMKFeatures {
    /**
     * Resolves in two stages: the NONE subtype short-circuits to the mode's own feature, and any
     * other subtype is matched against the mode in the switch. A null beautyMode throws
     * NullPointerException on either path, while a null itemSubType is simply unequal to every
     * constant, so EYE_LASHES with a null subtype yields Eyelashes.
     */
    public static EventFeature resolveEventFeature(BeautyMode beautyMode, ItemSubType itemSubType) {
        // This check runs before the switch, so a mode with no case below still gets a real
        // feature when no subtype is chosen.
        if (itemSubType == ItemSubType.NONE) return beautyMode.getEventFeature();

        switch (beautyMode) {

            // Eyelashes is the default here; only the EYELASHES subtype upgrades it, so EYE_LASHES
            // with any other subtype still reports Eyelashes, not FakeEyelashes.
            case EYE_LASHES:
                YMKFeatures.EventFeature eventFeature = EventFeature.Eyelashes;
                if (itemSubType == ItemSubType.EYELASHES) {
                    eventFeature = EventFeature.FakeEyelashes;
                }
                return eventFeature;

            case FACE_CONTOUR:
                // HIGHLIGHT and HIGHLIGHT_CONTOUR get their own features; every other subtype, a
                // null one included, ends in FaceContourPattern, so this path never returns the
                // deprecated FaceContour.
                if (itemSubType == ItemSubType.HIGHLIGHT)
                    return EventFeature.FaceHighlight;
                else if (itemSubType == ItemSubType.HIGHLIGHT_CONTOUR)
                    return EventFeature.HighlightContour;
                else
                    return EventFeature.FaceContourPattern;

            // A mode with a non-NONE subtype but no case here yields UNDEFINED even when
            // beautyMode.getEventFeature() would name a feature, e.g. WIG with any subtype other
            // than NONE.
            default:
                return EventFeature.UNDEFINED;
        }
    }

    /**
     * Each constant carries five strings, passed in the order flurryName, name, lowercaseName,
     * prefixName, featureName, so the first argument is not the one getName returns. An empty
     * string marks a column with no value, and names repeat across constants, so a column value
     * cannot always be mapped back to one constant.
     */
    public static enum EventFeature {
        /**
         * Looks has the featureName look, singular, unlike its other keyed columns.
         */
        Looks("Looks", "Looks", "looks", "looks", "look"),
        /**
         * SkinSmoothener's name, lookup name and prefix all differ: SkinSmoothener, smoother and
         * skinSmooth.
         */
        SkinSmoothener("Skin Smoother", "SkinSmoothener", "smoother", "skinSmooth", ""),
        Foundation("Skin Toner", "Foundation", "foundation", "foundation", "foundation"),
        Blush("Blush", "Blush", "blush", "blush", "blush"),

        /**
         * The overall constant's prefix is face_size_overall and its sides' are face_size_left and
         * face_size_right; FaceReshaper's featureName is empty while the sides' are not.
         */
        FaceReshaper("Face Shaper", "Face Reshaper", "face_shaper", "face_size_overall", ""),
        FaceReshaperLeft("Face Shaper Left", "face_shaper_left", "face_shaper_left", "face_size_left", "face_shaper_left"),
        FaceReshaperRight("Face Shaper Right", "face_shaper_right", "face_shaper_right", "face_size_right", "face_shaper_right"),

        /**
         * Marked deprecated; resolveEventFeature maps FACE_CONTOUR to FaceContourPattern,
         * FaceHighlight or HighlightContour instead. Its lowercase column is empty, so
         * getLookupName falls back to Face Contour, space and capitals included.
         */
        @Deprecated
        FaceContour("Contour-Face", "Face Contour", "", "faceContour", ""),
        /**
         * These three also have no lowercase name, but their name column is already lowercase, so
         * getLookupName returns face_contour, face_highlight and highlightcontour.
         */
        FaceContourPattern("face_contour", "face_contour", "", "face_contour", "contour"),
        FaceHighlight("face_highlight", "face_highlight", "", "face_highlight", "highlight"),
        HighlightContour("highlightcontour", "highlightcontour", "", "highlightcontour", ""),

        /**
         * With lowercaseName empty, getLookupName returns reshape_nose, the same lookup name as
         * ReshapeNose further down, so the two cannot be told apart by that key.
         */
        NoseEnhance("Contour-Nose", "reshape_nose", "", "nose_enhance", ""),
        /**
         * Blank lowercase names make getLookupName return the display-style name, e.g. Blemish
         * Removal or Red-Eye Removal, spaces and hyphen included.
         */
        BlemishRemoval("Blemish", "Blemish Removal", "", "blemishRemoval", ""),
        ShineRemoval("Shine Removal", "Shine Removal", "", "shineRemoval", ""),
        FentaRix("Face Art", "Face Art", "", "face_paint", ""),
        /**
         * Only the first two columns are set, so getPrefixName and getFeatureName both return
         * empty strings and getLookupName returns Mustache.
         */
        Mustache("Mustache", "Mustache", "", "", ""),

        EyeLiner("Eye Line", "Eye Liner", "eye_liner", "eyeliner", "eyeliner"),
        Eyelashes("Eye Lash", "Eyelashes", "eyelashes", "eyelashes", "eyelashes"),
        /**
         * resolveEventFeature returns this for the EYE_LASHES mode with the EYELASHES subtype.
         */
        FakeEyelashes("Fakeeyelashes", "Fakeeyelashes", "fakeeyelashes", "fakeeyelashes", "fakeeyelashes"),
        EyeShadow("Eye Shadow", "Eye Shadow", "eye_shadow", "eyeshadow", ""),
        Eyebrows("Eye Brow", "Eyebrows", "eyebrows", "eyebrows", "eyebrows"),
        EyeColor("Eye Contact", "Eye Color", "eye_color", "eyecolor", "eyecolor"),
        EyeBagRemoval("Eye Bag", "Eye Bag Removal", "", "eyeBagRemoval", ""),
        /**
         * EyeEnlarger's prefix eye_size_overall pairs with EyeLeft and EyeRight below, whose
         * prefixes are eye_size_left and eye_size_right.
         */
        EyeEnlarger("Enlarge Eye", "Eye Enlarger", "eye_tuner", "eye_size_overall", ""),
        DarkCircle("Dark Circle", "dark_circle", "dark_circle", "dark_circle", ""),
        RednessRemoval("Redness", "redness", "redness", "redness", ""),
        UnevenSkintone("Spots", "spots", "spots", "spots", ""),
        PoreRemoval("Pores", "pores", "pores", "pores", ""),
        DradeZoRemoval("Double Chin", "double_chin", "double_chin", "double_chin", ""),
        RedEyeRemoval("Red Eye", "Red-Eye Removal", "", "redEyeRemoval", ""),
        DoubleEyelid("Double Eyelid", "Eyelid", "", "eyelid", ""),
        EyeSparkle("Eye Sparkle", "Eye Sparkle", "", "eyeSparkle", ""),

        LipColor("Lip Stick", "Lip Color", "lip_color", "lipstick", "lipstick"),
        FenveBex("Lip Art", "lip_art", "lip_art", "lip_art", "lip_art"),
        TeethWhitener("Tooth Brush", "Teeth Whitener", "teeth_whitener", "teethWhitener", ""),
        Wig("Hair", "Wig", "", "wig", ""),
        /**
         * PeltaRel's featureName hair_color differs from its lookup name haircolor.
         */
        PeltaRel("Hair Dye", "haircolor", "haircolor", "haircolor", "hair_color"),
        Ombre("ombre", "ombre", "ombre", "ombre", "ombre"),
        EyeWear("Eyewear", "Eyewear", "", "eyewear", ""),
        HairBand("Head band", "Headband", "", "headband", ""),
        Necklace("Necklace", "Necklace", "", "necklace", ""),
        Earrings("Earrings", "Earrings", "", "earrings", ""),
        Hat("Hat", "Hat", "", "hat", ""),

        Concealer("Concealer", "concealer", "concealer", "concealer", "concealer"),
        Smile("Smile", "smile", "smile", "smile", "smile"),

        /**
         * LipReshape's name reshape_lip equals ReshapeLip's name, but their lookup names differ
         * because this one has the lowercase name lip_reshape.
         */
        LipReshape("Lip Reshape", "reshape_lip", "lip_reshape", "lip_size", "lip_reshape"),
        LipWidth("Lip Width", "lip_width", "lip_width", "lip_width", "lip_width"),
        /**
         * LipHeight is the overall entry, with prefix lip_height_overall, for the upper and lower
         * variants that follow.
         */
        LipHeight("Lip Height", "lip_height", "lip_height", "lip_height_overall", "lip_height"),
        LipHeightUpper("Lip Height Upper", "lip_height_upper", "lip_height_upper", "lip_height_upper", "lip_height_upper"),
        LipHeightLower("Lip Height Lower", "lip_height_lower", "lip_height_lower", "lip_height_lower", "lip_height_lower"),
        LipPeak("Lip Peak", "lip_peak", "lip_peak", "lip_peak", "lip_peak"),
        LipPlumper("Lip Plumper", "lip_plumper", "lip_plumper", "lip_plumper", "lip_plumper"),
        LipWrinkle("Lip Wrinkle", "lip_wrinkle", "lip_wrinkle", "lip_wrinkle", "lip_wrinkle"),
        /**
         * ChinReshaper's prefix face_chinshape_overall pairs with face_chinshape_left and
         * face_chinshape_right on its sides, while its feature name is chin_reshape.
         */
        ChinReshaper("Chin Reshaper", "chin_reshaper", "chin_reshaper", "face_chinshape_overall", "chin_reshape"),
        ChinReshaperLeft("Chin Reshaper_Left", "chin_shaper_left", "chin_shaper_left", "face_chinshape_left", "chin_shaper_left"),
        ChinReshaperRight("Chin Reshaper_Right", "chin_shaper_right", "chin_shaper_right", "face_chinshape_right", "chin_shaper_right"),
        ChinLength("Chin Length", "chin_length", "chin_length", "face_chinlength", "chin_length"),
        HeadTop("Head Top", "head_top", "head_top", "face_headtop", "head_top"),
        /**
         * In these face-shape rows the name and lowercase columns often differ, e.g. shorten
         * versus face_shorten, so getName and getLookupName give different strings; FaceLessenLeft
         * and FaceLessenRight even carry a space in their names.
         */
        FaceShorten("Shorten", "shorten", "face_shorten", "face_shorten", "face_shorten"),
        FaceLessen("Lessen", "lessen", "face_lessen", "face_lowerface_overall", "face_lessen"),
        FaceLessenLeft("Lessen Left", "lessen left", "face_lessen_left", "face_lowerface_left", "face_lessen_left"),
        FaceLessenRight("Lessen Right", "lessen right", "face_lessen_right", "face_lowerface_right", "face_lessen_right"),
        FaceMiddle("Middle", "middle", "face_middle", "face_middle", "face_middle"),
        FaceWidth("Face Width", "face_width", "face_width", "face_width", "face_width"),
        AppleCheek("Cheek", "cheek", "cheek", "face_cheek", "cheek"),
        FaceCheekbone("Cheekbone", "cheekbone", "cheekbone", "face_cheekbone", "cheekbone"),
        FaceJaw("Jaw", "jaw", "jaw", "face_jaw", "jaw"),

        FaceForehead("Forehead", "forehead", "forehead", "face_forehead", "forehead"),
        FaceTemple("FaceTemple", "face_temple", "face_temple", "face_temple_overall", "face_temple"),
        FaceTempleLeft("Face Temple Left", "face_temple_left", "face_temple_left", "face_temple_left", "face_temple_left"),
        FaceTempleRight("Face Temple Right", "face_temple_right", "face_temple_right", "face_temple_right", "face_temple_right"),

        NoseSize("Nose Size", "nose_size", "nose_size", "nose_size", "nose_size"),
        /**
         * NoseLength is keyed nose_lift in every column but the first.
         */
        NoseLength("Nose Length", "nose_lift", "nose_lift", "nose_lift", "nose_lift"),
        NoseBridge("Nose Bridge", "nose_bridge", "nose_bridge", "nose_bridge", "nose_bridge"),
        NoseTip("Nose Tip", "nose_tip", "nose_tip", "nose_tip", "nose_tip"),
        NoseWing("Nose Wing", "nose_wing", "nose_wing", "nose_wing", "nose_wing"),
        NoseWidth("Nose Width", "nose_width", "nose_width", "nose_width", "nose_width"),
        NoseRoot("Nose Root", "nose_root", "nose_root", "nose_root", "nose_root"),
        EyeWidth("Eye Width", "eye_width", "eye_width", "eye_width", "eye_width"),
        EyeHeight("Eye Height", "eye_height", "eye_height", "eye_height", "eye_height"),
        EyeLeft("Eye Left", "eye_size_left", "eye_size_left", "eye_size_left", "eye_size_left"),
        EyeRight("Eye Right", "eye_size_right", "eye_size_right", "eye_size_right", "eye_size_right"),
        EyeDistance("Eye Distance", "eye_distance", "eye_distance", "eye_distance", "eye_distance"),
        EyeAngle("Eye Angle", "eye_angle", "eye_angle", "eye_angle", "eye_angle"),

        Effect("Effect", "effect", "effect", "effect", "effect"),
        SkinCare("Skin Care", "Skin Care", "skincare", "skincare", ""),
        Background("Background", "background", "background", "background", "background"),
        /**
         * BackgroundColor repeats Background's first column, so only its later columns,
         * background_color, tell the two apart.
         */
        BackgroundColor("Background", "background_color", "background_color", "background_color", "background_color"),

        Animation("Animation", "animation", "animation", "animation", "animation"),

        /**
         * All four wrinkle constants share the name wrinkle, so getName returns the same string
         * for each, while getLookupName, using the lowercase column, yields forehead_lines,
         * eye_wrinkles, nasolabial_folds or wrinkle_all.
         */
        ForeheadLines("Forehead Lines", "wrinkle", "forehead_lines", "forehead_lines", "forehead_lines"),
        EyeWrinkles("Eye Wrinkles", "wrinkle", "eye_wrinkles", "eye_wrinkles", "eye_wrinkles"),
        NasolabialFolds("Nasolabial Folds", "wrinkle", "nasolabial_folds", "nasolabial_folds", "nasolabial_folds"),
        AllWrinkle("All Wrinkle", "wrinkle", "wrinkle_all", "wrinkle_all", "wrinkle_all"),

        AiAging("ai_aging", "ai_aging", "ai_aging", "ai_aging", "ai_aging"),

        BodyTuner("BodyTuner", "body_tuner", "body_tuner", "body_tuner", "body_tuner"),
        /**
         * Slim's name and prefix are manual_slim but its lowercase and feature names are slim.
         */
        Slim("Slim", "manual_slim", "slim", "manual_slim", "slim"),

        BrowReshape("Brow Reshape", "brow_reshape", "brow_reshape", "reshape_brow", "brow_reshape"),
        BrowHeight("brow_height", "brow_height", "brow_height", "brow_height", "brow_height"),
        BrowThickness("brow_thickness", "brow_thickness", "brow_thickness", "brow_thickness", "brow_thickness"),
        BrowArch("brow_arch", "brow_arch", "brow_arch", "brow_arch", "brow_arch"),
        BrowDistance("brow_distance", "brow_distance", "brow_distance", "brow_distance", "brow_distance"),
        Removal("Removal", "removal", "removal", "removal", "removal"),
        /**
         * HeadSize's prefix face_head differs from its other keyed columns, head_size.
         */
        HeadSize("Head Size", "head_size", "head_size", "face_head", "head_size"),
        Taller("Taller", "taller", "taller", "taller", "taller"),

        AiHairStyle("ai_hairstyle", "ai_hairstyle", "ai_hairstyle", "ai_hairstyle", "ai_hairstyle"),
        AiHairStyleGrid("ai_hair_style_grid", "ai_hair_style_grid", "ai_hair_style_grid", "ai_hair_style_grid", "ai_hair_style_grid"),
        AiEnhance("ai_enhance", "ai_enhance", "ai_enhance", "ai_enhance", "ai_enhance"),
        AiLighting("ai_lighting", "ai_lighting", "ai_lighting", "ai_lighting", "ai_lighting"),
        Beard("beard_style", "beard_style", "beard_style", "beard_style", "beard_style"),
        AiTransfer("ai_transfer", "ai_transfer", "ai_transfer", "ai_transfer", "ai_transfer"),
        BeautyAgent("beauty_agent", "beauty_agent", "beauty_agent", "beauty_agent", "beauty_agent"),
        FaceSwap("ai_face_swap", "ai_face_swap", "ai_face_swap", "ai_face_swap", "ai_face_swap"),
        AiRetake("ai_retake", "ai_retake", "ai_retake", "ai_retake", "ai_retake"),
        AiReplace("ai_replace", "ai_replace", "ai_replace", "ai_replace", "ai_replace"),
        Expansion("expansion", "expansion", "expansion", "expansion", "expansion"),
        AiExpression("expression", "expression", "expression", "expression", "expression"),
        /**
         * Here the columns diverge: AiClothing's name is clothes but its lookup name is clothing,
         * and AiWardrobe's name is ai_wardrobe but its lookup name is wardrobe.
         */
        AiClothing("clothing", "clothes", "clothing", "clothes", "clothing"),
        AiWardrobe("wardrobe", "ai_wardrobe", "wardrobe", "wardrobe", "wardrobe"),

        /**
         * Each eye group (position, inner, outer, under, tail) has an overall constant whose
         * prefix ends in _overall and Left and Right constants whose five columns all end in _left
         * or _right.
         */
        EyePosition("eye_position", "eye_position", "eye_position", "eye_position_overall", "eye_position"),
        EyePositionLeft("eye_position_left", "eye_position_left", "eye_position_left", "eye_position_left", "eye_position_left"),
        EyePositionRight("eye_position_right", "eye_position_right", "eye_position_right", "eye_position_right", "eye_position_right"),

        EyeInner("eye_inner", "eye_inner", "eye_inner", "eye_inner_overall", "eye_inner"),
        EyeInnerLeft("eye_inner_left", "eye_inner_left", "eye_inner_left", "eye_inner_left", "eye_inner_left"),
        EyeInnerRight("eye_inner_right", "eye_inner_right", "eye_inner_right", "eye_inner_right", "eye_inner_right"),

        EyeOuter("eye_outer", "eye_outer", "eye_outer", "eye_outer_overall", "eye_outer"),
        EyeOuterLeft("eye_outer_left", "eye_outer_left", "eye_outer_left", "eye_outer_left", "eye_outer_left"),
        EyeOuterRight("eye_outer_right", "eye_outer_right", "eye_outer_right", "eye_outer_right", "eye_outer_right"),

        EyeUnder("eye_under", "eye_under", "eye_under", "eye_under_overall", "eye_under"),
        EyeUnderLeft("eye_under_left", "eye_under_left", "eye_under_left", "eye_under_left", "eye_under_left"),
        EyeUnderRight("eye_under_right", "eye_under_right", "eye_under_right", "eye_under_right", "eye_under_right"),

        EyeTail("eye_tail", "eye_tail", "eye_tail", "eye_tail_overall", "eye_tail"),
        EyeTailLeft("eye_tail_left", "eye_tail_left", "eye_tail_left", "eye_tail_left", "eye_tail_left"),
        EyeTailRight("eye_tail_right", "eye_tail_right", "eye_tail_right", "eye_tail_right", "eye_tail_right"),

        /**
         * VShapeFace and PointyChin follow the same overall, left and right pattern, with
         * face_-prefixed prefix columns such as face_vshape_overall.
         */
        VShapeFace("V-Shape", "vshape_face", "vshape_face", "face_vshape_overall", "vshape_face"),
        VShapeFaceLeft("V-Shape Left", "vshape_face_left", "vshape_face_left", "face_vshape_left", "vshape_face_left"),
        VShapeFaceRight("V-Shape Right", "vshape_face_right", "vshape_face_right", "face_vshape_right", "vshape_face_right"),

        PointyChin("Pointy Chin", "pointy_chin", "pointy_chin", "face_pointy_chin_overall", "pointy_chin"),
        PointyChinLeft("Pointy Chin Left", "pointy_chin_left", "pointy_chin_left", "face_pointy_chin_left", "pointy_chin_left"),
        PointyChinRight("Pointy Chin Right", "pointy_chin_right", "pointy_chin_right", "face_pointy_chin_right", "pointy_chin_right"),

        ReshapeFace("reshape_face", "reshape_face", "reshape_face", "reshape_face", "reshape_face"),
        ReshapeNose("reshape_nose", "reshape_nose", "reshape_nose", "reshape_nose", "reshape_nose"),
        ReshapeLip("reshape_lip", "reshape_lip", "reshape_lip", "reshape_lip", "reshape_lip"),
        ReshapeEye("reshape_eye", "reshape_eye", "reshape_eye", "reshape_eye", "reshape_eye"),

        AiStyle("ai_style", "ai_style", "ai_style", "ai_style", "ai_style"),
        ImageToImage("image_to_image", "image_to_image", "image_to_image", "image_to_image", "image_to_image"),
        ImageToVideo("image_to_video", "image_to_video", "image_to_video", "image_to_video", "image_to_video"),
        VideoEnhance("video_enhance", "video_enhance", "video_enhance", "video_enhance", "video_enhance"),
        PhotoRepair("photo_repair", "photo_repair", "photo_repair", "photo_repair", "photo_repair"),

        /**
         * Each constant in this group uses one snake-case key, e.g. valsavel_auto, in all four
         * columns after the first.
         */
        Valsavel("Valsavel", "valsavel", "valsavel", "valsavel", "valsavel"),
        ValsavelAuto("Valsavel Auto", "valsavel_auto", "valsavel_auto", "valsavel_auto", "valsavel_auto"),
        ValsavelShape("Valsavel Shape", "valsavel_shape", "valsavel_shape", "valsavel_shape", "valsavel_shape"),
        ValsavelCheek("Valsavel Cheek", "valsavel_cheek", "valsavel_cheek", "valsavel_cheek", "valsavel_cheek"),
        ValsavelEyes("Valsavel Eyes", "valsavel_eyes", "valsavel_eyes", "valsavel_eyes", "valsavel_eyes"),
        ValsavelMouth("Valsavel Mouth", "valsavel_mouth", "valsavel_mouth", "valsavel_mouth", "valsavel_mouth"),
        ValsavelForehead("Valsavel Forehead", "valsavel_forehead", "valsavel_forehead", "valsavel_forehead", "valsavel_forehead"),
        ValsavelCustom("Valsavel Custom", "valsavel_custom", "valsavel_custom", "valsavel_custom", "valsavel_custom"),

        /**
         * AiGroupPhoto's name ai_group is shorter than its lookup name ai_group_photo.
         */
        AiGroupPhoto("ai_group_photo", "ai_group", "ai_group_photo", "ai_group_photo", "ai_group_photo"),

        /**
         * Every column is empty, so every getter, getLookupName included, returns an empty string.
         */
        UNDEFINED("", "", "", "", ""),

        /**
         * The natural-look texture and tone features that YMKApplyBaseEvent logs. Unset:
         * every column is empty, like UNDEFINED (declared after it, so a
         * lookup by an empty name still finds UNDEFINED first).
         */
        NaturalLookTexture("", "", "", "", ""),
        NaturalLookTone("", "", "", "", "")
        ;

        /**
         * Private and set only by the constructor; mName holds the second constructor argument and
         * mFlurryName the first.
         */
        private String mName;
        private String mLowercaseName;
        private String mFlurryName;
        private String mPrefixName;
        private String featureName;

        /**
         * Example: Foundation is declared with Skin Toner first, so mFlurryName is Skin Toner,
         * mName is Foundation, and mLowercaseName, mPrefixName and featureName are all foundation.
         */
        EventFeature(String flurryName, String name, String lowercaseName, String prefixName, String featureName) {
            mName = name;
            mLowercaseName = lowercaseName;
            mFlurryName = flurryName;
            mPrefixName = prefixName;
            this.featureName = featureName;
        }

        /**
         * Returns the fourth column; it is empty for Mustache and UNDEFINED, so callers must
         * handle an empty result.
         */
        public String getPrefixName() {
            return mPrefixName;
        }

        /**
         * Returns the fifth column, which is empty for many constants, e.g. SkinSmoothener,
         * FaceReshaper and EyeShadow.
         */
        public String getFeatureName() {
            return this.featureName;
        }

        /**
         * Prefers the lowercase column and falls back to the name only when that is null or empty:
         * EyeLiner gives eye_liner, BlemishRemoval gives Blemish Removal, and for UNDEFINED both
         * are empty so the result is an empty string.
         */
        public String getLookupName() {
            return TextUtils.isEmpty(mLowercaseName) ? mName : mLowercaseName;
        }

        /**
         * Returns the second constructor argument, not the first: for Foundation this is
         * Foundation, not Skin Toner.
         */
        public String getName() {
            return mName;
        }

        /**
         * Returns all event features in declaration order.
         */
        public static EventFeature[] allFeatures() {
            // Builds a new array on every call, so a caller may change it without affecting
            // others. The list is kept by hand: a constant added to the enum but not here is not
            // returned, and callers iterate in the order written, ending with UNDEFINED and the
            // two natural-look constants.
            return new EventFeature[]{
                    Looks,
                    SkinSmoothener,
                    Foundation,
                    Blush,
                    FaceReshaper,
                    FaceReshaperLeft,
                    FaceReshaperRight,
                    FaceContour,
                    FaceContourPattern,
                    FaceHighlight,
                    HighlightContour,
                    NoseEnhance,
                    BlemishRemoval,
                    ShineRemoval,
                    FentaRix,
                    Mustache,

                    EyeLiner,
                    Eyelashes,
                    FakeEyelashes,
                    EyeShadow,
                    Eyebrows,
                    EyeColor,
                    EyeBagRemoval,
                    EyeEnlarger,
                    DarkCircle,
                    RednessRemoval,
                    UnevenSkintone,
                    PoreRemoval,
                    DradeZoRemoval,
                    RedEyeRemoval,
                    DoubleEyelid,
                    EyeSparkle,

                    LipColor,
                    FenveBex,
                    TeethWhitener,
                    Wig,
                    PeltaRel,
                    Ombre,
                    EyeWear,
                    HairBand,
                    Necklace,
                    Earrings,
                    Hat,

                    Concealer,
                    Smile,

                    LipReshape,

                    LipWidth,
                    LipHeight,
                    LipHeightUpper,
                    LipHeightLower,
                    LipPeak,
                    LipPlumper,
                    LipWrinkle,

                    ChinReshaper,
                    ChinReshaperLeft,
                    ChinReshaperRight,
                    ChinLength,
                    HeadTop,

                    FaceShorten,
                    FaceLessen,
                    FaceLessenLeft,
                    FaceLessenRight,
                    FaceMiddle,
                    FaceWidth,
                    AppleCheek,
                    FaceCheekbone,
                    FaceJaw,
                    FaceForehead,
                    FaceTemple,
                    FaceTempleLeft,
                    FaceTempleRight,

                    NoseSize,
                    NoseLength,
                    NoseBridge,
                    NoseTip,
                    NoseWing,
                    NoseWidth,
                    NoseRoot,
                    EyeWidth,
                    EyeHeight,
                    EyeLeft,
                    EyeRight,
                    EyeDistance,
                    EyeAngle,

                    Effect,
                    SkinCare,
                    Background,
                    BackgroundColor,

                    Animation,

                    ForeheadLines,
                    EyeWrinkles,
                    NasolabialFolds,
                    AllWrinkle,

                    AiAging,

                    BodyTuner,
                    Slim,

                    BrowReshape,
                    BrowHeight,
                    BrowThickness,
                    BrowArch,
                    BrowDistance,
                    Removal,
                    HeadSize,
                    Taller,

                    AiHairStyle,
                    AiHairStyleGrid,
                    AiEnhance,
                    AiLighting,
                    Beard,
                    AiTransfer,
                    BeautyAgent,
                    FaceSwap,
                    AiRetake,
                    AiReplace,
                    Expansion,
                    AiExpression,
                    AiClothing,
                    AiWardrobe,

                    EyePosition,
                    EyePositionLeft,
                    EyePositionRight,

                    EyeInner,
                    EyeInnerLeft,
                    EyeInnerRight,

                    EyeOuter,
                    EyeOuterLeft,
                    EyeOuterRight,

                    EyeUnder,
                    EyeUnderLeft,
                    EyeUnderRight,

                    EyeTail,
                    EyeTailLeft,
                    EyeTailRight,

                    VShapeFace,
                    VShapeFaceLeft,
                    VShapeFaceRight,

                    PointyChin,
                    PointyChinLeft,
                    PointyChinRight,

                    ReshapeFace,
                    ReshapeNose,
                    ReshapeLip,
                    ReshapeEye,

                    AiStyle,
                    ImageToImage,
                    ImageToVideo,
                    VideoEnhance,
                    PhotoRepair,

                    Valsavel,
                    ValsavelAuto,
                    ValsavelShape,
                    ValsavelCheek,
                    ValsavelEyes,
                    ValsavelMouth,
                    ValsavelForehead,
                    ValsavelCustom,

                    AiGroupPhoto,

                    UNDEFINED,
                    NaturalLookTexture,
                    NaturalLookTone
            };
        }
    }
}
