/*
 * A seek bar that can draw a filled dot at a fractional spot along its track, then draws the thumb
 * again so it sits over the dot.
 */
package com.torletro.youcammakeup.widgetpool

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

class SkinSmoothSeekBar(context: Context ,attrs: AttributeSet) : AppCompatSeekBar(context, attrs) {
    /**
     * Built when the dot is first drawn, so dotColor is read then and later changes don't reach
     * this paint.
     */
    private val dotPainter by lazy {
        createDotPaint(this)
    }

    var needToDrawDot = false
    var dotPosition = 0.7f
    var dotColor = Color.WHITE


    private fun drawThumb(canvas: Canvas) {
        if (thumb == null) return
        val saved = canvas.save()
        canvas.translate(
                paddingLeft.toFloat() - thumbOffset,
                paddingTop.toFloat()
        )
        thumb.draw(canvas)
        canvas.restoreToCount(saved)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0) {
            return
        }
        val r = (minimumHeight * 2).toFloat()
        val thumbOffset = thumb.minimumWidth / 4
        // With minimumHeight 4 (r 8), thumb minimum width 40 (offset 10), width 500 and paddings
        // of 20, dotPosition 0.7 puts the center at 10 - 12 + 322 = 320.
        if (needToDrawDot) canvas.drawCircle(
                thumbOffset - 1.5f * r + dotPosition * (width - (paddingStart + paddingEnd)),
                height / 2f,
                r, dotPainter
        )
        drawThumb(canvas)
    }

    companion object {
        fun createDotPaint(bar: SkinSmoothSeekBar): Paint {
            return Paint().apply {
                color = bar.dotColor
                isAntiAlias = true
            }
        }
    }
}
