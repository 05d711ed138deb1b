/*
 * Result of a SKU fetch: the metadata, a full-refresh flag and the GUIDs still to load.
 * SkuSelectionBuilder collects these values, and build() passes the builder to the SkuSelection
 * constructor, which reads each value through the builder's static getters.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.google.common.collect.ImmutableList;

import validation.ArgumentChecks;

import java.util.Collection;
import java.util.Collections;

/**
 * Data wrapper class for SKU fetch result.
 */
public final class SkuSelection {
    /**
     * The same collection object the builder received; it is not copied.
     */
    public final Collection<SkuMetadata> skus;
    public final boolean fullRefresh;
    public final Collection<String> guids;

    public SkuSelection(SkuSelectionBuilder builder) {
        this.skus = SkuSelectionBuilder.getSkus(builder);
        this.fullRefresh = SkuSelectionBuilder.isFullRefresh(builder);
        this.guids = SkuSelectionBuilder.getGuids(builder);
    }

    public static final class SkuSelectionBuilder {
        public final Collection<SkuMetadata> skus;
        public boolean fullRefresh;
        /**
         * Defaults to empty, so a selection built without setGuids has no GUIDs rather than null.
         */
        public Collection<String> guids = Collections.emptyList();

        public SkuSelectionBuilder(@NonNull final Collection<SkuMetadata> skus) {
            this.skus = ArgumentChecks.notNull(skus);
        }

        public static Collection<SkuMetadata> getSkus(@NonNull final SkuSelectionBuilder that) {
            return that.skus;
        }

        public static boolean isFullRefresh(@NonNull final SkuSelectionBuilder that) {
            return that.fullRefresh;
        }

        public static Collection<String> getGuids(@NonNull final SkuSelectionBuilder that) {
            return that.guids;
        }

        public SkuSelection build() {
            return new SkuSelection(this);
        }

        public SkuSelectionBuilder setFullRefresh() {
            // This setter only ever sets true.
            fullRefresh = true;
            return this;
        }

        public SkuSelectionBuilder setGuids(@NonNull final Collection<String> guids) {
            // Stores an immutable copy, so later changes to the caller's collection do not reach
            // the selection; Guava throws if any element is null.
            this.guids = ImmutableList.copyOf(guids);
            return this;
        }
    }
}
