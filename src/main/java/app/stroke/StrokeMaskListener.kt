/*
 * Turns brush strokes into a stroke mask. When a stroke is in mode 3 or 12, each of its points is
 * normalized by the image size and passed into the AthenaHelper singleton buffer. On the next
 * touch, that buffer is copied into an ALPHA_8 bitmap off the UI thread, shrunk, and swapped into
 * the texture rectangle in place of the stroke while a dialog is shown. initBuffers must run
 * before strokes are drawn for this path to happen, and releaseBuffers frees both buffers. Undo
 * and redo of modes 3/12, -2 and 15 restore saved stroke status, fall back to preStroke, or clear;
 * all other modes defer to the base listener.
 */
package app.stroke

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import app.context.PfCommon
import com.pf.makeupcam.camera.CanvasSize
import app.imageutil.DialogManager
import com.torletro.youcammakeup.core.ImageBufferBridge
import com.torletro.youcammakeup.jniproxy.AthenaStrokeType
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.AthenaHelper
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youperfect.pfphotoedit.AbstractBrushListener
import com.torletro.youperfect.pfphotoedit.BrushEventListener
import com.torletro.youperfect.pfphotoedit.BrushParams
import com.torletro.youperfect.pfphotoedit.Stroke
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.pf.common.utility.Log
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Brush listener for the protect gesture that renders mask strokes into an AthenaHelper buffer.
 *
 * On touch-up, the buffer is copied into a bitmap, shrunk and put in place of the current stroke.
 */
class StrokeMaskListener : AbstractBrushListener {

    /** Buffer that receives the points of mode 3/12 strokes. */
    private var renderBuffer: AthenaHelper? = null
    /**
     * This bitmap is the same size as the image and receives copies of the render buffer. It is
     * null before initBuffers and after releaseBuffers.
     */
    private var strokeMask: Bitmap? = null
    /** When false, strokes started in mode 12 are started in mode 14 instead. */
    var alternateModeEnabled: Boolean = false

    /** Stroke passed in at construction. */
    @JvmField
    val preStroke: Stroke?

    constructor(
        listenerContext: Context,
        textureRectangle: TextureRectangle,
        viewSize: CanvasSize,
        strokeSize: Short,
        strokeSharpness: Float,
        preStroke: Stroke?,
        event: BrushEventListener?
    ) : super(listenerContext, textureRectangle, viewSize, strokeSize, strokeSharpness, event) {
        // Seeding currentStroke with preStroke lets drawing continue from the earlier stroke, and
        // the undo/redo notification refreshes the listener's controls.
        this.preStroke = preStroke
        currentStroke = preStroke
        event?.onUndoRedoChanged()
    }

    /**
     * Saves the status of the current stroke, then pushes a fresh mode-15 stroke onto undoHistory
     * and clears the stroke data. After that, canDrawStroke allows mode 13, because the newest
     * history entry is mode 15. This requires undoHistory to be non-null.
     */
    @SuppressLint("CheckResult")
    fun commitStrokeToHistory() {
        textureRectangle.saveStrokeStatus(currentStroke)
        currentStroke = Stroke(
            BrushParams(scaledStrokeSize, strokeSmoothness),
            15
        )
        undoHistory!!.add(currentStroke!!)
        textureRectangle.clearStrokeData()
        eventListener?.onUndoRedoChanged(true)
        logHistoryState()
    }

    fun initBuffers(imageBufferWrapper: ImageBufferWrapper) {
        val athenaHelper = AthenaHelper.getInstance()
        // The singleton may still hold a buffer from an earlier image, so it is released before
        // being re-initialized for this one.
        athenaHelper.release()
        athenaHelper.initAthena(-1L, imageBufferWrapper)
        renderBuffer = athenaHelper
        strokeMask = Bitmap.createBitmap(
            imageBufferWrapper.width.toInt(),
            imageBufferWrapper.height.toInt(),
            Bitmap.Config.ALPHA_8
        )
    }

    /**
     * Each field is released once and then set to null, so a repeated call does nothing.
     */
    fun releaseBuffers() {
        if (renderBuffer != null) {
            renderBuffer!!.release()
            renderBuffer = null
        }
        if (strokeMask != null) {
            strokeMask!!.recycle()
            strokeMask = null
        }
    }

    override fun startNewStroke(strokeMode: Int): Stroke? {
        // A requested mode 12 becomes 14 unless alternateModeEnabled is true; every other mode
        // passes through unchanged.
        val actualMode = if (strokeMode == 12
            && !alternateModeEnabled) 14 else strokeMode
        val stroke = super.startNewStroke(actualMode)
        val buffer = renderBuffer
        // This assumes super returns a non-null stroke whenever a render buffer exists.
        if (buffer != null && stroke!!.isModeThreeOrTwelve) {
            buffer.applyStroke(
                AthenaStrokeType.ATN_FOREGROUND,
                scaledStrokeSize
            )
            // The image size is captured once per stroke, so every point of that stroke is
            // normalized against the same size.
            val (w, h) = textureRectangle.imageSize
            val imageWidth = w
            val imageHeight = h
            // Coordinates are truncated to Short before normalization.
            stroke.setOnPointAddedListener { x, y ->
                applyNormalizedPoint(buffer, imageWidth, imageHeight, x.toShort(), y.toShort())
            }
        }
        return stroke
    }

