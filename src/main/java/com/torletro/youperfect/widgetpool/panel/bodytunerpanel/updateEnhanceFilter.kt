/*
 * Applies the record and refreshes the controls, then copies the record into the enhance tool's
 * parameter.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import app.body.BodyTunerControlViewParam
import edittool.EditTools

internal suspend fun BodyTunerSingleLayerPanel.updateEnhanceFilter(record: BodyTunerControlViewParam) {
    applyRecordParam(record)
    refreshControls()
    viewModel.getToolsList().value?.firstOrNull { it == EditTools.ENHANCE }?.run {
        // The parameter is replaced only when the tool already holds this param type.
        if (getParam() is BodyTunerControlViewParam) setParam(record)
    }
}
