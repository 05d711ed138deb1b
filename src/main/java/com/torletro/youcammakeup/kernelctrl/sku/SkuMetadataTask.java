package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

/** A task over one SKU, given by its metadata. */
public abstract class SkuMetadataTask {

    private final SkuMetadata metadata;

    protected SkuMetadataTask(SkuMetadata metadata) {
        this.metadata = metadata;
    }

    public SkuMetadata getMetadata() {
        return metadata;
    }
}
