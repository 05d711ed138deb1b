/*
 * Built only through the no-argument PositionStatus constructor, so it starts with empty rects.
 * Its setters return this for chaining.
 */
package app.editor.model

import com.pf.makeupcam.camera.CanvasSize

/**
 * Adds the text render size, a flip option and a stretch factor to [PositionStatus].
 */
class TextRenderStatus : PositionStatus() {

    /**
     * Has no default, so getTextRenderSize throws until setTextRenderSize runs.
     */
    private lateinit var _textRenderSize: CanvasSize
    private var flipped = false
    /**
     * Stretch starts at 1.0f and flipped starts as false.
     */
    private var stretch = 1.0f

    fun isFlipped(): Boolean = flipped
    fun getStretch(): Float = stretch
    fun getTextRenderSize(): CanvasSize = _textRenderSize

    /**************************************************************************************************************
     *                   setter & getter
     **************************************************************************************************************/

    fun setFlipped(flip: Boolean): TextRenderStatus = apply { flipped = flip }
    fun setStretch(stretch: Float): TextRenderStatus = apply { this.stretch = stretch }
    fun setTextRenderSize(size: CanvasSize): TextRenderStatus = apply { _textRenderSize = size }
}
