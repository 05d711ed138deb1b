package com.pf.ymk.model;

import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.pf.ymk.model.YMKFeatures.EventFeature;

import java.util.List;
import java.util.Locale;

/**
 * The variant of a beauty mode an item or a panel tab stands for: contour or highlight of the face
 * contour, false lashes or mascara, the parts of a valsavel, wrinkle or reshape adjustment.
 * Its name is the lower-case constant name, as SKU metadata ("subType"), deep links and intent
 * extras carry it; NONE's name is empty.
 */
public enum ItemSubType {
    NONE(null, EventFeature.UNDEFINED),

    CONTOUR(BeautyMode.FACE_CONTOUR, EventFeature.FaceContourPattern),
    HIGHLIGHT(BeautyMode.FACE_CONTOUR, EventFeature.FaceHighlight),
    HIGHLIGHT_CONTOUR(BeautyMode.FACE_CONTOUR, EventFeature.HighlightContour),

    EYELASHES(BeautyMode.EYE_LASHES, EventFeature.FakeEyelashes),
    MASCARA(BeautyMode.EYE_LASHES, EventFeature.Eyelashes),

    VALSAVEL_AUTO(BeautyMode.VALSAVEL, EventFeature.ValsavelAuto),
    VALSAVEL_SHAPE(BeautyMode.VALSAVEL, EventFeature.ValsavelShape),
    VALSAVEL_CHEEK(BeautyMode.VALSAVEL, EventFeature.ValsavelCheek),
    VALSAVEL_EYES(BeautyMode.VALSAVEL, EventFeature.ValsavelEyes),
    VALSAVEL_MOUTH(BeautyMode.VALSAVEL, EventFeature.ValsavelMouth),
    VALSAVEL_FOREHEAD(BeautyMode.VALSAVEL, EventFeature.ValsavelForehead),
    VALSAVEL_CUSTOM(BeautyMode.VALSAVEL, EventFeature.ValsavelCustom),

    FOREHEAD_LINES(BeautyMode.FOREHEAD_LINES, EventFeature.ForeheadLines),
    EYE_WRINKLE(BeautyMode.EYE_WRINKLES, EventFeature.EyeWrinkles),
    NASOLABIAL_FOLDS(BeautyMode.NASOLABIAL_FOLDS, EventFeature.NasolabialFolds),
    ALL_WRINKLE(BeautyMode.WRINKLE_REMOVAL, EventFeature.AllWrinkle),

    LIP_SIZE(null, EventFeature.LipReshape),
    LIP_WIDTH(null, EventFeature.LipWidth),
    LIP_HEIGHT(null, EventFeature.LipHeight),
    LIP_HEIGHT_UPPER(null, EventFeature.LipHeightUpper),
    LIP_HEIGHT_LOWER(null, EventFeature.LipHeightLower),
    LIP_PEAK(null, EventFeature.LipPeak),
    LIP_PLUMPER(null, EventFeature.LipPlumper),
    LIP_WRINKLE(null, EventFeature.LipWrinkle),

    BROW_HEIGHT(null, EventFeature.BrowHeight),
    BROW_THICKNESS(null, EventFeature.BrowThickness),
    BROW_ARCH(null, EventFeature.BrowArch),
    BROW_DISTANCE(null, EventFeature.BrowDistance),

    FACE_RESHAPE(null, EventFeature.FaceReshaper),
    FACE_WIDTH(null, EventFeature.FaceWidth),
    FACE_TEMPLE(null, EventFeature.FaceTemple),
    FACE_SHORTEN(null, EventFeature.FaceShorten),
    FACE_MIDDLE(null, EventFeature.FaceMiddle),
    FACE_LESSEN(null, EventFeature.FaceLessen),
    FACE_JAW(null, EventFeature.FaceJaw),
    FACE_FOREHEAD(null, EventFeature.FaceForehead),
    FACE_CHEEKBONE(null, EventFeature.FaceCheekbone),
    APPLE_CHEEK(null, EventFeature.AppleCheek),
    V_SHAPE_FACE(null, EventFeature.VShapeFace),
    POINTY_CHIN(null, EventFeature.PointyChin),
    CHIN_RESHAPE(null, EventFeature.ChinReshaper),
    CHIN_LENGTH(null, EventFeature.ChinLength),
    HEAD_TOP(null, EventFeature.HeadTop),
    HEAD_SIZE(null, EventFeature.HeadSize),

