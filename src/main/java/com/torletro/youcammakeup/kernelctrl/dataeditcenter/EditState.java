package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

/**
 * Views of an edit state that its readers take per feature (AbstractMakeupState.getSlot).
 */
public final class EditState {

    private EditState() {
    }

    /** The SKU a feature's layer was made from and the level the feature is applied at. */
    public static final class SkuSlot {
        private final SkuMetadata metadata;
        private final int skuLevel;

        public SkuSlot(SkuMetadata metadata, int skuLevel) {
            this.metadata = metadata;
            this.skuLevel = skuLevel;
        }

        public SkuMetadata getMetadata() {
            return metadata;
        }

        public int getSkuLevel() {
            return skuLevel;
        }
    }
}
