/*
 * Enumerates the features a look or edit can apply; each constant hands four fixed attributes to
 * the constructor, and plain getters return them unchanged. Two static EnumSets, built once all
 * constants exist, answer the membership questions shouldBeSavedToLook and hasGeneralSetting. The
 * static lookups scan values() in declaration order and fall back to UNDEFINED, so they never
 * return null. A feature type of UNDEFINED marks a mode that carries no SKU; getSkuFeatures and
 * valueOfSkuType both rely on this, so they always agree on which modes sell products.
 */
package com.pf.ymk.model;

import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.torletro.youcammakeup.jniproxy.VN_MakeupCacheMode;
import com.pf.ymk.model.SkuBeautyMode.FeatureType;
import com.pf.ymk.model.YMKFeatures.EventFeature;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The makeup, reshape and tool features a look or an edit applies; templates name them by tag
 * (see TemplateConsts.toTagName). Each mode knows the menu group it sits in, the SKU feature type
 * its products carry, the analytics feature it reports and the type name deep links use for it.
 * Some callers dispatch on ordinal(): BLUSH, SKIN_TONER, FACE_CONTOUR, EYE_LINES, EYE_LASHES,
 * EYE_SHADOW, EYE_BROW, EYE_CONTACT, LIP_STICK and HAIR_DYE keep the positions they read.
 */
