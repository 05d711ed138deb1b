/*
 * One arc menu button built in code: a vertically stacked, horizontally centred round image with
 * its hint text underneath, both sized to their content.
 */
package com.torletro.youcammakeup.widgetpool.preset

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * One arc menu button: a round image with a hint text below it.
 */
class PresetArcView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val circleImage = ImageView(context)
    private val hintText = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // The button as a whole takes clicks and press state, not its image or text.
        isClickable = true
        // Added first, so the vertical orientation puts the image above the hint.
        addView(circleImage, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(hintText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setCircleImageResource(@DrawableRes resId: Int) {
        circleImage.setImageResource(resId)
    }

    fun setHintText(hint: String) {
        hintText.text = hint
    }
}
