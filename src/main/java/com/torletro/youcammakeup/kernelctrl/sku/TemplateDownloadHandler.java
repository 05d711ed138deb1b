/*
 * Download task for a SKU's content zip. After the download step in the superclass run, it parses
 * makeup_template.xml from the SKU folder into the database as SKU-sourced template data. The
 * request is built with CONTENT_ZIP and no item id, and the task id is the content zip URI.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit.ChannelId;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;

import dbservice.YMKDatabaseService;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.sku.SkuDownloader;

public class TemplateDownloadHandler extends AnimationLayerCallback {

    public TemplateDownloadHandler(final SkuMetadata sku, final ChannelId cs) {
        super(SkuDownloader.createRequest(sku, SkuDownloader.DownloadType.CONTENT_ZIP, null), cs);
    }

    @Override
    public String getId() {
        return String.valueOf(nameCache.metadata().getContentZipUri());
    }

    @Override
    public boolean needsDownload() {
        final File templateFolder = new File(DownloadFolderHelper.getSkuFolderPath(getDownloadId()));
        final File templateXmlFile = new File(templateFolder.getAbsolutePath() + File.separator, "makeup_template.xml");
        // Returns true when the SKU folder or its makeup_template.xml is missing, and false only
        // when both exist.
        return !templateXmlFile.exists() || !templateFolder.exists();
    }

    @Override
    public void run() {
        // Must come first, because the template is read from disk only after super.run() returns.
        super.run();

        final File templateFile = new File(DownloadFolderHelper.getFolderPath(nameCache));
        final TemplateUtils.ParseContext result = PanelDataCenter.addMakeupTemplate(YMKDatabaseService.getWritableDatabase(defaultEyebrowMode), templateFile.getAbsolutePath() + File.separator, "makeup_template.xml", YMKPrimitiveData.SourceType.SKU);
        // A parse error is logged with the SKU GUID and rethrown unchecked, so the task run fails
        // rather than passing silently.
        if (result.getError() != null) {
            Log.errorWithThrowable("SkuDownloadFileHandlers", "insertToDb got exception, sku GUID: " + nameCache.metadata().getGuid(), result.getError());
            throw ExceptionUtils.toRuntimeException(result.getError());
        }
    }
}