public enum BeautyMode {
    /**
     * Declaration order is the ordinal order and also the scan order of every static lookup below.
     * Inserting or moving a constant anywhere above HAIR_DYE shifts the ordinals that callers read
     * by position.
     */
    BLUSH(MakeupMode.FACE, FeatureType.BLUSH, EventFeature.Blush, "blush"),
    SKIN_TONER(MakeupMode.FACE, FeatureType.SKIN_TONE, EventFeature.Foundation, "skin_toner"),
    /**
     * A feature type of UNDEFINED keeps this mode out of getSkuFeatures, and valueOfSkuType can
     * never return it. The same holds for every constant declared with FeatureType.UNDEFINED.
     */
    SKIN_SMOOTHER(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.SkinSmoothener, "skin_smooth"),
    FACE_RESHAPE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceReshaper, "face_reshaper"),
    FACE_RESHAPE_LEFT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceReshaperLeft, "face_reshaper_left"),
    FACE_RESHAPE_RIGHT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceReshaperRight, "face_reshaper_right"),
    FACE_CONTOUR(MakeupMode.FACE, FeatureType.FACE_CONTOUR_PATTERN, EventFeature.FaceContourPattern, "face_contour_pattern"),
    CONTOUR_NOSE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.NoseEnhance, "nose_enhancement"),
    BLEMISH_REMOVAL(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.BlemishRemoval, "blemish_removal"),
    SHINE_REMOVAL(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.ShineRemoval, "anti_shine"),
    /**
     * FACE_ART and FACE_ART_LAYER_2 report the same event feature, so analytics cannot tell the
     * two layers apart. Only FACE_ART is saved to a look and has a general setting.
     */
    FACE_ART(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FentaRix, "face_art"),
    FACE_ART_LAYER_2(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FentaRix, "face_art_layer_2"),
    MUSTACHE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.Mustache, "mustache"),
    CONCEALER(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.Concealer, "concealer"),
    EYE_LINES(MakeupMode.EYE, FeatureType.EYE_LINE, EventFeature.EyeLiner, "eye_line"),
    EYE_LASHES(MakeupMode.EYE, FeatureType.EYE_LASH, EventFeature.Eyelashes, "eye_lash"),
    EYE_SHADOW(MakeupMode.EYE, FeatureType.EYE_SHADOW, EventFeature.EyeShadow, "eye_shadow"),
    EYE_BAG_REMOVAL(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeBagRemoval, "eye_bag"),
    /**
     * EYE_SIZE and EYE_ENLARGER report the same event feature, EyeEnlarger, but have different
     * deep-link types. Only EYE_SIZE is saved to a look.
     */
    EYE_SIZE(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeEnlarger, "eye_enlarge"),
    EYE_BROW(MakeupMode.EYE, FeatureType.EYE_BROW, EventFeature.Eyebrows, "eye_brow"),
    /**
     * EYE_BROW_SHAPE is the only mode with a general setting that is not saved to a look. Check
     * both sets when adding a mode.
     */
    EYE_BROW_SHAPE(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.BrowReshape, "eye_brow_shape"),
    EYE_CONTACT(MakeupMode.EYE, FeatureType.EYE_CONTACT, EventFeature.EyeColor, "eye_contact"),
    /**
     * The capital R does not matter to valueOfDeepLinkType, which compares ignoring case. For
     * example, both "red_eye_removal" and "RED_EYE_REMOVAL" resolve to this constant.
     */
    RED_EYE_REMOVAL(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.RedEyeRemoval, "red_eye_Removal"),
    DOUBLE_EYELID(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.DoubleEyelid, "eye_lid"),
    EYE_SPARKLE(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeSparkle, "eye_sparkle"),
    LIP_STICK(MakeupMode.MOUTH, FeatureType.LIPSTICK, EventFeature.LipColor, "lipstick"),
    LIP_ART(MakeupMode.MOUTH, FeatureType.LIP_ART, EventFeature.FenveBex, "lip_art"),
    TEETH_WHITENER(MakeupMode.MOUTH, FeatureType.UNDEFINED, EventFeature.TeethWhitener, "teeth_whitener"),
    SMILE(MakeupMode.MOUTH, FeatureType.UNDEFINED, EventFeature.Smile, "smile"),
    /**
     * isAccessory is true for exactly six constants, the ones whose makeup mode is ACCESSORY: this
     * one, EARRINGS, EYE_WEAR, HAIR_BAND, HAT and NECKLACE. This constant alone reports the
     * UNDEFINED event feature, apart from UNDEFINED itself.
     */
    ACCESSORY(MakeupMode.ACCESSORY, FeatureType.UNDEFINED, EventFeature.UNDEFINED, "accessory"),
    AGING(MakeupMode.AI_AGING, FeatureType.UNDEFINED, EventFeature.AiAging, "aging"),
    AI_CLOTHING(MakeupMode.AI_CLOTHING, FeatureType.UNDEFINED, EventFeature.AiClothing, "ai_clothing"),
    /**
     * Deep-link types mix camelCase (aiEnhance, aiExpression, aiLighting, aiReplace, aiExpansion)
     * with snake_case. Lookups match the stored spelling, ignoring case only, so "ai_enhance" does
     * not find this mode.
     */
    AI_ENHANCE(MakeupMode.AI_ENHANCE, FeatureType.UNDEFINED, EventFeature.AiEnhance, "aiEnhance"),
    /**
     * Unlike most AI modes, AI_EXPRESSION and AI_RETAKE sit in the FACE menu group rather than a
     * group of their own.
     */
    AI_EXPRESSION(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.AiExpression, "aiExpression"),
    AI_GROUP_PHOTO(MakeupMode.AI_GROUP_PHOTO, FeatureType.UNDEFINED, EventFeature.AiGroupPhoto, "ai_group_photo"),
    AI_HAIRSTYLE(MakeupMode.AI_HAIRSTYLE, FeatureType.UNDEFINED, EventFeature.AiHairStyle, "ai_hairstyle"),
    AI_LIGHTING(MakeupMode.AI_LIGHTING, FeatureType.UNDEFINED, EventFeature.AiLighting, "aiLighting"),
    AI_REPLACE(MakeupMode.AI_REPLACE, FeatureType.UNDEFINED, EventFeature.AiReplace, "aiReplace"),
    AI_RETAKE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.AiRetake, "ai_retake"),
    AI_TRANSFER(MakeupMode.AI_TRANSFER, FeatureType.UNDEFINED, EventFeature.AiTransfer, "ai_transfer"),
    AI_WARDROBE(MakeupMode.AI_WARDROBE, FeatureType.UNDEFINED, EventFeature.AiWardrobe, "ai_wardrobe"),
    ANIMATION(MakeupMode.ANIMATION, FeatureType.UNDEFINED, EventFeature.Animation, "animation"),
    APPLE_CHEEK(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.AppleCheek, "face_cheek"),
    BACKGROUND(MakeupMode.BACKGROUND, FeatureType.UNDEFINED, EventFeature.Background, "background_filter"),
    BEARD(MakeupMode.BEARD, FeatureType.UNDEFINED, EventFeature.Beard, "beard"),
    BODY_TUNER(MakeupMode.BODYTUNER, FeatureType.UNDEFINED, EventFeature.BodyTuner, "body_tuner"),
    CHIN_LENGTH(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.ChinLength, "chin_length"),
    CHIN_RESHAPE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.ChinReshaper, "chin_reshape"),
    CHIN_RESHAPE_LEFT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.ChinReshaperLeft, "chin_reshape_left"),
    CHIN_RESHAPE_RIGHT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.ChinReshaperRight, "chin_reshape_right"),
    COLOR_EFFECT(MakeupMode.EFFECTS, FeatureType.UNDEFINED, EventFeature.Effect, "effect_filter"),
    DARK_CIRCLE_REMOVAL(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.DarkCircle, "dark_circle_removal"),
    DOUBLE_CHIN_REMOVAL(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.DradeZoRemoval, "double_chin_removal"),
    EARRINGS(MakeupMode.ACCESSORY, FeatureType.EARRINGS, EventFeature.Earrings, "earrings"),
    EXPANSION(MakeupMode.EXPANSION, FeatureType.UNDEFINED, EventFeature.Expansion, "aiExpansion"),
    EYE_DISTANCE(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeDistance, "eye_distance"),
    EYE_ENLARGER(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeEnlarger, "auto_eye_enlarger"),
    EYE_HEIGHT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeHeight, "eye_height"),
    EYE_INNER(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeInner, "eye_inner_corner"),
    EYE_INNER_LEFT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeInnerLeft, "eye_inner_corner_left"),
    EYE_INNER_RIGHT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeInnerRight, "eye_inner_corner_right"),
    EYE_OUTER(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeOuter, "eye_outer_corner"),
    EYE_OUTER_LEFT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeOuterLeft, "eye_outer_corner_left"),
    EYE_OUTER_RIGHT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeOuterRight, "eye_outer_corner_right"),
    EYE_POSITION(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyePosition, "eye_position"),
    EYE_POSITION_LEFT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyePositionLeft, "eye_position_left"),
    EYE_POSITION_RIGHT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyePositionRight, "eye_position_right"),
    EYE_SIZE_LEFT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeLeft, "eye_enlarge_left"),
    EYE_SIZE_RIGHT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeRight, "eye_enlarge_right"),
    EYE_SLANT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeAngle, "eye_slant"),
    EYE_TAIL(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeTail, "eye_tail"),
    EYE_TAIL_LEFT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeTailLeft, "eye_tail_left"),
    EYE_TAIL_RIGHT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeTailRight, "eye_tail_right"),
    EYE_UNDER(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeUnder, "eye_under"),
    EYE_UNDER_LEFT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeUnderLeft, "eye_under_left"),
    EYE_UNDER_RIGHT(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeUnderRight, "eye_under_right"),
    EYE_WEAR(MakeupMode.ACCESSORY, FeatureType.EYE_WEAR, EventFeature.EyeWear, "eye_wear"),
    EYE_WIDTH(MakeupMode.EYE, FeatureType.UNDEFINED, EventFeature.EyeWidth, "eye_width"),
    EYE_WRINKLES(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.EyeWrinkles, "eye_wrinkles"),
    FACE_CHEEKBONE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceCheekbone, "face_cheekbone"),
    FACE_FOREHEAD(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceForehead, "face_forehead"),
    FACE_JAW(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceJaw, "face_jaw"),
    FACE_LESSEN(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceLessen, "face_lessen"),
    FACE_LESSEN_LEFT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceLessenLeft, "face_lessen_left"),
    FACE_LESSEN_RIGHT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceLessenRight, "face_lessen_right"),
    FACE_MIDDLE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceMiddle, "face_middle"),
    /**
     * FACE_RESHAPER and FACE_RESHAPE are separate modes with different deep-link types
     * ("auto_face_reshaper" versus "face_reshaper") and different event features. Only
     * FACE_RESHAPE is saved to a look.
     */
    FACE_RESHAPER(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.ReshapeFace, "auto_face_reshaper"),
    FACE_SHORTEN(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceShorten, "face_shorten"),
    FACE_SWAP(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceSwap, "face_swap"),
    FACE_TEMPLE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceTemple, "face_temple"),
    FACE_TEMPLE_LEFT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceTempleLeft, "face_temple_left"),
    FACE_TEMPLE_RIGHT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceTempleRight, "face_temple_right"),
    FACE_WIDTH(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.FaceWidth, "face_width"),
    FOREHEAD_LINES(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.ForeheadLines, "forehead_lines"),
    HAIR_BAND(MakeupMode.ACCESSORY, FeatureType.HAIR_BAND, EventFeature.HairBand, "hair_band"),
    /**
     * HAIR_DYE shares the WIG menu group with WIG, but each has its own SKU feature type.
     * valueOfSkuType therefore tells the two apart.
     */
    HAIR_DYE(MakeupMode.WIG, FeatureType.HAIR_DYE, EventFeature.PeltaRel, "hair_dye"),
    HAT(MakeupMode.ACCESSORY, FeatureType.HAT, EventFeature.Hat, "hat"),
    HEAD_SIZE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.HeadSize, "head_size"),
    HEAD_TOP(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.HeadTop, "head_top"),
    LIP_HEIGHT(MakeupMode.MOUTH, FeatureType.UNDEFINED, EventFeature.LipHeight, "lip_height"),
    LIP_HEIGHT_LOWER(MakeupMode.MOUTH, FeatureType.UNDEFINED, EventFeature.LipHeightLower, "lip_height_lower"),
    LIP_HEIGHT_UPPER(MakeupMode.MOUTH, FeatureType.UNDEFINED, EventFeature.LipHeightUpper, "lip_height_upper"),
    LIP_PEAK(MakeupMode.MOUTH, FeatureType.UNDEFINED, EventFeature.LipPeak, "lip_peak"),
    LIP_PLUMPER(MakeupMode.MOUTH, FeatureType.UNDEFINED, EventFeature.LipPlumper, "lip_plumper"),
    LIP_SIZE(MakeupMode.MOUTH, FeatureType.UNDEFINED, EventFeature.LipReshape, "lip_reshape"),
    LIP_WIDTH(MakeupMode.MOUTH, FeatureType.UNDEFINED, EventFeature.LipWidth, "lip_width"),
    LIP_WRINKLE(MakeupMode.MOUTH, FeatureType.UNDEFINED, EventFeature.LipWrinkle, "lip_wrinkle"),
    LOOK(MakeupMode.LOOKS, FeatureType.UNDEFINED, EventFeature.Looks, "look"),
    NASOLABIAL_FOLDS(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.NasolabialFolds, "nasolabial_folds"),
    NECKLACE(MakeupMode.ACCESSORY, FeatureType.NECKLACE, EventFeature.Necklace, "necklace"),
    NOSE_BRIDGE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.NoseBridge, "nose_bridge"),
    /**
     * The deep-link type does not always echo the constant name. For example, "nose_lift" resolves
     * to NOSE_LENGTH, "lip_reshape" to LIP_SIZE and "skin_smooth" to SKIN_SMOOTHER.
     */
    NOSE_LENGTH(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.NoseLength, "nose_lift"),
    NOSE_ROOT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.NoseRoot, "nose_root"),
    NOSE_SIZE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.NoseSize, "nose_size"),
    NOSE_TIP(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.NoseTip, "nose_tip"),
    NOSE_WIDTH(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.NoseWidth, "nose_width"),
    NOSE_WING(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.NoseWing, "nose_wing"),
    OBJECT_REMOVAL(MakeupMode.OBJECT_REMOVAL, FeatureType.UNDEFINED, EventFeature.Removal, "object_removal"),
    PHOTO_REPAIR(MakeupMode.PHOTO_REPAIR, FeatureType.UNDEFINED, EventFeature.PhotoRepair, "photo_repair"),
    POINTY_CHIN(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.PointyChin, "pointy_chin"),
    POINTY_CHIN_LEFT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.PointyChinLeft, "pointy_chin_left"),
    POINTY_CHIN_RIGHT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.PointyChinRight, "pointy_chin_right"),
    PORE_REMOVAL(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.PoreRemoval, "pore_removal"),
    REDNESS_REMOVAL(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.RednessRemoval, "redness_removal"),
    SKIN_CARE(MakeupMode.FACE, FeatureType.SKIN_CARE, EventFeature.SkinCare, "skin_care"),
    SLIM(MakeupMode.SLIM, FeatureType.UNDEFINED, EventFeature.Slim, "slim"),
    TALLER(MakeupMode.TALLER, FeatureType.UNDEFINED, EventFeature.Taller, "taller"),
    UNEVEN_SKINTONE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.UnevenSkintone, "uneven_skintone"),
    VALSAVEL(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.Valsavel, "valsavel"),
    V_SHAPE_FACE(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.VShapeFace, "vshape_face"),
    V_SHAPE_FACE_LEFT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.VShapeFaceLeft, "vshape_face_left"),
    V_SHAPE_FACE_RIGHT(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.VShapeFaceRight, "vshape_face_right"),
    WIG(MakeupMode.WIG, FeatureType.WIG, EventFeature.Wig, "wig"),
    WRINKLE_REMOVAL(MakeupMode.FACE, FeatureType.UNDEFINED, EventFeature.AllWrinkle, "wrinkle_removal"),
    /**
     * The empty deep-link type is never matched: empty input returns before the scan, and
     * non-empty input never equals "". UNDEFINED is therefore reached only as the fallback result.
     */
    UNDEFINED(MakeupMode.UNDEFINED, FeatureType.UNDEFINED, EventFeature.UNDEFINED, "");

    /** Modes a look template stores, under the tag names TemplateConsts writes and reads. */
    private static final Set<BeautyMode> LOOK_MODES = Collections.unmodifiableSet(EnumSet.of(
            BLUSH,
            SKIN_TONER,
            SKIN_SMOOTHER,
            FACE_RESHAPE,
            FACE_RESHAPE_LEFT,
            FACE_RESHAPE_RIGHT,
            FACE_CONTOUR,
            CONTOUR_NOSE,
            BLEMISH_REMOVAL,
            SHINE_REMOVAL,
            FACE_ART,
            MUSTACHE,
            EYE_LINES,
            EYE_LASHES,
            EYE_SHADOW,
            EYE_BAG_REMOVAL,
            EYE_SIZE,
            EYE_BROW,
            EYE_CONTACT,
            RED_EYE_REMOVAL,
            DOUBLE_EYELID,
            LIP_STICK,
            LIP_ART,
            TEETH_WHITENER,
            APPLE_CHEEK,
            BACKGROUND,
            CHIN_LENGTH,
            CHIN_RESHAPE,
            CHIN_RESHAPE_LEFT,
            CHIN_RESHAPE_RIGHT,
            COLOR_EFFECT,
            EARRINGS,
            EYE_DISTANCE,
            EYE_HEIGHT,
            EYE_INNER,
            EYE_INNER_LEFT,
            EYE_INNER_RIGHT,
            EYE_OUTER,
            EYE_OUTER_LEFT,
            EYE_OUTER_RIGHT,
            EYE_POSITION,
            EYE_POSITION_LEFT,
            EYE_POSITION_RIGHT,
            EYE_SIZE_LEFT,
            EYE_SIZE_RIGHT,
            EYE_SLANT,
            EYE_TAIL,
            EYE_TAIL_LEFT,
            EYE_TAIL_RIGHT,
            EYE_UNDER,
            EYE_UNDER_LEFT,
            EYE_UNDER_RIGHT,
            EYE_WEAR,
            EYE_WIDTH,
            FACE_CHEEKBONE,
            FACE_FOREHEAD,
            FACE_JAW,
            FACE_LESSEN,
            FACE_LESSEN_LEFT,
            FACE_LESSEN_RIGHT,
            FACE_MIDDLE,
            FACE_SHORTEN,
            FACE_TEMPLE,
            FACE_TEMPLE_LEFT,
            FACE_TEMPLE_RIGHT,
            FACE_WIDTH,
            HAIR_BAND,
            HAIR_DYE,
            HAT,
            HEAD_SIZE,
            HEAD_TOP,
            LIP_HEIGHT,
            LIP_HEIGHT_LOWER,
            LIP_HEIGHT_UPPER,
            LIP_PEAK,
            LIP_SIZE,
            LIP_WIDTH,
            NECKLACE,
            NOSE_BRIDGE,
            NOSE_LENGTH,
            NOSE_ROOT,
            NOSE_SIZE,
            NOSE_TIP,
            NOSE_WIDTH,
            NOSE_WING,
            POINTY_CHIN,
            POINTY_CHIN_LEFT,
            POINTY_CHIN_RIGHT,
            V_SHAPE_FACE,
            V_SHAPE_FACE_LEFT,
            V_SHAPE_FACE_RIGHT,
            WIG,
            EYE_SPARKLE));

    /** Modes whose settings live in a layer of their own (AbstractMakeupState.getGeneralSetting). */
    private static final Set<BeautyMode> GENERAL_SETTING_MODES = Collections.unmodifiableSet(EnumSet.of(
            FACE_CONTOUR, HAIR_DYE, LIP_STICK, LIP_ART, WIG, BLUSH, EYE_SHADOW, EYE_LASHES, EYE_CONTACT,
            EYE_LINES, EYE_BROW, EYE_BROW_SHAPE, SKIN_TONER, BACKGROUND, DOUBLE_EYELID, EYE_WEAR,
            NECKLACE, EARRINGS, HAIR_BAND, HAT, COLOR_EFFECT, FACE_ART));

    /**
     * Each field is set once per constant by the constructor. None of them may be null: the
     * lookups below dereference deepLinkType and a non-UNDEFINED featureType without checking.
     */
    private final MakeupMode makeupMode;
    private final FeatureType featureType;
    private final EventFeature eventFeature;
    private final String deepLinkType;

    /**
     * Arguments are stored as given, with no null checks. A null deepLinkType would make
     * valueOfDeepLinkType throw for any non-empty input. A null featureType passes the UNDEFINED
     * guard in valueOfSkuType, so toString would then throw.
     */
    BeautyMode(MakeupMode makeupMode, FeatureType featureType, EventFeature eventFeature, String deepLinkType) {
        this.makeupMode = makeupMode;
        this.featureType = featureType;
        this.eventFeature = eventFeature;
        this.deepLinkType = deepLinkType;
    }

    /** The menu group (makeup mode) the mode's panel opens under. */
    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    /** The SKU feature type of the mode's products; UNDEFINED for modes that sell no SKU. */
    public FeatureType getFeatureType() {
        return featureType;
    }

    public EventFeature getEventFeature() {
        return eventFeature;
    }

    /** The engine's makeup cache mode of this mode: the engine stand-in names none, so null. */
    public VN_MakeupCacheMode getMakeupCacheMode() {
        // Every constant returns null here, so callers must check the result before using it.
        return null;
    }

    /** The type name deep links and the "SkuType" / "panel_subtype" extras carry for this mode. */
    public String getDeepLinkType() {
        return deepLinkType;
    }

    /**
     * This depends only on the menu group, not on the feature type. For example, ACCESSORY itself
     * has feature type UNDEFINED yet still counts.
     */
    public boolean isAccessory() {
        return makeupMode == MakeupMode.ACCESSORY;
    }

    /**
     * EnumSet membership is a constant-time bit test. The set lists most, but not all, modes; for
     * example, FACE_ART_LAYER_2, EYE_ENLARGER and EYE_BROW_SHAPE are left out.
     */
    public boolean shouldBeSavedToLook() {
        return LOOK_MODES.contains(this);
    }

    /**
     * Twenty-two modes belong to this set. Adding a mode to it does not add it to the look set,
     * which is maintained separately.
     */
    public boolean hasGeneralSetting() {
        return GENERAL_SETTING_MODES.contains(this);
    }

    /** Case-insensitive; an empty or unknown type gives UNDEFINED. */
    public static BeautyMode valueOfDeepLinkType(String deepLinkType) {
        // TextUtils.isEmpty treats null and "" alike, so both give UNDEFINED without scanning.
        if (!TextUtils.isEmpty(deepLinkType)) {
            for (BeautyMode mode : values()) {
                // No two deep-link types are equal even ignoring case, so at most one constant can
                // match. A new type that collided with an existing one would lose to whichever
                // constant is declared first.
                if (mode.deepLinkType.equalsIgnoreCase(deepLinkType)) {
                    return mode;
                }
            }
        }
        return UNDEFINED;
    }

    /** The mode that sells SKUs of the given feature type (case-insensitive), else UNDEFINED. */
    public static BeautyMode valueOfSkuType(String skuType) {
        // As with deep-link types, null and empty input skip the scan and give UNDEFINED.
        if (!TextUtils.isEmpty(skuType)) {
            for (BeautyMode mode : values()) {
                // The UNDEFINED guard matters. Without it, a skuType equal to
                // FeatureType.UNDEFINED's string would return SKIN_SMOOTHER, the first constant
                // declared with that type, instead of falling through to UNDEFINED. Every
                // non-UNDEFINED feature type belongs to exactly one constant, so each one maps
                // back to a single mode; the comparison uses FeatureType's toString.
                if (mode.featureType != FeatureType.UNDEFINED && mode.featureType.toString().equalsIgnoreCase(skuType)) {
                    return mode;
                }
            }
        }
        return UNDEFINED;
    }

    /** The modes that carry SKUs, in declaration order. */
    public static List<BeautyMode> getSkuFeatures() {
        // Each call builds a new Guava immutable list; callers that want one shared list must
        // cache it themselves.
        ImmutableList.Builder<BeautyMode> features = ImmutableList.builder();
        for (BeautyMode mode : values()) {
            // The same test valueOfSkuType applies, which gives eighteen modes, from BLUSH through
            // WIG, in declaration order.
            if (mode.featureType != FeatureType.UNDEFINED) {
                features.add(mode);
            }
        }
        return features.build();
    }
}
