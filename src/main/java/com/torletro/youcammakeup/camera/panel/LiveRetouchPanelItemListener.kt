/*
 * On a click on a different mode, the panel's mode is switched and the detail button resets to
 * OVERALL. A click on the current mode only logs.
 */
package com.torletro.youcammakeup.camera.panel

import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode

class LiveRetouchPanelItemListener(private val panel: LiveRetouchPanel) : LiveRetouchPanel.ModeListener {
    override fun onItemClick(beautyMode: BeautyMode) {
        Log.d("LiveRetouchPanel", "onItemCLickListener(): currentMode = ${panel.currentMode}, beautyMode = $beautyMode")
        if (beautyMode != panel.currentMode) {
            panel.currentMode = beautyMode
            panel.selectDetailButton(LiveRetouchPanel.DetailButton.OVERALL)
        }
    }
}
