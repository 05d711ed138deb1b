/*
 * Converts template text into values and back: it parses number strings leniently, maps beauty
 * modes to and from the tag names templates use, and holds fixed tables of tag names, folder
 * names, pattern position bits and locale codes. parseFloat delegates to parseFloatOrDefault,
 * which tries Float.parseFloat, then parseWhole with two locales, then the default locale.
 * toTagName and fromTagName are two separate switches that must stay in step so a mode survives a
 * round trip, and TAG_NAMES, Type and Type.allTypes list the same categories in the same order.
 * The nested helpers edit MakeupColor lists in place. The only mutable state is the static
 * intensity, which every caller shares through its getter and setter.
 */
package com.pf.ymk.template;

import android.graphics.Point;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.pf.common.utility.Log;
import com.pf.common.utility.LocaleDefaults;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static or nested types, so nothing here needs an instance.
 */
public class TemplateConsts {

    /**
     * Sentinel meaning no point has been set. android.graphics.Point has public mutable x and y
     * fields and this one instance is shared by every caller, so compare against it and never
     * write to it.
     */
    public static final Point UNSET_POINT = new Point(-1, -1);
    /**
     * Closed interval, so both ends are inside: contains(1f) and contains(-1f) are true, while
     * contains(1.0001f) is false.
     */
    public static final Range<Float> UNIT_RANGE = Range.closed(-1f, 1f);
    /**
     * Unmodifiable list, filled once in the static block below before any other code can read it;
     * calling add on it throws UnsupportedOperationException.
     */
    public static final ImmutableList<String> EYEBROW_TEMPLATE_NAMES;

    static {
        EYEBROW_TEMPLATE_NAMES = ImmutableList.<String>builder()
                                              .add("Eyebrow_general")
                                              .add("3D_Eyebrow_12")
                                              .build();
    }

    /**
     * Same as parseFloatOrDefault with -1f as the fallback. Null or empty text and text that no
     * parser accepts all yield -1f, so a real -1 in the input cannot be told apart from a failure.
     */
    public static float parseFloat(final String value) {
        return parseFloatOrDefault(value, -1f);
    }

    /**
     * Tries parsers from strictest to most lenient and returns the first success:
     * Float.parseFloat, then a whole-string French parse, then a whole-string parse in
     * Arabic-script digits, then a default-locale parse that may stop early. If every step fails,
     * the error is logged and defaultValue is returned.
     */
    public static float parseFloatOrDefault(final String value, final float defaultValue) {
        // Only null and "" return here. Whitespace-only text passes this check, trims to "", and
        // fails every parser in turn before defaultValue comes back.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        // Trimming first lets " 2.5 " parse, and every fallback below sees the trimmed text.
        final String trimmed = value.trim();
        float result;
        boolean valid = true;
        //noinspection OverlyBroadCatchBlock
        try {
            // Locale-independent. It accepts "2.5", "-1", "1e3" (1000.0) and a trailing f or d as
            // in "2.5f", but rejects "2,5", which goes on to the fallbacks.
            result = Float.parseFloat(trimmed);
        } catch (Exception e) {
            valid = false;
            result = defaultValue;
        }
        // If the plain parse failed, result already holds defaultValue here, and that is what
        // comes back unless a fallback below succeeds.
        if (valid) {
            return result;
        }
        // Fall back to locale-specific number formats
        try {
            // The French format uses a comma as the decimal separator, so "2,5" gives 2.5.
            // parseWhole rejects the text if any character is left over, as in "2,5x".
            result = parseWhole(NumberFormat.getInstance(Locale.FRANCE), trimmed);
        } catch (ParseException e) {
            try {
                // The u-nu-arab extension selects Arabic-Indic digits, so text written in that
                // script is tried at this step, again requiring the whole string to parse.
                result = parseWhole(NumberFormat.getInstance(new Locale.Builder().setLanguage("ar").setExtension('u', "nu-arab").build()), trimmed);
            } catch (ParseException e1) {
                try {
                    // Last resort. Unlike parseWhole, NumberFormat.parse(String) accepts a valid
                    // prefix and ignores the rest, so with an English default locale "12px" yields
                    // 12.0. It throws only when no number starts the text.
                    result = NumberFormat.getInstance(LocaleDefaults.getDefaultLocale()).parse(trimmed).floatValue();
                } catch (ParseException e2) {
                    // Reached only when all four parsers failed; result still holds defaultValue,
                    // which is returned after this log line.
                    Log.errorWithThrowable("TemplateConsts", "atof failed", e2);
                }
            }
        }

        return result;
    }

