/*
 * Draws a thicker closed polygon over the radar chart's outermost web ring, after the library
 * renderer has drawn its own extras. drawOuterWeb places one vertex per slice at the radius of the
 * top Y-axis entry and strokes the path with the inherited web paint.
 */
package app.chart.radar

import android.graphics.Canvas
import android.graphics.Path
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.renderer.RadarChartRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class RadarWebRenderer internal constructor(chart: RadarChart, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : RadarChartRenderer(chart, animator, viewPortHandler) {

    /**
     * Reused on every draw. rewind clears the previous frame's contour, so no Path is allocated
     * per frame.
     */
    private val webPath: Path = Path()

    override fun drawExtras(c: Canvas) {
        super.drawExtras(c)
        drawOuterWeb(c)
    }

    private fun drawOuterWeb(c: Canvas) {
        val sliceangle: Float = mChart.getSliceAngle()

        // calculate the factor that is needed for transforming the value to pixels
        val factor: Float = mChart.getFactor()
        val rotationangle: Float = mChart.getRotationAngle()
        val center: MPPointF = mChart.getCenterOffsets()

        // draw the outermost web ring with a thicker stroke
        val webLineWidthInner: Float = mChart.getWebLineWidthInner()
        // The stroke is five times the inner web width, so a 0.75px inner line gives 3.75px here.
        mWebPaint.setStrokeWidth(webLineWidthInner * 5.0f)
        // This is the outer ring's radius: the top Y-axis entry minus the chart minimum, scaled to
        // pixels. It needs the axis to have at least one computed entry.
        val radius = (mChart.getYAxis().mEntries[mChart.getYAxis().mEntryCount - 1] - mChart.getYChartMin()) * factor
        webPath.rewind()
        val p: MPPointF = MPPointF.getInstance(0f, 0f)
        Utils.getPosition(center, radius, 0 * sliceangle + rotationangle, p)
        webPath.moveTo(p.x, p.y)

        // moveTo has already placed vertex 0, so the loop starts at 1. With 5 entries and a 72°
        // slice, the vertices sit at rotation plus 0, 72, 144, 216 and 288°, and close() joins the
        // last vertex back to the first.
        var j = 1
        val data = mChart.getData()
        val reference: Int = data.getMaxEntryCountSet().getEntryCount()
        while (j < reference) {
            Utils.getPosition(center, radius, j * sliceangle + rotationangle, p)
            webPath.lineTo(p.x, p.y)
            j++
        }
        MPPointF.recycleInstance(p)

        webPath.close()

        c.drawPath(webPath, mWebPaint)
    }
}
