/*
 * Package-private enum of six constants, compared by identity or ordinal.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.wig;

enum PatternMenuInitType {
    INIT,
    INIT_AND_USE_MAKEUP_SETTING,
    CHANGE_SKU,
    UPDATE_UI,
    UNDO_REDO,
    APPLY_INPLACE_DOWNLOAD,
}
