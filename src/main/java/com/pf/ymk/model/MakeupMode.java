/*
 * Lists the editing modes, each holding a name string and a MakeupItemType, and maps an item type
 * string back to its mode. Only LOOKS is built with a real item type, so findByItemTypeName can
 * return only LOOKS or UNDEFINED.
 */
package com.pf.ymk.model;

public enum MakeupMode
{
    LOOKS("Looks", MakeupItemType.LOOK),
    WIG("Hair"),
    FACE("Face"),
    EYE("Eye"),
    MOUTH("Mouth"),
    ACCESSORY("Accessories"),
    EFFECTS("Effects"),
    BACKGROUND("Background"),
    ANIMATION("Animation"),
    BODYTUNER("BodyTuner"),
    SLIM("Slim"),
    OBJECT_REMOVAL("ObjectRemoval"),
    TALLER("Taller"),
    AI_ENHANCE("AiEnhance"),

    AI_HAIRSTYLE("AiHairstyle"),
    BEARD("Beard"),
    AI_TRANSFER("AiTransfer"),
    FACE_SWAP("FaceSwap"),
    AI_RETAKE("AiRetake"),
    AI_REPLACE("AiReplace"),
    AI_LIGHTING("AiLighting"),
    EXPANSION("Expansion"),
    AI_EXPRESSION("AiExpression"),
    AI_CLOTHING("AiClothing"),
    AI_WARDROBE("AiWardrobe"),
    AI_SCENE("AiScene"),
    IMAGE_TO_VIDEO("ImageToVideo"),
    IMAGE_TO_IMAGE("ImageToImage"),
    PHOTO_REPAIR("PhotoRepair"),
    AI_GROUP_PHOTO("AiGroupPhoto"),
    AI_AGING("AiAging"),
    UNDEFINED("");

    // Name in flurry
    private final String mFlurryName;

    /**
     * Set to UNDEFINED by the one-argument constructor, so it is never null.
     */
    private final MakeupItemType makeupItemType;

    /**
     * Delegating with UNDEFINED gives every mode a non-null item type, which findByItemTypeName
     * dereferences without a null check.
     */
    MakeupMode(final String flurryName)
    {
        this(flurryName, MakeupItemType.UNDEFINED);
    }

    MakeupMode(final String flurryName, final MakeupItemType itemType)
    {
        this.mFlurryName = flurryName;
        this.makeupItemType = itemType;
    }

    public static MakeupMode[] getAllModes()
    {
        // Same order as the declarations, UNDEFINED last; a new array is built on each call.
        MakeupMode[] modes = {
                LOOKS,
                WIG,
                FACE,
                EYE,
                MOUTH,
                ACCESSORY,
                EFFECTS,
                BACKGROUND,
                ANIMATION,
                BODYTUNER,
                SLIM,
                OBJECT_REMOVAL,
                TALLER,
                AI_ENHANCE,
                AI_HAIRSTYLE,
                BEARD,
                AI_TRANSFER,
                FACE_SWAP,
                AI_RETAKE,
                AI_REPLACE,
                AI_LIGHTING,
                EXPANSION,
                AI_EXPRESSION,
                AI_CLOTHING,
                AI_WARDROBE,
                AI_SCENE,
                IMAGE_TO_VIDEO,
                IMAGE_TO_IMAGE,
                PHOTO_REPAIR,
                AI_GROUP_PHOTO,
                AI_AGING,
                UNDEFINED
        };

        return modes;
    }

    public static MakeupMode findByItemTypeName(String itemTypeName)
    {
        // Walks values() in declaration order and returns the first match, e.g. "look" or "LOOK"
        // yields LOOKS.
        for(MakeupMode mode: MakeupMode.values())
        {
            // Modes whose item type is UNDEFINED are skipped, so they can never be returned by a
            // match; a null argument makes equalsIgnoreCase return false.
            if (mode.makeupItemType != MakeupItemType.UNDEFINED
                    && mode.makeupItemType.getType().equalsIgnoreCase(itemTypeName))
                return mode;
        }

        // Reached when nothing matches, including for null input.
        return MakeupMode.UNDEFINED;
    }

}
