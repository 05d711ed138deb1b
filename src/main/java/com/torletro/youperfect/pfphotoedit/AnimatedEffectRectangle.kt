/*
 * Animates a grid blend effect on a photo layer by moving four filter parameters between start and
 * end values as the layer's timeStamp advances. drawScene builds the filter from the start values
 * on the first draw. After that it refreshes the filter only while FrameClock runs or is
 * frame-timed. updateEffectFilter turns each start-to-end gap into an offset through
 * computeLoopValue, which reads timeStamp, speed and the inherited mode field, used here as the
 * last seen loop index.
 */
package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.RectF
import android.opengl.GLES20
import com.torletro.clgpuimage.BaseGpuFilter
import com.torletro.clgpuimage.Rotation
import com.torletro.youcammakeup.Globals
import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer
import com.torletro.youperfect.widgetpool.panel.addphotopanel.util.AnimationParam
import com.torletro.ycpclgpuimage.GridBlendFilter
import com.pf.common.utility.StringUtils

class AnimatedEffectRectangle(
    context: Context?, rect: RectF?, guid: String?, filterAnimation: AnimationParam.FilterAnimation) : EffectRectangle(context, rect, guid) {
    private var filterAnimation: AnimationParam.FilterAnimation
    private var reversed = false
    override fun drawScene(texture: Int, frameBuffer: TextureFramebuffer) {
        // A null filter means this is the first draw or one after clearTexture; setting textureId
        // to the effect texture lets the base drawScene get past its -1 and 0 check.
        if (getEffectFilter() == null) {
            createEffectFilter()
            updateEffectFilter()
            textureId = mEffectTextureId
        } else if (FrameClock.isRunning || FrameClock.isFrameTimed) {
            updateEffectFilter()
        }
        // Rebinds this rectangle's program so the base draw's uniform and attribute calls apply to
        // it, even if the filter work above bound another program.
        GLES20.glUseProgram(mProgram)
        super.drawScene(texture, frameBuffer)
    }

    override fun clearTexture() {
        super.clearTexture()
        // With the filter gone, the next drawScene goes back through createEffectFilter.
        setEffectFilter(null, false)
    }

    // In "reverse" repeat mode the direction flips every loop
    fun computeLoopValue(value: Float): Double? {
        // A zero gap returns null, so the caller leaves that parameter at its start value.
        // Otherwise the result is the loop fraction times value: loopDuration 4, speed 2 and
        // timeStamp 3.5 give animationDuration 2 and loop 1, so the result is 1.5 / 2 = 0.75 ×
        // value forward, or 0.5 / 2 = 0.25 × value reversed.
        if (value == 0f) {
            return null
        }
        val loopDuration = filterAnimation.loopDuration
        val animationDuration = loopDuration / speed
        val loops = (timeStamp / animationDuration).toInt()
        // The flip happens once per change of loop index, including when the time stamp wraps to a
        // lower loop. The value therefore swings back and forth and stays continuous at each loop
        // boundary.
        if (StringUtils.isEqual(filterAnimation.repeatMode, "reverse") && mode != loops) {
            mode = loops
            reversed = !reversed
        }
        return if (reversed) {
            (animationDuration - timeStamp % animationDuration) / animationDuration * value
        } else {
            timeStamp % animationDuration / animationDuration * value
        }
    }

    fun createEffectFilter() {
        var gpuImageFilter: BaseGpuFilter? = null
        val animatedValues = filterAnimation.animatedValues
        if (animatedValues != null) {
            val start = animatedValues.start
            if (start != null && filterAnimation.isGridFilter) {
                val filter = GridBlendFilter(Globals.getInstance().applicationContext,
                    filterAnimation.toBlendMode())
                filter.setBorderWidth(start.gridSize)
                filter.setGridSpacing(start.colorTone)
                // whiteRate is halved here and in updateEffectFilter, so both paths give the same
                // edge softness for the same value.
                filter.setEdgeSoftness(start.whiteRate / 2)
                filter.setLineWidth(start.intensity)
                filter.setColorTint(filterAnimation.toFloatArray(filterAnimation.degreeWeight1))
                filter.setVignetteColor(filterAnimation.toFloatArray(filterAnimation.degreeWeight2))
                filter.setOffsetVector(filterAnimation.toFloatArray(filterAnimation.rateWeight1))
                filter.setTextureMatrix(filterAnimation.toFloatArray(filterAnimation.rateWeight2))
                filter.setCellScale(imageSize.heightValue.toFloat())
                filter.setRotation(imageSize.widthValue.toFloat())
                filter.setOpacity(Rotation.NORMAL.asInt().toFloat())
                gpuImageFilter = filter
            }
        }
        setEffectFilterImmediately(gpuImageFilter, false)
    }

    override fun updateEffectFilter() {
        val animatedValues = filterAnimation.animatedValues
        if (animatedValues != null) {
            val start = animatedValues.start
            if (start != null) {
                val end = animatedValues.end
                if (end != null && filterAnimation.isGridFilter) {
                    val filter = effectFilter
                    if (filter is GridBlendFilter) {
                        // Each parameter is its start value plus the loop offset of its gap:
                        // gridSize going from 2 to 6 at fraction 0.25 gives a border width of 3.
                        val gridSpacing = computeLoopValue(end.colorTone - start.colorTone)
                        if (gridSpacing != null) {
                            filter.setGridSpacing(start.colorTone + gridSpacing.toFloat())
                        }
                        val borderWidth = computeLoopValue(end.gridSize - start.gridSize)
                        if (borderWidth != null) {
                            filter.setBorderWidth(start.gridSize + borderWidth.toFloat())
                        }
                        val lineWidth = computeLoopValue(end.intensity - start.intensity)
                        if (lineWidth != null) {
                            filter.setLineWidth(start.intensity + lineWidth.toFloat())
                        }
                        val edgeSoftness = computeLoopValue(end.whiteRate - start.whiteRate)
                        if (edgeSoftness != null) {
                            filter.setEdgeSoftness((start.whiteRate + edgeSoftness.toFloat()) / 2)
                        }
                    }
                    updateEffectTexture()
                }
            }
        }
    }

    init {
        this.filterAnimation = filterAnimation
    }
}
