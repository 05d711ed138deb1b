package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.panel.paging;

/**
 * Kinds of entries in the look panel; the order defines each constant's ordinal.
 */
public enum LookType {
    ORIGINAL,
    BUILT_IN, // built-in look
    DOWNLOADED, // downloaded look
    SHOP, // shop look
    VIDEO_CONSULTATION,
    PLACEHOLDER,
    PREMIUM,
    MAKEUP_COLLECTION,
    DIVIDER,
}