    /**
     * Parses text with the given format, throwing ParseException unless the whole text is consumed.
     */
    private static float parseWhole(final NumberFormat format, final String text) throws ParseException {
        // Starts at index 0. After parsing, getIndex() is the first character not consumed, and
        // getErrorIndex() is where parsing failed, or -1 if it never failed.
        final ParsePosition pos = new ParsePosition(0);
        final Number number = format.parse(text, pos);
        // Null means nothing at the start was a number; an index short of the length means there
        // is trailing text. With the French format, "3,5x" stops at index 3 of 4 and throws, while
        // "3,5" reaches index 3, its full length, and returns 3.5.
        if (number == null || pos.getIndex() != text.length()) {
            // The reported offset is the larger of the two indexes, so a failure with no error
            // index (-1) reports how far parsing got.
            throw new ParseException(text, Math.max(pos.getErrorIndex(), pos.getIndex()));
        }
        return number.floatValue();
    }

    /**
     * Unlike parseFloat there is no fallback. Null or "" gives -1, but any other text that is not
     * a plain base-10 int after trimming, such as "2.5" or "3000000000", makes Integer.parseInt
     * throw NumberFormatException to the caller.
     */
    public static int parseInt(final String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        return Integer.parseInt(value.trim());
    }

    /**
     * Same as parseInt except that the empty case returns defaultValue. Non-numeric text still
     * throws NumberFormatException rather than producing the default.
     */
    public static int parseIntOrDefault(final String value, final int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return Integer.parseInt(value.trim());
    }

