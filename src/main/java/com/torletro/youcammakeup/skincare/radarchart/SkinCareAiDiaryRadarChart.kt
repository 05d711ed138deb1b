/*
 * A radar chart that swaps in RadarWebRenderer and RadarXAxisRenderer and uses its own draw pass
 * instead of the base onDraw. Each frame draws axis labels, data, extras, highlights and markers,
 * in that order.
 */
package com.torletro.youcammakeup.skincare.radarchart

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.github.mikephil.charting.charts.RadarChart
import app.chart.radar.RadarWebRenderer
import app.chart.radar.RadarXAxisRenderer

class SkinCareAiDiaryRadarChart(context: Context?, attrs: AttributeSet?) :
    RadarChart(context, attrs) {

    /**
     * The base chart calls this while it is being built. Assigning after super.init() replaces the
     * renderers that the base set up.
     */
    override fun init() {
        super.init()
        mRenderer = RadarWebRenderer(this, mAnimator, mViewPortHandler)
        mXAxisRenderer = RadarXAxisRenderer(mViewPortHandler, mXAxis, this)
    }

    override fun onDraw(canvas: Canvas) {
        // With no data the method returns before drawing anything at all, including the base
        // chart's no-data text.
        if (mData == null) {
            return
        }
        // The axis range is recomputed on every frame, so the labels follow the current minimum
        // and maximum. The third argument passes false, so the axis is not inverted.
        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, false)
        mXAxisRenderer.renderAxisLabels(canvas)
        mRenderer.drawData(canvas)
        mRenderer.drawExtras(canvas)
        mRenderer.drawHighlighted(canvas, mIndicesToHighlight)

        drawMarkers(canvas)
    }
}