    /**
     * On success, the input bitmap itself is returned. Any exception is logged and gives null, and
     * the native buffer is released in both cases.
     */
    override fun shrinkBitmap(bmp: Bitmap, size: Int): Bitmap? {
        var imageBuffer: CImageBuffer? = null
        var result: Bitmap? = null
        try {
            imageBuffer = ImageBufferBridge.attachGray8(bmp)
            VenusHelper.getInstance().shrinkMask(imageBuffer, size)
            result = bmp
        } catch (e: Exception) {
            Log.error("ProtectGestureListener", e.toString())
        } finally {
            if (imageBuffer != null) {
                ImageBufferBridge.releaseBuffer(imageBuffer)
            }
        }
        return result
    }

    override fun isSaveRequired(oldMode: Int, newMode: Int): Boolean {
        // Switching into mode 12 always requires a save, whatever the old mode was.
        return newMode == 12 || super.isSaveRequired(oldMode, newMode)
    }

    override fun isMaskMode(mode: Int): Boolean {
        return mode == 13
    }

    /**
     * Drawing is allowed only in mode 13. With history present, the newest entry must be mode 15;
     * without history, preStroke must be absent or mode 15.
     */
    override fun canDrawStroke(): Boolean {
        if (undoHistory != null && !undoHistory!!.isEmpty()) {
            return strokeMode == 13
                && undoHistory!!.get(undoHistory!!.size - 1).isModeFifteen
        }
        return strokeMode == 13
            && (preStroke == null || preStroke.isModeFifteen)
    }

    override fun applyMask(mask: Bitmap?) {
        textureRectangle.setStrokeMask(mask, true, false, false, null)
    }

    /**
     * A mode-15 redo clears the stroke data, which matches the clear that commitStrokeToHistory
     * performs after pushing its mode-15 stroke.
     */
    override fun applyRedoStroke(redoStroke: Stroke) {
        if (redoStroke.isModeThreeOrTwelve || redoStroke.isModeNegativeTwo) {
            textureRectangle.restoreStrokeStatus(redoStroke, true)
        } else if (redoStroke.isModeFifteen) {
            textureRectangle.clearStrokeData()
        } else {
            super.applyRedoStroke(redoStroke)
        }
    }

    /**
     * The three setStrokeMask callers differ only in the second and third boolean flags.
     */
    override fun showMaskResult(mask: Bitmap?) {
        textureRectangle.setStrokeMask(mask, true, false, true, null)
    }

    override fun showUndoMask(mask: Bitmap?) {
        textureRectangle.setStrokeMask(mask, true, true, false, null)
    }

    override fun applyUndoStroke(undoStroke: Stroke) {
        if (!undoStroke.isModeThreeOrTwelve && !undoStroke.isModeNegativeTwo && !undoStroke.isModeFifteen) {
            super.applyUndoStroke(undoStroke)
        } else {
            // The undone stroke's status is saved first when leaving its mode requires it, so a
            // later redo can restore it.
            if (isSaveRequired(undoStroke.mode, strokeMode)) {
                textureRectangle.saveStrokeStatus(undoStroke)
            }
            // The display falls back to the newest remaining history entry, then to preStroke, and
            // finally to empty stroke data.
            val lastStroke = undoHistory!!.peekLast()
            if (lastStroke != null) {
                textureRectangle.restoreStrokeStatus(lastStroke, true)
            } else if (preStroke != null) {
                textureRectangle.restoreStrokeStatus(preStroke, true)
            } else {
                textureRectangle.clearStrokeData()
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onTouch(event: MotionEvent?) {
        // Only the first touch after a buffered stroke takes this path. Clearing the point
        // listener sends later events straight to super.
        if (currentStroke != null && currentStroke!!.isModeThreeOrTwelve
            && currentStroke!!.onPointAddedListener != null
        ) {
            DialogManager.getInstance().showMessage(context, "", 300L)
            currentStroke!!.setOnPointAddedListener(null)
            // The framework may recycle the original event after dispatch, so a copy is used on
            // the worker thread and recycled in doFinally.
            val eventCopy = event?.let { MotionEvent.obtain(it) }
            // Schedulers.single() runs the mask jobs one at a time. super.onTouch sees the event
            // only when both the buffer and the mask exist.
            Completable.fromAction {
                val buffer = renderBuffer
                val mask = strokeMask
                if (buffer != null && mask != null) {
                    buffer.canUndo()
                    // copyPixelsFromBuffer throws if the returned buffer holds fewer bytes than
                    // the bitmap needs.
                    mask.copyPixelsFromBuffer(buffer.getBuffer(true))
                    val shrunk = shrinkBitmap(mask, 0)
                    if (shrunk != null) {
                        textureRectangle.replaceStrokeWithMask(currentStroke, shrunk, false)
                    }
                    buffer.isEffectReady()
                    super.onTouch(eventCopy)
                }
            }.subscribeOn(Schedulers.single()).doFinally {
                eventCopy?.recycle()
                // The dialog is hidden on the UI thread whether the work succeeds or fails.
                PfCommon.runOnUiThread(Runnable {
                    DialogManager.getInstance().hideUnlessLocked(context)
                })
            }.subscribe()
        } else {
            super.onTouch(event)
        }
    }

    companion object {
        /**
         * Points are sent as fractions of the image size; for example, (540, 960) on a 1080x1920
         * image becomes (0.5, 0.5).
         */
        private fun applyNormalizedPoint(
            buffer: AthenaHelper,
            imageWidth: Int,
            imageHeight: Int,
            w: Short,
            h: Short
        ) {
            buffer.handleTouch(
                w.toFloat() / imageWidth,
                h.toFloat() / imageHeight
            )
        }
    }
}