    /**
     * Gives the tag name a template uses for a mode, and must mirror fromTagName: for every mode
     * with a case here, fromTagName(toTagName(mode)) returns that same mode. A null mode throws
     * NullPointerException at the switch.
     */
    public static String toTagName(final BeautyMode beautyMode) {
        switch (beautyMode) {
        case EYE_LASHES:
            return "eye_lash";
        case EYE_LINES:
            return "eye_line";
        case EYE_SHADOW:
            return "eye_shadow";
        case EYE_BROW:
            return "eye_brow";
        case EYE_CONTACT:
            return "eye_contact";
        case BLUSH:
            return "blush";
        case SKIN_TONER:
            return "skin_toner";
        case LIP_STICK:
            return "lipstick";
        case LIP_ART:
            return "lip_art";
        case EYE_BAG_REMOVAL:
            return "eye_bag";
        case DOUBLE_EYELID:
            return "eye_lid";
        case SHINE_REMOVAL:
            return "anti_shine";
        case SKIN_SMOOTHER:
            return "skin_smooth";
        case TEETH_WHITENER:
            return "teeth_whitener";
        case RED_EYE_REMOVAL:
            // The capital R is part of the tag. fromTagName matches case-sensitively, so
            // "red_eye_removal" would come back as UNDEFINED.
            return "red_eye_Removal";
        case BLEMISH_REMOVAL:
            return "blemish_removal";
        case WIG:
            return "wig";
        case EYE_WEAR:
            return "eye_wear";
        case HAIR_BAND:
            return "hair_band";
        case NECKLACE:
            return "necklace";
        case EARRINGS:
            return "earrings";
        case HAT:
            return "hat";
        case HAIR_DYE:
            return "hair_dye";
        case FACE_ART:
            return "face_art";
        case MUSTACHE:
            return "mustache";
        case FACE_CONTOUR:
            return "face_contour_pattern";
        case COLOR_EFFECT:
            return "effect_filter";
        case BACKGROUND:
            return "background_filter";
        case LIP_SIZE:
            return "lip_reshape";
        case LIP_WIDTH:
            return "lip_width";
        case LIP_HEIGHT:
            return "lip_height";
        case LIP_HEIGHT_UPPER:
            return "lip_height_upper";
        case LIP_HEIGHT_LOWER:
            return "lip_height_lower";
        case LIP_PEAK:
            return "lip_peak";
        case FACE_RESHAPE:
            return "face_reshaper";
        case FACE_RESHAPE_LEFT:
            return "face_reshaper_left";
        case FACE_RESHAPE_RIGHT:
            return "face_reshaper_right";
        case HEAD_SIZE:
            return "head_size";
        case CHIN_RESHAPE:
            return "chin_reshape";
        case CHIN_RESHAPE_LEFT:
            return "chin_reshape_left";
        case CHIN_RESHAPE_RIGHT:
            return "chin_reshape_right";
        case CHIN_LENGTH:
            return "chin_length";
        case HEAD_TOP:
            return "head_top";
        case FACE_SHORTEN:
            return "face_shorten";
        case FACE_LESSEN:
            return "face_lessen";
        case FACE_LESSEN_LEFT:
            return "face_lessen_left";
        case FACE_LESSEN_RIGHT:
            return "face_lessen_right";
        case FACE_MIDDLE:
            return "face_middle";
        case FACE_WIDTH:
            return "face_width";
        case APPLE_CHEEK:
            return "face_cheek";
        case FACE_CHEEKBONE:
            return "face_cheekbone";
        case FACE_JAW:
            return "face_jaw";
        case FACE_FOREHEAD:
            return "face_forehead";
        case FACE_TEMPLE:
            return "face_temple";
        case FACE_TEMPLE_LEFT:
            return "face_temple_left";
        case FACE_TEMPLE_RIGHT:
            return "face_temple_right";
        case V_SHAPE_FACE:
            return "vshape_face";
        case V_SHAPE_FACE_LEFT:
            return "vshape_face_left";
        case V_SHAPE_FACE_RIGHT:
            return "vshape_face_right";
        case POINTY_CHIN:
            return "pointy_chin";
        case POINTY_CHIN_LEFT:
            return "pointy_chin_left";
        case POINTY_CHIN_RIGHT:
            return "pointy_chin_right";
        case CONTOUR_NOSE:
            return "nose_enhancement";
        case NOSE_SIZE:
            return "nose_size";
        case NOSE_LENGTH:
            return "nose_lift";
        case NOSE_BRIDGE:
            return "nose_bridge";
        case NOSE_TIP:
            return "nose_tip";
        case NOSE_WING:
            return "nose_wing";
        case NOSE_WIDTH:
            return "nose_width";
        case NOSE_ROOT:
            return "nose_root";
        case EYE_SIZE:
            return "eye_enlarge";
        case EYE_SIZE_LEFT:
            return "eye_enlarge_left";
        case EYE_SIZE_RIGHT:
            return "eye_enlarge_right";
        case EYE_WIDTH:
            return "eye_width";
        case EYE_HEIGHT:
            return "eye_height";
        case EYE_DISTANCE:
            return "eye_distance";
        case EYE_SLANT:
            return "eye_slant";
        case EYE_POSITION:
            return "eye_position";
        case EYE_POSITION_LEFT:
            return "eye_position_left";
        case EYE_POSITION_RIGHT:
            return "eye_position_right";
        case EYE_INNER:
            return "eye_inner_corner";
        case EYE_INNER_LEFT:
            return "eye_inner_corner_left";
        case EYE_INNER_RIGHT:
            return "eye_inner_corner_right";
        case EYE_OUTER:
            return "eye_outer_corner";
        case EYE_OUTER_LEFT:
            return "eye_outer_corner_left";
        case EYE_OUTER_RIGHT:
            return "eye_outer_corner_right";
        case EYE_UNDER:
            return "eye_under";
        case EYE_UNDER_LEFT:
            return "eye_under_left";
        case EYE_UNDER_RIGHT:
            return "eye_under_right";
        case EYE_TAIL:
            return "eye_tail";
        case EYE_TAIL_LEFT:
            return "eye_tail_left";
        case EYE_TAIL_RIGHT:
            return "eye_tail_right";
        // Modes with no case here, such as UNDEFINED and EYE_SPARKLE, give "". fromTagName has no
        // case for "", so it maps back to UNDEFINED.
        default:
            return "";
        }
    }

