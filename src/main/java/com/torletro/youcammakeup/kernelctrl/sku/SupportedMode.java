/*
 * Three-way mode value with preset mode sets for filtering and a conversion from metadata flags.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public enum SupportedMode {
    LIVE_ONLY,
    EDIT_ONLY,
    BOTH;

    public static final Set<SupportedMode> LIVE_MODES = ImmutableSet.of(LIVE_ONLY, BOTH);
    public static final Set<SupportedMode> ALL_MODES = ImmutableSet.of(LIVE_ONLY, EDIT_ONLY, BOTH);
    /** A consultation runs on the live camera, so it offers the SKUs the live camera supports. */
    public static final Set<SupportedMode> CONSULTATION_MODES = LIVE_MODES;

    /**
     * Checks the combined edit-and-live flag first, so metadata with both set maps to BOTH; null
     * metadata, or metadata with no mode flag, also gives BOTH.
     */
    public static SupportedMode fromMetadata(SkuMetadata metadata) {
        if (metadata == null) { return BOTH; }
        if (metadata.isEditAndLiveMode()) { return BOTH; }
        if (metadata.isLiveMode()) { return LIVE_ONLY; }
        if (metadata.isEditMode()) { return EDIT_ONLY; }

        return BOTH;
    }
}
