/*
 * Enumerates makeup item kinds, each carrying a fixed type string that getType returns and that
 * MakeupMode compares case-insensitively when resolving a mode.
 */
package com.pf.ymk.model;

public enum MakeupItemType
{
    EARRINGS("Earrings"),
    EYE_WEAR("EyeWear"),
    EYELASH("Eyelash"),
    EYELINE("Eyeline"),
    EYE_SHADOW("Eyeshadow"),
    FACE_ART("FentaRix"),
    HAIR_BAND("Hairband"),
    HAT("Hat"),
    LOOK("Look"),
    NECKLACE("Necklace"),
    WIG("Wig"),
    LIP_ART("FenveBex"),

    /**
     * Fallback constant; MakeupMode treats an item type of UNDEFINED as having no item type and
     * never matches on it.
     */
    UNDEFINED("");

    private final String type;

    MakeupItemType(final String type) {
        this.type = type;
    }

    public static MakeupItemType[] getAllTypes()
    {
        // Builds a new array on each call, in declaration order with UNDEFINED last.
        return new MakeupItemType[]{
                EARRINGS,
                EYE_WEAR,
                EYELASH,
                EYELINE,
                EYE_SHADOW,
                FACE_ART,
                HAIR_BAND,
                HAT,
                LOOK,
                NECKLACE,
                WIG,
                LIP_ART,
                UNDEFINED
        };
    }

    public final String getType()
    {
        return type;
    }
}
