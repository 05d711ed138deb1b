package com.torletro.youcammakeup.kernelctrl.sku;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.sku.SkuDownloader;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;

/**
 * The step of {@link SkuDownloadTask} that unpacks a SKU's image zip, in the language's
 * sub-folder.
 */
public class EffectPanelListener extends AnimationLayerCallback {

    public EffectPanelListener(final SkuMetadata sku, final String itemId, final ChannelUnit.ChannelId channel) {
        super(SkuDownloader.createRequest(sku, SkuDownloader.DownloadType.IMAGE_ZIP, itemId), channel);
    }

    /** The image zip's address. */
    @Override
    public String getId() {
        return String.valueOf(nameCache.metadata().getSkuImagesRoomZipUri());
    }
}
