package com.torletro.youcammakeup.database.ymk.types;

import com.pf.ymk.model.BeautyMode;

/**
 * The makeup store's download categories. categoryName is the category's path on the store page
 * (the deep links name the categories the same way, ymk://extra/EYE_LINES); categoryId is the id
 * that the download pages, new-item notices and downloaded templates carry.
 * The store server's own category ids are not in this source: each constant gets its own number
 * here, so that fromId finds it again.
 */
public enum CategoryType {
    LOOKS(1),
    NATURAL_LOOKS(2),
    COSTUME_LOOKS(3),
    EYE_SHADOWS(4),
    EYE_LINES(5),
    EYE_LASHES(6),
    LIP_ART(7),
    FACE_PAINT(8),
    WIGS(9),
    ACCESSORY(10),
    EYE_WEAR(11),
    HAIR_BAND(12),
    HAT(13),
    NECKLACE(14),
    EARRINGS(15),
    BACKGROUND(16),
    EFFECTS(17);

    public final int categoryId;
    public final String categoryName;

    CategoryType(int categoryId) {
        this.categoryId = categoryId;
        this.categoryName = name();
    }

    public static long getCategoryId(CategoryType type) {
        return type.categoryId;
    }

    /** The category with the given id, or null when none has it. */
    public static CategoryType fromId(long categoryId) {
        for (CategoryType type : values()) {
            if (type.categoryId == categoryId) {
                return type;
            }
        }
        return null;
    }

    /** The store category that sells the items of a makeup feature. */
    public static CategoryType fromBeautyMode(BeautyMode mode) {
        switch (mode) {
            case EYE_SHADOW:
                return EYE_SHADOWS;
            case EYE_LINES:
                return EYE_LINES;
            case EYE_LASHES:
                return EYE_LASHES;
            case LIP_ART:
                return LIP_ART;
            case FACE_ART:
                return FACE_PAINT;
            case WIG:
                return WIGS;
            case EYE_WEAR:
                return EYE_WEAR;
            case HAIR_BAND:
                return HAIR_BAND;
            case HAT:
                return HAT;
            case NECKLACE:
                return NECKLACE;
            case EARRINGS:
                return EARRINGS;
            case BACKGROUND:
                return BACKGROUND;
            case COLOR_EFFECT:
                return EFFECTS;
            default:
                throw new IllegalArgumentException("No store category for " + mode);
        }
    }
}