    /**
     * Inverse of toTagName with exact, case-sensitive matching. Unknown text gives
     * BeautyMode.UNDEFINED rather than an exception, but a null tagName throws
     * NullPointerException because a switch on a String calls hashCode on it.
     */
    public static BeautyMode fromTagName(final String tagName) {
        switch (tagName) {
        case "eye_line":
            return BeautyMode.EYE_LINES;
        case "lipstick":
            return BeautyMode.LIP_STICK;
        case "eye_shadow":
            return BeautyMode.EYE_SHADOW;
        case "eye_brow":
            return BeautyMode.EYE_BROW;
        case "blush":
            return BeautyMode.BLUSH;
        case "skin_toner":
            return BeautyMode.SKIN_TONER;
        case "lip_art":
            return BeautyMode.LIP_ART;
        case "eye_bag":
            return BeautyMode.EYE_BAG_REMOVAL;
        case "eye_lid":
            return BeautyMode.DOUBLE_EYELID;
        case "anti_shine":
            return BeautyMode.SHINE_REMOVAL;
        case "skin_smooth":
            return BeautyMode.SKIN_SMOOTHER;
        case "teeth_whitener":
            return BeautyMode.TEETH_WHITENER;
        case "red_eye_Removal":
            return BeautyMode.RED_EYE_REMOVAL;
        case "blemish_removal":
            return BeautyMode.BLEMISH_REMOVAL;
        // toTagName has no case producing this tag, so EYE_SPARKLE is reachable only in this
        // direction.
        case "eye_sparkle":
            return BeautyMode.EYE_SPARKLE;
        case "wig":
            return BeautyMode.WIG;
        case "eye_wear":
            return BeautyMode.EYE_WEAR;
        case "hair_band":
            return BeautyMode.HAIR_BAND;
        case "necklace":
            return BeautyMode.NECKLACE;
        case "earrings":
            return BeautyMode.EARRINGS;
        case "hat":
            return BeautyMode.HAT;
        case "hair_dye":
            return BeautyMode.HAIR_DYE;
        case "face_art":
            return BeautyMode.FACE_ART;
        case "mustache":
            return BeautyMode.MUSTACHE;
        case "face_contour_pattern":
            return BeautyMode.FACE_CONTOUR;
        case "eye_lash":
            return BeautyMode.EYE_LASHES;
        case "eye_contact":
            return BeautyMode.EYE_CONTACT;
        case "effect_filter":
            return BeautyMode.COLOR_EFFECT;
        case "background_filter":
            return BeautyMode.BACKGROUND;
        case "lip_reshape":
            return BeautyMode.LIP_SIZE;
        case "lip_width":
            return BeautyMode.LIP_WIDTH;
        case "lip_height":
            return BeautyMode.LIP_HEIGHT;
        case "lip_height_upper":
            return BeautyMode.LIP_HEIGHT_UPPER;
        case "lip_height_lower":
            return BeautyMode.LIP_HEIGHT_LOWER;
        case "lip_peak":
            return BeautyMode.LIP_PEAK;
        case "face_reshaper":
            return BeautyMode.FACE_RESHAPE;
        case "face_reshaper_left":
            return BeautyMode.FACE_RESHAPE_LEFT;
        case "face_reshaper_right":
            return BeautyMode.FACE_RESHAPE_RIGHT;
        case "head_size":
            return BeautyMode.HEAD_SIZE;
        case "chin_reshape":
            return BeautyMode.CHIN_RESHAPE;
        case "chin_reshape_left":
            return BeautyMode.CHIN_RESHAPE_LEFT;
        case "chin_reshape_right":
            return BeautyMode.CHIN_RESHAPE_RIGHT;
        case "chin_length":
            return BeautyMode.CHIN_LENGTH;
        case "head_top":
            return BeautyMode.HEAD_TOP;
        case "face_shorten":
            return BeautyMode.FACE_SHORTEN;
        case "face_lessen":
            return BeautyMode.FACE_LESSEN;
        case "face_lessen_left":
            return BeautyMode.FACE_LESSEN_LEFT;
        case "face_lessen_right":
            return BeautyMode.FACE_LESSEN_RIGHT;
        case "face_middle":
            return BeautyMode.FACE_MIDDLE;
        case "face_width":
            return BeautyMode.FACE_WIDTH;
        case "face_cheek":
            return BeautyMode.APPLE_CHEEK;
        case "face_cheekbone":
            return BeautyMode.FACE_CHEEKBONE;
        case "face_jaw":
            return BeautyMode.FACE_JAW;
        case "face_forehead":
            return BeautyMode.FACE_FOREHEAD;
        case "face_temple":
            return BeautyMode.FACE_TEMPLE;
        case "face_temple_left":
            return BeautyMode.FACE_TEMPLE_LEFT;
        case "face_temple_right":
            return BeautyMode.FACE_TEMPLE_RIGHT;
        case "vshape_face":
            return BeautyMode.V_SHAPE_FACE;
        case "vshape_face_left":
            return BeautyMode.V_SHAPE_FACE_LEFT;
        case "vshape_face_right":
            return BeautyMode.V_SHAPE_FACE_RIGHT;
        case "pointy_chin":
            return BeautyMode.POINTY_CHIN;
        case "pointy_chin_left":
            return BeautyMode.POINTY_CHIN_LEFT;
        case "pointy_chin_right":
            return BeautyMode.POINTY_CHIN_RIGHT;
        case "nose_size":
            return BeautyMode.NOSE_SIZE;
        case "nose_lift":
            return BeautyMode.NOSE_LENGTH;
        case "nose_bridge":
            return BeautyMode.NOSE_BRIDGE;
        case "nose_tip":
            return BeautyMode.NOSE_TIP;
        case "nose_wing":
            return BeautyMode.NOSE_WING;
        case "nose_width":
            return BeautyMode.NOSE_WIDTH;
        case "nose_root":
            return BeautyMode.NOSE_ROOT;
        case "nose_enhancement":
            return BeautyMode.CONTOUR_NOSE;
        case "eye_enlarge":
            return BeautyMode.EYE_SIZE;
        case "eye_enlarge_left":
            return BeautyMode.EYE_SIZE_LEFT;
        case "eye_enlarge_right":
            return BeautyMode.EYE_SIZE_RIGHT;
        case "eye_width":
            return BeautyMode.EYE_WIDTH;
        case "eye_height":
            return BeautyMode.EYE_HEIGHT;
        case "eye_distance":
            return BeautyMode.EYE_DISTANCE;
        case "eye_slant":
            return BeautyMode.EYE_SLANT;
        case "eye_position":
            return BeautyMode.EYE_POSITION;
        case "eye_position_left":
            return BeautyMode.EYE_POSITION_LEFT;
        case "eye_position_right":
            return BeautyMode.EYE_POSITION_RIGHT;
        case "eye_inner_corner":
            return BeautyMode.EYE_INNER;
        case "eye_inner_corner_left":
            return BeautyMode.EYE_INNER_LEFT;
        case "eye_inner_corner_right":
            return BeautyMode.EYE_INNER_RIGHT;
        case "eye_outer_corner":
            return BeautyMode.EYE_OUTER;
        case "eye_outer_corner_left":
            return BeautyMode.EYE_OUTER_LEFT;
        case "eye_outer_corner_right":
            return BeautyMode.EYE_OUTER_RIGHT;
        case "eye_under":
            return BeautyMode.EYE_UNDER;
        case "eye_under_left":
            return BeautyMode.EYE_UNDER_LEFT;
        case "eye_under_right":
            return BeautyMode.EYE_UNDER_RIGHT;
        case "eye_tail":
            return BeautyMode.EYE_TAIL;
        case "eye_tail_left":
            return BeautyMode.EYE_TAIL_LEFT;
        case "eye_tail_right":
            return BeautyMode.EYE_TAIL_RIGHT;
        default:
            return BeautyMode.UNDEFINED;
        }
    }

