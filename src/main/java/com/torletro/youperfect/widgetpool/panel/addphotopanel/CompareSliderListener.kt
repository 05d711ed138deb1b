/*
 * Callbacks for a compare control: start, on/off changes, end, and raw seek bar progress.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel

import android.widget.SeekBar

interface CompareSliderListener {
    fun onCompareStart()

    fun onCompareChanged(isCompareOn: Boolean)

    fun onCompareEnd()

    fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)
}
