/*
 * Math for pinch zoom, rotation snapping, scale limits and remapping an image rect when its cover
 * rect changes. Rects here are centred on the origin with top above bottom, so heights come out
 * negative and abs is applied where a positive size is needed.
 */
package crop.geometry

import android.graphics.PointF
import android.graphics.RectF

import app.imageutil.FloatSize

import com.torletro.youperfect.pfphotoedit.TextureRectangle
import kotlin.math.abs
import kotlin.math.sqrt

object RectTransforms {

    // Scales the rectangle about its center by the ratio of the pinch distances from c
    fun zoomRectByPinch(textureRectangle: TextureRectangle, p1: PointF, p2: PointF, c: PointF) {
        val text = textureRectangle.rect!!
        val prevScaleFactor = 1.0
        val curScaleFactor = Math.hypot(p2.x - c.x.toDouble(), p2.y - c.y.toDouble()) / Math.hypot(p1.x - c.x.toDouble(), p1.y - c.y.toDouble())

        // Example: distances 10 then 15 give a factor of 1.5, so a rect of width 4 grows by 1 on
        // each side.
        val dx = ((text.right - text.left) * (curScaleFactor - prevScaleFactor)).toFloat() / 2
        val dy = ((text.top - text.bottom) * (curScaleFactor - prevScaleFactor)).toFloat() / 2
        textureRectangle.rect = RectF(text.left - dx, text.top + dy, text.right + dx, text.bottom - dy)
    }

    fun mapCoverRect(newCoverRect: RectF, oldCoverRect: RectF, oldImageRect: RectF, keepRatio: Boolean): RectF {
        val wRatio = newCoverRect.width() / oldCoverRect.width()
        var hRatio = newCoverRect.height() / oldCoverRect.height()
        hRatio = abs(hRatio)

        val newCenter = PointF(oldImageRect.centerX() * wRatio, oldImageRect.centerY() * hRatio)
        var scaleW = wRatio
        var scaleH = hRatio
        if (keepRatio) {
            // With keepRatio both axes use the geometric mean, so 2 and 0.5 give 1 and the overall
            // area change is kept.
            val r = sqrt(scaleW.toDouble() * scaleH).toFloat()
            scaleW = r
            scaleH = r
        }

        val w = oldImageRect.width() * scaleW
        val h = abs(oldImageRect.height() * scaleH)
        val newRect = RectF(-w / 2, h / 2, w / 2, -h / 2)
        newRect.offset(newCenter.x, newCenter.y)
        return newRect
    }

    fun normalizedSize(width: Float, height: Float): FloatSize {
        // The shorter side becomes 1, so 400 by 300 gives 1.333 by 1.
        val min = minOf(width, height) / 2f
        return FloatSize(width / 2f / min, height / 2f / min)
    }

    fun snapRotation(degree: Float): Float {
        return when {
            // Any angle within 5 degrees of a right angle snaps to it, so 358 and -3 both give 0.
            abs(degree - 0) < 5f -> 0f
            abs(degree - 360) < 5f -> 0f
            abs(degree - 90) < 5f -> 90f
            abs(degree - 180) < 5f -> 180f
            abs(degree - 270) < 5f -> 270f
            else -> degree
        }
    }

    fun clampScale(
        totalScale: Float,
        newScaleFactor: Float,
        maxScaleFactory: Float,
        minScaleFactory: Float
    ): Float {
        return when {
            // Returns the factor that brings the total exactly to the bound: total 2, factor 3 and
            // max 4 give 2.
            totalScale * newScaleFactor <= minScaleFactory -> minScaleFactory / totalScale
            totalScale * newScaleFactor >= maxScaleFactory -> maxScaleFactory / totalScale
            else -> newScaleFactor
        }
    }
}
