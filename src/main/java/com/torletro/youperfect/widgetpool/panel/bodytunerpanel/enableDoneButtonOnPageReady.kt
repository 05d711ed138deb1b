/*
 * Makes the panel's done button clickable by enabling it.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

internal suspend fun BodyTunerSingleLayerPanel.enableDoneButtonOnPageReady() {
    doneButton.isEnabled = true
}
