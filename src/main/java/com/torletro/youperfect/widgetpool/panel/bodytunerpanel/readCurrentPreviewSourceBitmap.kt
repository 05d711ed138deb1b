/*
 * Chooses the preview's source bitmap: the current preview once the record is ready, the default
 * bitmap while updates are enabled, and otherwise the transformed source bitmap.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.graphics.Bitmap
import app.body.BodyShapeParams
import app.imageutil.IntSize
import com.torletro.youperfect.widgetpool.panel.addphotopanel.BodyTunerImageHelper

internal suspend fun BodyTunerSingleLayerPanel.readCurrentPreviewSourceBitmap(
    record: BodyShapeParams?,
    imageHelper: BodyTunerImageHelper
): Bitmap? {
    return if (record?.isReady == true) {
        previewBitmap
    } else if (viewModel.isUpdatesEnabled) {
        imageHelper.defaultBitmap
    } else {
        imageHelper.sourceBitmap?.let {
            val result = imageHelper.transform?.transform(it, IntSize(it.width, it.height)) ?: it
            // The original is recycled only when the transform returned a different bitmap, so the
            // bitmap returned is never the recycled one.
            if (result !== it) {
                it.recycle()
            }
            result
        }
    }
}
