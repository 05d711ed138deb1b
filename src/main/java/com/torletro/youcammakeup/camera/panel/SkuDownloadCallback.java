/*
 * A future callback for an SKU metadata download. On success it passes the intent handler, the
 * try-it URL and the metadata to IntentHandler.applySkuFromIntent; on failure it only logs, so
 * nothing is applied.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;

public class SkuDownloadCallback implements FutureCallback<SkuMetadata> {
    public final CameraBasePanel.IntentHandler intentHandler;
    public final SkuTemplateUtils.SkuTryItUrl url;

    public SkuDownloadCallback(CameraBasePanel.IntentHandler intentHandler, SkuTemplateUtils.SkuTryItUrl url) {
        this.intentHandler = intentHandler;
        this.url = url;
    }

    @Override
    public void onSuccess(SkuMetadata metadata) {
        CameraBasePanel.IntentHandler.applySkuFromIntent(intentHandler, url, metadata);
    }

    @Override
    public void onFailure( Throwable t) {
        // The error is logged under the CameraBasePanel tag; the download is not retried here.
        Log.error("CameraBasePanel", "startDownloadSku", t);
    }
}