    /**
     * Holds the tag names of every Type in the order of Type's constants and allTypes(), so entry
     * i is the tag of Type.values()[i]. A new Type needs its tag added here at the same position.
     * The array itself is mutable and shared.
     */
    public static final String[] TAG_NAMES = {"eye_brow",
                                              "eye_shadow",
                                              "eye_line",
                                              "eye_lash",
                                              "eye_contact",
                                              "eye_lid",
                                              "lipstick",
                                              "lip_art",
                                              "blush",
                                              "skin_toner",
                                              "wig",
                                              "eye_wear",
                                              "hair_band",
                                              "necklace",
                                              "earrings",
                                              "hat",
                                              "hair_dye",
                                              "face_art",
                                              "mustache",
                                              "face_contour_pattern",
                                              "effect_filter",
                                              "background_filter"
    };

    /**
     * Template categories, each with two strings. tagName is what fromTagName matches; folderName
     * is a second public name that differs from the tag for some types (EYE_BROW uses "eyebrow")
     * and matches it for others ("lipstick").
     */
    public enum Type {
        EYE_BROW("eye_brow", "eyebrow"),
        EYE_SHADOW("eye_shadow", "eyeshadow"),
        EYE_LINE("eye_line", "eyeline"),
        EYE_LASH("eye_lash", "eyelash"),
        EYE_CONTACT("eye_contact", "almeza"),
        EYELID("eye_lid", "eyelid"),
        LIPSTICK("lipstick", "lipstick"),
        LIP_ART("lip_art", "lip_art"),
        BLUSH("blush", "blush"),
        SKIN_TONER("skin_toner", "skintoner"),
        WIG("wig", "wig"),
        EYE_WEAR("eye_wear", "eyewear"),
        HAIR_BAND("hair_band", "hairband"),
        NECKLACE("necklace", "necklace"),
        EARRINGS("earrings", "earring"),
        HAT("hat", "hat"),
        HAIR_DYE("hair_dye", "hair_dye"),
        FACE_ART("face_art", "fentarix"),
        MUSTACHE("mustache", "mustache"),
        FACE_CONTOUR_PATTERN("face_contour_pattern", "face_contour_pattern"),
        EFFECT_FILTER("effect_filter", "effect_filter"),
        BACKGROUND("background_filter", "background_filter"),;

