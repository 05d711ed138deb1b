package com.torletro.youcammakeup.widgetpool.panel.ng.beard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youperfect.kernelctrl.ContentAwareFill

/**
 * The beard room's eraser bar: while the eraser is open its brush takes from the result's mask (the shared fill),
 * Cancel leaves without keeping the strokes and Save keeps them.
 */
class BeardEditBarFragment(private val fill: ContentAwareFill, private val callbacks: Callbacks) : Fragment() {

    interface Callbacks {
        fun onBackEnabled(enable: Boolean)
        fun onSaveAndLeave()
        fun onLeaveWithoutSave()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            addView(Button(context).apply {
                setText(R.string.common_Cancel)
                setOnClickListener { callbacks.onLeaveWithoutSave() }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(Button(context).apply {
                setText(R.string.common_Save)
                setOnClickListener { callbacks.onSaveAndLeave() }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }

    /** The eraser opens: the brush erases from the mask (its strokes are cut out of it). */
    fun onEraserOpened() = fill.setBrushMode(ContentAwareFill.brushMode.ADD_BRUSH_STATE)

    /** The eraser closes by back: the brush is set back to its default size. */
    fun onEraserClosed() = fill.resetBrushSize()
}
