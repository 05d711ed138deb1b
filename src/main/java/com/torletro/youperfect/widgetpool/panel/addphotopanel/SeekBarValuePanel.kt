/*
 * Adds a value label to an effect panel: the label shows seek bar progress set by the user, can be
 * shown or hidden, and the seek bar can be animated to a given value.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

open class SeekBarValuePanel : EffectPanelFragment() {
    var valueText: TextView? = null

    /**
     * Update the text of valueText when the progress is changed by the user.
     */
    open fun updateValueText(progress: Int, fromUser: Boolean) {
        // Progress changes not made by the user leave the earlier text in place.
        if (fromUser) {
            valueText?.apply {
                text = progress.toString()
            }
        }
    }

    open fun showValueText() {
        valueText?.visibility = View.VISIBLE
    }

    open fun hideValueText() {
        valueText?.visibility = View.GONE
    }

    open fun animateProgress(value: Int, isSmooth: Boolean) {
        getEffectSeekBar()?.let {
            ObjectAnimator.ofInt(it, "progress", value).apply {
                // With isSmooth false the duration is zero, so the progress jumps to the value
                // instead of easing over 200 ms.
                duration = if (isSmooth) 200 else 0
                interpolator = DecelerateInterpolator()
            }.start()
        }
    }
}