        /**
         * Package-private, so code outside this package can look up a Type by tag only through
         * fromTagName.
         */
        final String tagName;
        public final String folderName;

        Type(final String tagName, final String folderName) {
            this.tagName = tagName;
            this.folderName = folderName;
        }

        /**
         * Returns a new array on each call, so callers may modify it. It lists all 22 constants in
         * declaration order, the same order as values().
         */
        public static Type[] allTypes() {
            return new Type[]{EYE_BROW,
                    EYE_SHADOW,
                    EYE_LINE,
                    EYE_LASH,
                    EYE_CONTACT,
                    EYELID,
                    LIPSTICK,
                    LIP_ART,
                    BLUSH,
                    SKIN_TONER,
                    WIG,
                    EYE_WEAR,
                    HAIR_BAND,
                    NECKLACE,
                    EARRINGS,
                    HAT,
                    HAIR_DYE,
                    FACE_ART,
                    MUSTACHE,
                    FACE_CONTOUR_PATTERN,
                    EFFECT_FILTER,
                    BACKGROUND,
            };
        }

        /**
         * Linear scan over values() using exact, case-sensitive equals. Unlike
         * TemplateConsts.fromTagName, an unknown or null tag throws IllegalArgumentException with
         * no message instead of returning a fallback.
         */
        public static Type fromTagName(final String tagName) {
            for (Type model : values()) {
                if (model.tagName.equals(tagName)) {
                    return model;
                }
            }

            throw new IllegalArgumentException();
        }

    }

