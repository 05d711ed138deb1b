/*
 * Callbacks for a panel's shown state, its animation state and cancellation.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel

interface PanelVisibilityListener {
    fun onShowChanged(isShow: Boolean)

    fun onAnimationChanged(isShow: Boolean)

    fun onCancel()
}
