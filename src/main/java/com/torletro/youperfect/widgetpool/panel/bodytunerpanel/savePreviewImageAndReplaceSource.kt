/*
 * Waits for the view to load, loads the adjustment image, also waits for the adjustment result
 * when redo is possible, and renders the preview. It then turns updates off, drops one pending
 * count and waits for the pending session.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import app.body.BodyShapeParams
import com.torletro.youperfect.widgetpool.panel.addphotopanel.BodyTunerImageHelper
import com.pf.common.utility.Log
import edittool.EditTool

internal suspend fun BodyTunerSingleLayerPanel.savePreviewImageAndReplaceSource(
    imageHelper: BodyTunerImageHelper,
    record: BodyShapeParams,
    editTool: EditTool?,
    updateSourceWhenPending: Boolean
) {
    awaitViewLoad()
    try {
        val photoToChange = awaitAdjustmentImage(imageHelper, record)
        if (viewModel.canRedo) {
            awaitAdjustmentResult(imageHelper, record)
        }
        renderPreviewFor(photoToChange, editTool, updateSourceWhenPending)
    } catch (e: Exception) {
        Log.wtfFromThrowable("BodyTuner", e)
    }
    viewModel.isUpdatesEnabled = false
    viewModel.decrementPending()
    if (!updateSourceWhenPending) {
        viewModel.clearPendingState()
        refreshControls()
    }
    awaitPendingSession()
}