    /**
     * Bit flags: each constant except NONE owns one distinct bit, from 1 to 32, so several
     * positions can be packed into one int; NONE is 0, the empty set.
     */
    public enum PatternPosition {
        NONE("", 0),
        LEFT("left", 1 << 0),
        RIGHT("right", 1 << 1),
        UP("upper", 1 << 2),
        DOWN("lower", 1 << 3),
        HIGHLIGHT("highlight", 1 << 4),
        CONTOUR("contour", 1 << 5);

        public int getPosition() {
            return position;
        }

        final String tagName;

        /**
         * Returns a new array on each call, in declaration order. NONE is included even though it
         * adds no bit.
         */
        public static PatternPosition[] allPositions() {
            return new PatternPosition[]{NONE, LEFT, RIGHT, UP, DOWN, HIGHLIGHT, CONTOUR};
        }

        /**
         * ORs the bits together. combine(LEFT, UP) is 1 | 4 = 5, and combine() with no arguments
         * is 0. Repeating a position or adding NONE leaves the result unchanged; a null element
         * throws NullPointerException.
         */
        public static int combine(PatternPosition... positions) {
            int result = 0;
            for (PatternPosition position : positions) {
                result |= position.getPosition();
            }
            return result;
        }

        final int position;

        PatternPosition(final String tagName, final int position) {
            this.tagName = tagName;
            this.position = position;
        }

        /**
         * Case-insensitive, so "Upper" and "UPPER" both give UP, and "" gives NONE. Anything that
         * matches nothing, including null (equalsIgnoreCase(null) is false), is logged and then
         * throws IllegalArgumentException.
         */
        public static PatternPosition fromTagName(String tagName) {
            for (PatternPosition pos : values()) {
                if (pos.tagName.equalsIgnoreCase(tagName)) {
                    return pos;
                }
            }

            Log.error("PatternPosition", "tagName:" + tagName);
            throw new IllegalArgumentException();
        }
    }

    /**
     * A single process-wide value that starts at 0f. It is public, so besides getIntensity and
     * setIntensity it can be written directly, and every caller sees the same value.
     */
    public static float intensity;

    /** Helpers over a palette's colour list. */
    public static final class Colors {
        private Colors() {
        }

        /**
         * Gives the colours from index start on the intensities in order; pairs past the end of
         * either list are left as they are.
         */
        public static void applyIntensities(List<YMKPrimitiveData.MakeupColor> colors, List<Integer> intensities, int start) {
            // Null for either list makes the call a no-op.
            if (colors == null || intensities == null) {
                return;
            }
            // Stops at whichever list runs out first. With three colours, intensities [50, 60, 70]
            // and start 1, colours 1 and 2 get 50 and 60, and 70 is ignored. start must be
            // non-negative, or colors.get is asked for a negative index.
            for (int i = 0; i < intensities.size() && start + i < colors.size(); i++) {
                colors.get(start + i).setIntensity(intensities.get(i));
            }
        }
    }

    /**
     * Stateless helpers that write colour values into MakeupColor lists in place and return the
     * same list for chaining.
     */
    public static final class ColorListUtils {

