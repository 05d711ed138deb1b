/*
 * Paints a fixed color over the area an image viewer shows, shaped by a mask bitmap and placed
 * through the viewer's matrix. The setters run on the main thread and redraw; drawing is skipped
 * until both a live bitmap and viewer info are set. clearMask recycles the held bitmap, so the
 * view owns it once given.
 */
package com.torletro.youcammakeup.widgetpool.background

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.pf.common.utility.Log
import threading.ThreadChecks
import viewer.ViewerInfo

class BackgroundMaskView @JvmOverloads constructor(context:Context?, attrs: AttributeSet? = null)
    : View(context, attrs) {

    private var maskBitmap: Bitmap? = null
    private var viewerInfo: ViewerInfo? = null
    private val maskRect = RectF()
    private val maskPaint = Paint()
    private val matrixValues = FloatArray(9)
    /**
     * Multiplying by black zeroes each channel and the add term replaces it, so drawn pixels take
     * this color and keep their alpha.
     */
    private val colorFilter = LightingColorFilter(
            /* mul */ Color.BLACK,
            /* add */ Color.rgb(242, 59, 119))

    init {
        initPaint()
    }

    fun setBackgroundMaskBitmap(bitmap: Bitmap) {
        ThreadChecks.assertMainThread()
        maskBitmap = bitmap
        invalidate()
    }

    fun setViewerInfo(viewerInfo: ViewerInfo?) {
        ThreadChecks.assertMainThread()
        this.viewerInfo = viewerInfo
        invalidate()
    }

    fun clearMask() {
        ThreadChecks.assertMainThread()
        maskBitmap?.also {
            // After this the pixels are freed, so no one may use the bitmap again.
            it.recycle()
            maskBitmap = null
        }
        viewerInfo = null
        invalidate()
    }

    private fun initPaint() {
        maskPaint.colorFilter = colorFilter
        maskPaint.isFilterBitmap = true
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val viewerInfo = this.viewerInfo ?: run {
            Log.error("onDraw", "viewer info is null")
            return
        }
        val maskBitmap = this.maskBitmap
        if (maskBitmap == null || maskBitmap.isRecycled) {
            Log.error("onDraw", "maskBitmap is null")
            return
        }

        // Moving the origin to the view center makes the matrix offsets relative to it.
        canvas.translate(width / 2f, height / 2f)

        viewerInfo.matrix.getValues(matrixValues)

        val scale = matrixValues[Matrix.MSCALE_X]
        // Translation is scaled too: scale 2 and a translate x of -100 give left -200, and a width
        // of 300 gives right 400.
        val dx = matrixValues[Matrix.MTRANS_X] * scale
        val dy = matrixValues[Matrix.MTRANS_Y] * scale
        val scaledWidth = viewerInfo.width * scale
        val scaledHeight = viewerInfo.height * scale

        maskRect.apply {
            left = dx
            top = dy
            right = dx + scaledWidth
            bottom = dy + scaledHeight
        }

        // An offscreen layer bounded by the rect lets DST_IN cut only the rectangle, not what is
        // already on the canvas.
        val layer = canvas.saveLayer(maskRect, null)
        maskPaint.xfermode = null
        canvas.drawRect(maskRect, maskPaint)
        // The xfermode stays set on the paint, so it is cleared before the rectangle each frame.
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // DST_IN keeps the colored rect only where the mask has alpha; the bitmap's own color
        // doesn't count.
        canvas.drawBitmap(maskBitmap, null, maskRect, maskPaint)
        canvas.restoreToCount(layer)
    }
}
