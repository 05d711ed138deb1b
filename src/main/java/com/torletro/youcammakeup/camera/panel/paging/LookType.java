/*
 * Enumerates eleven look kinds, with no fields or behavior of its own.
 */
package com.torletro.youcammakeup.camera.panel.paging;

public enum LookType {
    ORIGINAL,
    BUILT_IN,
    DOWNLOADED,
    SHOP,
    VIDEO_CONSULTATION,
    PLACEHOLDER,
    PREMIUM,
    MAKEUP_COLLECTION,
    DIVIDER,
    TREE,
    TREE_PREMIUM,
}
