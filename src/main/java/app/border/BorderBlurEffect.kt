/*
 * Builds a three-stage GPU filter chain that turns an image's alpha into a blurred, tinted border.
 * A scale-alpha stage feeds a blur stage, which feeds a tint stage. The output size is the source
 * size fitted into a 300 box and is pushed to the blur filter and the group together. The
 * constructor computes the first size and onInit wires the chain, while setSourceSize and
 * applyBorderParam retune the filters later.
 */
package app.border

import android.graphics.Color
import app.imageutil.IntSize
import app.util.DpUtils
import com.torletro.ycpclgpuimage.CLBlurEffectFilter
import com.torletro.youperfect.kernelctrl.gpuimage.AlphaExtractFilter
import com.torletro.youperfect.kernelctrl.gpuimage.BorderEdgeFilter
import com.torletro.youperfect.kernelctrl.gpuimage.FilterGroup

class BorderBlurEffect(imageSizes: IntSize, scale: Float) :
    FilterGroup(null, false) {
    private val tintFilter: BorderEdgeFilter = BorderEdgeFilter()
    private val scaleFilter: AlphaExtractFilter = AlphaExtractFilter()
    /**
     * Passed with blurScale to the blur filter's constructor in init; onInit and applyBorderParam
     * then set the radius through changeRadius.
     */
    private val blurRadius = 97
    /**
     * Box bound read by computeOutputSize, which the init block calls, so it must be declared
     * before that block.
     */
    private val maxSize = 300f

    private val blurScale = 0.05f

    private val blurFilter: CLBlurEffectFilter

    // optimization if size is same
    private var sourceSize: IntSize

    var outputSize: IntSize
        private set

    // Fits the source size into maxSize, keeping the aspect ratio
    fun computeOutputSize(): IntSize {
        // Starts from the source dimensions, so a source that matches neither scaling case is
        // returned unchanged, for example 300x200.
        val targetSize: IntSize = IntSize(sourceSize.width, sourceSize.height)

        // Scales down when either side exceeds 300 and scales up when both are under it, so both
        // 600x400 and 150x100 become 300x200 if the ratio is 1.5.
        if (sourceSize.width > maxSize ||
            sourceSize.height > maxSize ||
            sourceSize.width < maxSize &&
            sourceSize.height < maxSize) {
            // With a ratio of 1.5, width becomes 300 and height becomes DpUtils.round(300 / 1.5) =
            // 200.
            if (sourceSize.getAspectRatio() > 1) { // width bounded
                targetSize.width = maxSize.toInt()
                targetSize.height = DpUtils.round(
                    maxSize / sourceSize.getAspectRatio()
                )
            } else { // height bounded
                targetSize.height = maxSize.toInt()
                targetSize.width = DpUtils.round(
                    maxSize * sourceSize.getAspectRatio()
                )
            }
        }

        return targetSize
    }

    override fun updateMergedFilters() {
        // Clearing first stops repeated calls from stacking duplicate stages, and adding order
        // fixes the data path scale, then blur, then tint.
        this.filters.clear()
        this.filters.add(scaleFilter)
        this.filters.add(blurFilter)
        this.filters.add(tintFilter)
        super.updateMergedFilters()
    }
    fun isSameSize(imageSize: IntSize): Boolean {
        return sourceSize.equals(imageSize)
    }

    fun applyBorderParam(param: BorderParam) {
        // One strength value drives both stages: 50 gives a blur radius of 50 and a border
        // strength of 0.5.
        blurFilter.changeRadius(param.strength)
        tintFilter.setBorderStrength(param.strength / 100)
        // The color Int is split into red, green and blue scaled to 0..1; alpha is not passed on.
        tintFilter.setBorderColor(
            floatArrayOf(
                Color.red(param.color) / 255f,
                Color.green(param.color) / 255f,
                Color.blue(param.color) / 255f
            )
        )
    }

    fun setSourceSize(newSize: IntSize) {
        sourceSize = newSize.copy()
        // The size is recomputed before both listeners are told, so the blur filter and the group
        // get the same dimensions.
        outputSize = computeOutputSize()
        blurFilter.setOutputSize(
            outputSize.width,
            outputSize.height
        )
        onOutputSizeChanged(
            outputSize.width,
            outputSize.height
        )
    }
    override fun onInit() {
        super.onInit()
        scaleFilter.init()
        tintFilter.init()
        // Child filters are initialized before updateMergedFilters builds the chain from them.
        blurFilter.init()

        blurFilter.setOutputSize(
            outputSize.width,
            outputSize.height
        )
        blurFilter.changeProcessMode(
            CLBlurEffectFilter.ProcessMode.PRODUCTION
        )
        // The radius starts at 0, so there is no blur until applyBorderParam sets a strength.
        blurFilter.changeRadius(0f)
        blurFilter.requestForceRedraw(true)

        updateMergedFilters()
    }

    override fun onResumeRender() {
        super.onResumeRender()
        // A pending rebuild runs only once per flag set, because the flag is cleared right after.
        if (needsReapply) {
            updateMergedFilters()
            needsReapply = false
        }
    }

    var needsReapply = false

    /**
     * Runs after the declarations above it, so the filters and maxSize already hold their values
     * when computeOutputSize is called.
     */
    init {
        scaleFilter.setScale(scale)
        blurFilter = CLBlurEffectFilter(blurRadius, blurScale)

        sourceSize = imageSizes.copy()
        outputSize = computeOutputSize()
    }
}