    NOSE_SIZE(null, EventFeature.NoseSize),
    NOSE_LENGTH(null, EventFeature.NoseLength),
    NOSE_BRIDGE(null, EventFeature.NoseBridge),
    NOSE_TIP(null, EventFeature.NoseTip),
    NOSE_WING(null, EventFeature.NoseWing),
    NOSE_WIDTH(null, EventFeature.NoseWidth),
    NOSE_ROOT(null, EventFeature.NoseRoot),

    EYE_SIZE(null, EventFeature.EyeEnlarger),
    EYE_WIDTH(null, EventFeature.EyeWidth),
    EYE_HEIGHT(null, EventFeature.EyeHeight),
    EYE_DISTANCE(null, EventFeature.EyeDistance),
    EYE_SLANT(null, EventFeature.EyeAngle),
    EYE_POSITION(null, EventFeature.EyePosition),
    EYE_INNER(null, EventFeature.EyeInner),
    EYE_OUTER(null, EventFeature.EyeOuter),
    EYE_UNDER(null, EventFeature.EyeUnder),
    EYE_TAIL(null, EventFeature.EyeTail);

    /** The mode the sub type belongs to, or null where any mode may name it. */
    private final BeautyMode beautyMode;
    private final EventFeature eventFeature;
    private final String name;

    ItemSubType(BeautyMode beautyMode, EventFeature eventFeature) {
        this.beautyMode = beautyMode;
        this.eventFeature = eventFeature;
        this.name = "NONE".equals(name()) ? "" : name().toLowerCase(Locale.US);
    }

    public String getName() {
        return name;
    }

    /** The beauty mode this sub type belongs to (null for the shared ones). */
    public BeautyMode getBeautyMode() {
        return beautyMode;
    }

    /** The id a panel hands on in the "subType" extra. */
    public String getId() {
        return name;
    }

    /** The value the sub type reports in analytics events. */
    public String getEventName() {
        return name;
    }

    public EventFeature getEventFeature() {
        return eventFeature;
    }

    /** The template / palette ids a SKU of this sub type is stored under. */
    public List<String> getIds() {
        return ImmutableList.of(name);
    }

    /** The sub type names SKU metadata uses for this sub type. */
    public List<String> getTypeNames() {
        return ImmutableList.of(name);
    }

    /**
     * The sub type of the given mode named by name (its name or constant name, any case); an
     * empty, unknown or other mode's name gives NONE.
     */
    public static ItemSubType fromName(BeautyMode beautyMode, String name) {
        if (!TextUtils.isEmpty(name)) {
            for (ItemSubType subType : values()) {
                if ((subType.beautyMode == null || subType.beautyMode == beautyMode)
                        && (subType.name.equalsIgnoreCase(name) || subType.name().equalsIgnoreCase(name))) {
                    return subType;
                }
            }
        }
        return NONE;
    }

    public static ItemSubType from(BeautyMode beautyMode, String name) {
        return fromName(beautyMode, name);
    }

    /** The sub type of the given mode whose ids hold guid, else NONE. */
    public static ItemSubType fromGuid(BeautyMode beautyMode, String guid) {
        if (!TextUtils.isEmpty(guid)) {
            for (ItemSubType subType : values()) {
                if ((subType.beautyMode == null || subType.beautyMode == beautyMode) && subType.getIds().contains(guid)) {
                    return subType;
                }
            }
        }
        return NONE;
    }
}
