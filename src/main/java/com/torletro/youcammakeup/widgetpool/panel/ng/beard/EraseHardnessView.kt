package com.torletro.youcammakeup.widgetpool.panel.ng.beard

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class EraseHardnessView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var hardness = 1f
    private lateinit var mPaint: Paint
    private var radius = 35f
    private var center = Point(0, 0)

    init {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.EraseHardnessView)
        hardness = array.getFloat(R.styleable.EraseHardnessView_hardness, 0f)
        array.recycle()

        // BlurMaskFilter is not drawn with hardware acceleration, so the view renders in a
        // software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        mPaint = Paint()
        // hardness already holds the parsed value, so the blur filter is built directly from it
        // once radius is nonzero; with the initial radius of 35 and a default of 0, the filter
        // sigma is 35 * 0.9 / 2 = 15.75.
        updateMaskFilter()
    }

    private fun updateMaskFilter() {
        if (radius.equals(0f)) return
        // Lower hardness gives a wider blur, i.e. a softer edge
        val value = (radius * (0.1f + (1 - hardness) * 0.8f) / 2.0)
        mPaint.maskFilter = BlurMaskFilter(value.toFloat(), BlurMaskFilter.Blur.NORMAL)
    }

    private fun updateSize(w: Int, h: Int) {
        // Integer division runs first: for a 101x80 view, 80 / 2 = 40, then * 0.9 gives a radius
        // of 36.
        radius = Math.min(w, h) / 2 * 0.9f
        center.x = w / 2
        center.y = h / 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        mPaint.color = Color.WHITE
        // The circle never shrinks below 30% of the full radius, so even a fully soft brush stays
        // visible.
        val r = radius * Math.max(hardness, 0.3f)
        canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), r, mPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateSize(right - left, bottom - top)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The blur width depends on radius, so the filter is rebuilt after the new size is
        // applied.
        updateSize(w, h)
        updateMaskFilter()
    }

    fun setHardness(hardness: Float) {
        // Values outside 0..1 and a zero radius are logged and ignored, leaving the stored
        // hardness and filter as they were.
        if (hardness < 0 || hardness > 1) {
            Log.d(TAG, "Hardness value should between 0 and 1.")
        } else if (radius.equals(0f)) {
            Log.d(TAG, "Cannot be zero.")
        } else if (!hardness.equals(this.hardness)) {
            this.hardness = hardness

            updateMaskFilter()
        }
    }

    companion object {
        private const val TAG = "EraseHardnessView"
    }
}
