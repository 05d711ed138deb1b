/*
 * Download task for the DFP zip of one SKU: the constructor builds a DFP_ZIP request with the
 * given item id and passes it, with the channel id, to the superclass.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit.ChannelId;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.sku.SkuDownloader;

public class DfpZipDownloadHandler extends AnimationLayerCallback {
    public DfpZipDownloadHandler(final SkuMetadata sku, final String itemId, final ChannelId cacheKey) {
        super(SkuDownloader.createRequest(sku, SkuDownloader.DownloadType.DFP_ZIP, itemId), cacheKey);
    }

    @Override
    public String getId() {
        // The task id is the SKU's DFP zip URI as text.
        return String.valueOf(nameCache.metadata().getSkuImagesDfpZipUri());
    }
}
