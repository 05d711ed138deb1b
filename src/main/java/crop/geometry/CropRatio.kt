/*
 * Holds a crop aspect ratio and builds origin-centred crop rectangles in y-up form, with top above
 * bottom.
 */
package crop.geometry

import android.graphics.RectF

import app.imageutil.FloatSize

class CropRatio {
    var width = 1f
    var height = 1f
    var ratio = 1f

    fun getAspectSize(): FloatSize {
        val r = width / height
        // The shorter side becomes 1 before doubling, so width 4 and height 3 give 2.667 by 2.
        val w = if (r > 1) r else 1f
        val h = if (r > 1) 1f else 1 / r
        return FloatSize(w * 2f, h * 2f)
    }

    fun fitCropRect(imageRatio: Float, rectSize: FloatSize, limitedRatio: Float): RectF {

        var w = rectSize.width / 2f
        var h = rectSize.height / 2f
        // An image wider than the limit keeps the width and derives the height; otherwise the
        // height is kept.
        if (imageRatio > limitedRatio) {
            h = w / imageRatio
        } else {
            w = h * imageRatio
        }

        return RectF(-w, h, w, -h)
    }

    fun getCropRect(imageRatio: Float): RectF {
        return fitCropRect(imageRatio, getAspectSize(), ratio)
    }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
        ratio = width / height
    }
}
