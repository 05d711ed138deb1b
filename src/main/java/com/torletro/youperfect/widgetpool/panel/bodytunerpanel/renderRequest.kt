/*
 * Asks the GL photo view, if there is one, to refresh its cover filter.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

internal suspend fun BodyTunerSingleLayerPanel.renderRequest() {
    glPhotoEditView?.updateCoverFilter()
}
