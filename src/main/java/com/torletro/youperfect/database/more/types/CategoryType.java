/*
 * Lists content categories, each paired with a fixed query key string, and returns all of them as
 * an array.
 */
package com.torletro.youperfect.database.more.types;

public enum CategoryType {

    COLLAGES("CollageTemplateFirstQuery"),
    EFFECTSPACK("EffectPackTemplateFirstQuery"),
    FRAMES("FrameTemplateFirstQuery"),
    /**
     * This constant and several later ones carry an empty key instead of a query name.
     */
    FRAMESPACK(""),
    IMAGECHEFS("SceneTemplateFirstQuery"),
    BUBBLETEXT(""),
    CUTOUT(""),
    CUTOUTARTISTIC("CutoutArtisticTemplateFirstQuery"),
    CUTOUTFUN("CutoutFunTemplateFirstQuery"),
    STICKERSPACK(""),
    BACKGROUND(""),
    COMPOSITETEMPLATE(""),
    ANIMATEDCONTENT(""),
    ANIMATEDEFFECT(""),
    ANIMATEDSTICKER("");

    private final String queryKey;
    CategoryType(String queryKey) {
        this.queryKey = queryKey;
    }

    /**
     * Builds a new array on each call, holding all fifteen constants in declaration order, so a
     * caller can change it without affecting other callers.
     */
    public static CategoryType[] getAllCategories() {
        return new CategoryType[] {
                COLLAGES, EFFECTSPACK, FRAMES, FRAMESPACK, IMAGECHEFS,
                BUBBLETEXT, CUTOUT, CUTOUTARTISTIC, CUTOUTFUN, STICKERSPACK,
                BACKGROUND, COMPOSITETEMPLATE, ANIMATEDCONTENT, ANIMATEDEFFECT,
                ANIMATEDSTICKER
        };
    }
}
