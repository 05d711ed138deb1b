/*
 * Keeps a clip's geometry as three RectF rectangles (content, display, crop) and three
 * TransformInfo values (scale, rotation, skew). The six objects are created once and never
 * replaced. Setters copy values into them with set and return this for chaining. Getters return
 * the live objects, so editing a returned RectF changes this status.
 */
package app.editor.model

import android.graphics.RectF
import app.multilayer.state.EditModel

open class PositionStatus : EditModel {
    private val contentRect: RectF
    private val displayRect: RectF
    private val cropRect: RectF
    private val scale: TransformInfo
    private val rotation: TransformInfo
    private val skew: TransformInfo


    constructor() {
        contentRect = RectF()
        displayRect = RectF()
        cropRect = RectF()
        scale = TransformInfo()
        rotation = TransformInfo()
        skew = TransformInfo()
    }

    /**************************************************************************************************************
     *                   setter & getter
     **************************************************************************************************************/

    constructor(status: PositionStatus) : this() {
        // Fresh objects come from this(), and the source's values are then copied in, so the new
        // status holds its own RectF instances. Only these six fields are copied, even when the
        // source is a subclass such as TextRenderStatus.
        contentRect.set(status.contentRect)
        displayRect.set(status.displayRect)
        cropRect.set(status.cropRect)
        scale.set(status.scale)
        rotation.set(status.rotation)
        skew.set(status.skew)
    }

    fun getScale(): TransformInfo {
        return scale
    }

    fun getContentRect(): RectF {
        return contentRect
    }

    fun getRotation(): TransformInfo {
        return rotation
    }

    fun getDisplayRect(): RectF {
        return displayRect
    }

    fun getSkew(): TransformInfo {
        return skew
    }

    fun getCropRect(): RectF {
        return cropRect
    }


    fun setScale(factor: TransformInfo): PositionStatus = apply { scale.set(factor) }

    fun setContentRect(rectF: RectF): PositionStatus = apply { contentRect.set(rectF) }

    fun setRotation(factor: TransformInfo): PositionStatus = apply {
        rotation.set(factor)
    }

    fun setDisplayRect(rectF: RectF): PositionStatus = apply { displayRect.set(rectF) }

    fun setSkew(factor: TransformInfo): PositionStatus = apply { skew.set(factor) }

    fun setCropRect(rectF: RectF): PositionStatus = apply { cropRect.set(rectF) }

}