        /**
         * Overwrites the colour of every entry by index: entry i takes colorList[i] while
         * colorList lasts, and defaultColor after that. With three entries, colorList [R, -1] and
         * default D, the result is R, D, D. Extra colorList entries are ignored, and colorList
         * must be non-null unless makeupColors is empty.
         */
        public static List<YMKPrimitiveData.MakeupColor> setColorsFromList(List<YMKPrimitiveData.MakeupColor> makeupColors,
                                                                           List<Integer> colorList,
                                                                           int defaultColor) {
            for (int i = 0; i < makeupColors.size(); ++i) {
                final YMKPrimitiveData.MakeupColor makeupColor = makeupColors.get(i);
                final int color;
                if (i < colorList.size()) {
                    color = colorList.get(i);
                } else {
                    color = defaultColor;
                }

                makeupColor.setColor(color);
            }

            // This pass replaces any -1 copied from colorList; without it such entries would keep
            // the unset marker.
            return fillUnsetColors(makeupColors, defaultColor);
        }

        /**
         * Treats -1 as the unset marker and replaces it in place with unsetColor. Every other
         * value, including 0, is kept, and the list passed in is returned.
         */
        public static List<YMKPrimitiveData.MakeupColor> fillUnsetColors(List<YMKPrimitiveData.MakeupColor> makeupColors,
                                                                         final int unsetColor) {
            for (YMKPrimitiveData.MakeupColor color : makeupColors) {
                if (color.getColor() == -1) {
                    color.setColor(unsetColor);
                }
            }

            return makeupColors;
        }
    }

    /**
     * Locale identifiers; def is the only constant that no key in CODE_MAP maps to.
     */
    public enum LocaleEnum {
        enu,
        cht,
        chs,
        jpn,
        kor,
        deu,
        esp,
        fra,
        ita,
        plk,
        ptb,
        ptg,
        prt,
        rus,
        nld,
        idn,
        mys,
        tha,
        tur,
        fas,
        def;

        /**
         * Built once when the enum class initialises, and unmodifiable, so put throws
         * UnsupportedOperationException. get returns null for a code with no entry, such as
         * "en_US" or "zh_HK", and callers must handle that null.
         */
        public static final Map<String, LocaleEnum> CODE_MAP = buildCodeMap();

        /**
         * Returns a new array on each call, in declaration order, with def last.
         */
        public static LocaleEnum[] allLocales() {
            return new LocaleEnum[]{enu,
                    cht,
                    chs,
                    jpn,
                    kor,
                    deu,
                    esp,
                    fra,
                    ita,
                    plk,
                    ptb,
                    ptg,
                    prt,
                    rus,
                    nld,
                    idn,
                    mys,
                    tha,
                    tur,
                    fas,
                    def};
        }

        /**
         * Each call builds a fresh map of 20 codes. Keys are either a bare language code or
         * language_COUNTRY, so "pt_BR", "pt_PT" and "pt" are separate entries, and a lookup of
         * "pt" alone reaches prt, never ptb or ptg.
         */
        public static Map<String, LocaleEnum> buildCodeMap() {
            final Map<String, LocaleEnum> map = new HashMap<>();
            map.put("en", enu);
            map.put("zh_TW", cht);
            map.put("zh_CN", chs);
            map.put("ja", jpn);
            map.put("ko", kor);
            map.put("de", deu);
            map.put("es", esp);
            map.put("fr", fra);
            map.put("it", ita);
            map.put("pl", plk);
            map.put("pt_BR", ptb);
            map.put("pt_PT", ptg);
            map.put("pt", prt);
            map.put("ru", rus);
            map.put("nl", nld);
            // "in" is the code Java's Locale has historically returned for Indonesian; "id" has no
            // entry.
            map.put("in", idn);
            map.put("ms", mys);
            map.put("th", tha);
            map.put("tr", tur);
            map.put("fa", fas);
            return Collections.unmodifiableMap(map);
        }
    }

    /**
     * Reads the shared static field, so it returns the last value stored by setIntensity or by a
     * direct write to intensity.
     */
    public static float getIntensity() {
        return intensity;
    }

    /**
     * Replaces the one shared value for all callers at once.
     */
    public static void setIntensity(float intensity) {
        TemplateConsts.intensity = intensity;
    }
}
