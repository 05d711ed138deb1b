/*
 * Catalog of makeup and accessory features. FeatureType gives each category a lowercase string
 * key, which toString returns. FeatureMode refines a type with an ItemSubType, a perfect-image
 * prefix and an action-button color. findByTypeAndSubType maps a (type, subtype) pair back to its
 * mode by scanning the constants, and falls back to UNDEFINED. None of the constants hold mutable
 * state.
 */
package com.pf.ymk.model;

import app.multilayer.Marker;

@Marker
public class SkuBeautyMode {

    public enum FeatureType {
        BLUSH("blush"),
        SKIN_TONE("skin_toner"),
        EYE_SHADOW("eye_shadow"),
        EYE_CONTACT("eye_contact"),
        EYE_BROW("eye_brow"),
        EYE_LINE("eye_line"),
        EYE_LASH("eye_lash"),
        LIPSTICK("lipstick"),
        LIP_ART("lip_art"),
        WIG("wig"),
        HAIR_DYE("hair_dye"),
        EYE_WEAR("eye_wear"),
        HAIR_BAND("hair_band"),
        NECKLACE("necklace"),
        EARRINGS("earrings"),
        HAT("hat"),
        FACE_CONTOUR_PATTERN("face_contour_pattern"),
        SKIN_CARE("skin_care"),
        UNDEFINED("");

        private String mType = "";

        private FeatureType(String type) {
            mType = type;
        }

        /**
         * Returns the key rather than the constant name, so valueOf on the key fails: BLUSH prints
         * "blush", but valueOf("blush") throws IllegalArgumentException.
         */
        @Override
        public String toString() {
            return mType;
        }
    }

    public enum FeatureMode {
        BLUSH(FeatureType.BLUSH, ItemSubType.NONE, "Blush", ActionButtonColor.GREEN),
        SKIN_TONE(FeatureType.SKIN_TONE, ItemSubType.NONE, "Foundation", ActionButtonColor.RED),
        EYE_SHADOW(FeatureType.EYE_SHADOW, ItemSubType.NONE, "EyeShadow", ActionButtonColor.NO_BG),
        EYE_CONTACT(FeatureType.EYE_CONTACT, ItemSubType.NONE, "EyeColor", ActionButtonColor.RED),
        EYE_BROW(FeatureType.EYE_BROW, ItemSubType.NONE, "Eyebrows", ActionButtonColor.RED),
        EYE_LINE(FeatureType.EYE_LINE, ItemSubType.NONE, "EyeLiner", ActionButtonColor.RED),
        EYE_LASHES(FeatureType.EYE_LASH, ItemSubType.EYELASHES, "EyeLash", ActionButtonColor.NO_BG),
        MASCARA(FeatureType.EYE_LASH, ItemSubType.MASCARA, "Mascara", ActionButtonColor.RED),
        /**
         * Shares EYE_LASH with the two rows above but uses NONE, so a lookup of (EYE_LASH, NONE)
         * lands here; it also shares the "Mascara" prefix with MASCARA.
         */
        EYE_LASHES_MASCARA_MIX(FeatureType.EYE_LASH, ItemSubType.NONE, "Mascara", ActionButtonColor.RED),
        LIPSTICK(FeatureType.LIPSTICK, ItemSubType.NONE, "Lip", ActionButtonColor.GREEN),
        /**
         * Accessory modes like this one, and UNDEFINED, carry a null prefix, so callers of
         * getPerfectImagePrefix must handle null.
         */
        WIG(FeatureType.WIG, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAIR_DYE(FeatureType.HAIR_DYE, ItemSubType.NONE, "HairColor", ActionButtonColor.RED),
        EYE_WEAR(FeatureType.EYE_WEAR, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAIR_BAND(FeatureType.HAIR_BAND, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        NECKLACE(FeatureType.NECKLACE, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        EARRINGS(FeatureType.EARRINGS, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAT(FeatureType.HAT, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        /**
         * Contour and highlight share FACE_CONTOUR_PATTERN and differ only by subtype;
         * (FACE_CONTOUR_PATTERN, NONE) matches no row and resolves to UNDEFINED.
         */
        FACE_CONTOUR_PATTERN(FeatureType.FACE_CONTOUR_PATTERN, ItemSubType.CONTOUR, "Contour", ActionButtonColor.NO_BG),
        FACE_HIGHLIGHT(FeatureType.FACE_CONTOUR_PATTERN, ItemSubType.HIGHLIGHT, "Highlight", ActionButtonColor.NO_BG),
        UNDEFINED(FeatureType.UNDEFINED, ItemSubType.NONE, null, ActionButtonColor.UNDEFINED);

        public enum ActionButtonColor {
            RED,
            GREEN,
            NO_BG,
            UNDEFINED
        }

        private final FeatureType mType;
        private final ItemSubType mSubType;
        private final String mPerfectImagePrefix;
        private final ActionButtonColor mActionButtonColor;

        private FeatureMode(final FeatureType type,
                            final ItemSubType subType,
                            final String perfectImagePrefix,
                            final ActionButtonColor actionButtonColor) {
            mType = type;
            mSubType = subType;
            mPerfectImagePrefix = perfectImagePrefix;
            mActionButtonColor = actionButtonColor;
        }

        public String getPerfectImagePrefix() {
            return mPerfectImagePrefix;
        }

        public ActionButtonColor getActionButtonColor() {
            return mActionButtonColor;
        }

        public FeatureType getType() {
            return mType;
        }

        public ItemSubType getSubType() {
            return mSubType;
        }

        /**
         * Linear scan in declaration order that returns the first mode whose type and subtype are
         * both identical; the pairs are unique, so order would only matter if a duplicate were
         * added. Unmatched input returns UNDEFINED instead of null; this includes a null argument
         * or SKIN_CARE, which no mode uses. For example, (EYE_LASH, MASCARA) gives MASCARA.
         */
        public static FeatureMode findByTypeAndSubType(final FeatureType type, final ItemSubType subType) {
            for (final FeatureMode m : values()) {
                if (m.mType == type && m.mSubType == subType) {
                    return m;
                }
            }
            return UNDEFINED;
        }


    }
}
