package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.panel.consultationmode

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.template.TemplateUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.utility.BitmapSaver
import com.pf.common.utility.CollectionUtils

/**
 * Maps the requested lookId to the id of the first look in the parsed template. A null result or
 * an empty look list records nothing, so later lookups for lookId find no downloaded id.
 */
class TemplateParseCallback(private val lookId: String) : DownloadMakeupHelper.ParsingCallback {
    override fun onFinishedParsing(templateResult: TemplateUtils.TemplateResult?) {
        if (templateResult != null && !CollectionUtils.isEmpty(templateResult.lookInfos)) {
            val fillOutData = templateResult.lookInfos[0]
            BitmapSaver.putDownloadedLookId(lookId, fillOutData.getLookId())
        }
    }
}
