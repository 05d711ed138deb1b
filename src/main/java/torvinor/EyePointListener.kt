package torvinor

import android.graphics.Point

/**
 * Point getters may return null; callers must check before using them.
 */
internal interface EyePointListener {
    val previousPoint: Point?
    val nextPoint: Point?
    fun onSelect()
    fun onDeselect()
    fun onShow()
    fun onHide()
    fun onApply()
    fun onCancel()
    fun onDragStart()
    fun onDragEnd()
    fun onZoomIn()
    fun onZoomOut()
    fun onReset()
    val startPoint: Point?
    val currentPoint: Point?
    fun onMove()
    val originPoint: Point?
    val targetPoint: Point?
}
