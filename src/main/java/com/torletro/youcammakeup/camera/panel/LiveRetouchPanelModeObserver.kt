/*
 * Delegate for the panel's current mode. After an assignment that changes the value, it sends a
 * feature page view event for the new mode and then calls handleModeChange with the old and new
 * values. Assigning the same value does nothing.
 */
package com.torletro.youcammakeup.camera.panel

import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LiveRetouchPanelModeObserver(initialValue: BeautyMode?, private val panel: LiveRetouchPanel) : ObservableProperty<BeautyMode?>(initialValue) {

    public override fun afterChange(property: KProperty<*>, oldValue: BeautyMode?, newValue: BeautyMode?) {
        if (oldValue != newValue) {
            Log.d("LiveRetouchPanel", "onCurrentModeChanged(): old = $oldValue, new = $newValue")
            // Log LiveCam feature page view event
            LiveCamFeatureRoomPageViewEvent(RetouchHelper.getEventFeature(newValue as BeautyMode)).send()
            panel.handleModeChange(oldValue, newValue)
        }
    }

}
