/*
 * Maps each SKU's metadata guid to a pair of layout holders: a primary pattern holder and a
 * secondary palette holder.
 */
package com.torletro.youcammakeup.unit.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import java.util.HashMap;
import java.util.Map;

public final class SkuDataCache {
    public final Map<String, SkuLayoutPair> layouts = new HashMap<>();

    public void clear() {
        layouts.clear();
    }

    public SkuUnit.PaletteHolder getSecondaryLayout(SkuMetadata metadata) {
        SkuLayoutPair layout = layouts.get(metadata.getGuid());
        return layout != null ? layout.secondary : null;
    }

    public SkuUnit.PatternHolder getPrimaryLayout(SkuMetadata metadata) {
        SkuLayoutPair layout = layouts.get(metadata.getGuid());
        return layout != null ? layout.primary : null;
    }

    /**
     * A guid stored with a null pair counts as absent here. A second put with the same guid
     * replaces the earlier pair.
     */
    public boolean contains(SkuMetadata metadata) {
        return layouts.get(metadata.getGuid()) != null;
    }

    public void put(SkuMetadata metadata, SkuLayoutPair pair) {
        layouts.put(metadata.getGuid(), pair);
    }

    public static class SkuLayoutPair {
        public SkuUnit.PatternHolder primary;
        public SkuUnit.PaletteHolder secondary;

        public SkuLayoutPair(SkuUnit.PatternHolder primary, SkuUnit.PaletteHolder secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }
    }
}
