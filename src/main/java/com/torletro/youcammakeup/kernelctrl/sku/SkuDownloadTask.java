/*
 * Runs the download-related handlers for one metadata entry. executeApplicable builds three
 * handlers, all from this task's metadata and channel id and the last two also from its sku id,
 * then asks each isReady and runs only those that answer true.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class SkuDownloadTask extends SkuMetadataTask {
    public final String skuId;
    public final ChannelUnit.ChannelId downloadCallback;

    public SkuDownloadTask(SkuMetadata meta, String skuId, ChannelUnit.ChannelId downloadCallback) {
        super(meta);

        this.skuId = skuId;
        this.downloadCallback = downloadCallback;
    }

    public void executeApplicable() {

        List<SkuTask> actions = ImmutableList.of(
                new TemplateDownloadHandler(this.getMetadata(), this.downloadCallback),
                new EffectPanelListener(this.getMetadata(), this.skuId, this.downloadCallback),
                new DfpZipDownloadHandler(this.getMetadata(), this.skuId, this.downloadCallback)
        );

        // Handlers run in list order; one that is not ready is skipped and the loop carries on to
        // the next.
        for (SkuTask action : actions) {
            if (action.isReady()) {
                action.run();
            }
        }
    }
}
