/*
 * Draws each radar spoke's label as a stacked block, a name above an integer value, just outside
 * the outer ring. Two off-screen TextViews act as stamps for this. computeSize measures the
 * longest axis label and a sample value at a fixed width, which tells the chart how much room a
 * label needs. renderAxisLabels then reuses the same two views for every entry: it sets their
 * text, measures them, lays them out and draws them onto the canvas.
 */
package app.chart.radar

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.context.ContextProvider
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet
import com.github.mikephil.charting.renderer.XAxisRendererRadarChart
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils
import kotlin.math.roundToInt

class RadarXAxisRenderer(viewPortHandler: ViewPortHandler, xAxis: XAxis, private val chart: RadarChart) : XAxisRendererRadarChart(viewPortHandler, xAxis, chart) {

    /**
     * This is constant false here. When it is true, the views get coloured backgrounds and each
     * anchor point is marked with a blue dot.
     */
    private var debug = false

    private val legendLabelWidth = ResourceUtils.getDimension(R.dimen.t60dp).roundToInt()
    private val spacing = ResourceUtils.getDimension(R.dimen.t6dp).roundToInt()
    private val paddingStart = ResourceUtils.getDimension(R.dimen.t8dp).roundToInt()
    private val padding = ResourceUtils.getDimension(R.dimen.t1dp).roundToInt()
    /**
     * The view is never attached to a window, so it is measured and laid out by hand before each
     * draw.
     */
    private val labelTextView = AppCompatTextView(ContextProvider.getContext()).apply {
        setTextAppearance(R.style.WidgetFontFamilyNormalStyle)
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)

        val mLabelSizeScaledStart = ResourceUtils.getDimension(R.dimen.t11dp)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelSizeScaledStart)
        val mLabelSizeScaledDef = mLabelSizeScaledStart.roundToInt()
        // Auto-size shrinks the text uniformly when it doesn't fit the fixed width. It goes from
        // the t11dp maximum down to the t8dp minimum in t1dp steps. Unit 0 is pixels, which
        // matches the pixel values from getDimension.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, this@RadarXAxisRenderer.paddingStart, mLabelSizeScaledDef, padding, 0)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NORMAL
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 2
        if (debug) {
            setBackgroundColor(Color.MAGENTA)
        }
    }

    private val valueTextView = AppCompatTextView(ContextProvider.getContext()).apply {
        setTextAppearance(R.style.WidgetFontFamilyMediumBoldStyle)
        gravity = Gravity.CENTER
        setTextColor(-1020791)

        val valueSizeStart = ResourceUtils.getDimension(R.dimen.t14dp)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSizeStart)
        val valueSize = valueSizeStart.roundToInt()
        // Uses the same auto-size scheme as the label, with t14dp as the maximum.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, this@RadarXAxisRenderer.paddingStart, valueSize, padding, 0)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setLines(1)
        if (debug) {
            setBackgroundColor(Color.YELLOW)
        }
    }

    /**
     * The width reserved per label is the fixed label width plus spacing. The height is the
     * measured label height plus the value height, with "100" as the sample value. Rotated and
     * unrotated sizes get equal values.
     */
    @SuppressLint("SetTextI18n")
    override fun computeSize() {
        labelTextView.text = longestLabel(mXAxis)
        labelTextView.measure(View.MeasureSpec.makeMeasureSpec(legendLabelWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        valueTextView.text = 100.toString()
        valueTextView.measure(View.MeasureSpec.makeMeasureSpec(legendLabelWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val width = legendLabelWidth + spacing
        val height = labelTextView.measuredHeight + valueTextView.measuredHeight
        mXAxis.mLabelWidth = width
        mXAxis.mLabelHeight = height
        mXAxis.mLabelRotatedWidth = width
        mXAxis.mLabelRotatedHeight = height
    }

    /**
     * Only the first data set is iterated, so at least one must exist. Labels come from each
     * entry's data object. Values come from its y value truncated to an integer, so 87.9 shows as
     * 87.
     */
    override fun renderAxisLabels(c: Canvas) {
        val sliceAngle = chart.getSliceAngle()

        // calculate the factor that is needed for transforming the value to
        // pixels
        val factor = chart.getFactor()
        val center: MPPointF = chart.getCenterOffsets()
        val pOut: MPPointF = MPPointF.getInstance(0f, 0f)
        val entries: IRadarDataSet = chart.getData().getDataSets()[0]
        val entryCount = entries.getEntryCount()
        for (i in 0 until entryCount) {
            val angle = sliceAngle * i + chart.getRotationAngle()

            val textWidth = legendLabelWidth
            // The block is centred half a reserved width beyond the outer ring. For example, a
            // yRange of 100 and a factor of 2 give 200px, plus 66px for a 132px reserved width, so
            // the centre is 266px out.
            val labelRadius = (chart.getYRange() * factor + mXAxis.mLabelRotatedWidth / 2f)
            val p = (angle % 360f)
            Utils.getPosition(center, labelRadius, p, pOut)
            val label = entries.getEntryForIndex(i).getData().toString()
            labelTextView.text = label
            labelTextView.measure(View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val labelWidth = labelTextView.measuredWidth
            val labelHeight = labelTextView.measuredHeight
            // The view is unattached, so this layout gives it the measured bounds that draw()
            // renders into.
            labelTextView.layout(0, 0, labelWidth, labelHeight)
            val value = entries.getEntryForIndex(i).getValue().toInt().toString()
            valueTextView.text = value
            valueTextView.measure(View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val valueWidth = valueTextView.measuredWidth
            val valueHeight = valueTextView.measuredHeight
            valueTextView.layout(0, 0, valueWidth, valueHeight)

            c.save()

            val halfTextWidth = textWidth / 2f
            // The origin moves so the label-plus-value block is centred on the anchor, and the
            // value is then drawn one label height lower. save and restore stop these translations
            // from carrying over to the next entry.
            c.translate(pOut.x - halfTextWidth,
                    pOut.y - (valueHeight + labelHeight) / 2f)
            labelTextView.draw(c)
            c.translate(0f, labelHeight.toFloat())
            valueTextView.draw(c)
            c.restore()

            if (debug) {
                mAxisLabelPaint.color = Color.BLUE
                c.drawCircle(pOut.x, pOut.y, 4f, mAxisLabelPaint)
            }
        }
        // Both points return to the MPPointF pool and must not be used afterwards.
        MPPointF.recycleInstance(center)
        MPPointF.recycleInstance(pOut)
    }

    /**
     * Returns the label with the most characters. Null labels are skipped, a tie keeps the
     * earliest label, and an axis with no entries gives "".
     */
    private fun longestLabel(axisLabelSource: AxisBase): String {
        val labelCount = axisLabelSource.mEntryCount
        var longest = ""
        for (i in 0 until labelCount) {
            val currentLabel = axisLabelSource.getFormattedLabel(i)
            if (currentLabel != null && longest.length < currentLabel.length) {
                longest = currentLabel
            }
        }
        return longest
    }
}
