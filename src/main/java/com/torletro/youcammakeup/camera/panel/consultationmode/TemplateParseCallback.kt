/*
 * Once a downloaded look is parsed, stores the guid of its first favorite look under the requested
 * look id, which getDownloadedLookId later reads back.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.torletro.youcammakeup.template.TemplateUtils
import com.torletro.youcammakeup.utility.ScanResultCache.BitmapSaver
import com.pf.common.utility.CollectionUtils

class TemplateParseCallback(private val lookId: String) : DownloadMakeupHelper.DownloadCallback {
    override fun onTemplate(templateResult: TemplateUtils.ParseContext?) {
        // With a null result or no favorite looks no mapping is stored; with several favorite
        // looks only the first is used.
        if (templateResult != null && !CollectionUtils.isCollectionEmpty(templateResult.getFavoriteLooks())) {
            val fillOutData = templateResult.getFavoriteLooks()[0]
            BitmapSaver.putDownloadedLookId(lookId, fillOutData.getGuid())
        }
    }
}
