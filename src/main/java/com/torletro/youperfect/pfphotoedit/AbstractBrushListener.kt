package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.MotionEvent

import androidx.fragment.app.FragmentManager

import app.imageutil.BitmapAlphaConverter
import app.imageutil.ImageUtils2
import app.imageutil.IntSize

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.utility.ToastUtils
import com.torletro.youcammakeup.utility.deeplab.AiDetectModel
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.torletro.youperfect.utility.CommonUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log

import disposable.AutoDisposable

import gesture.GestureListener
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException

/**
 * The base class of gesture listeners that draw brush strokes and keep their undo/redo history.
 */
abstract class AbstractBrushListener(listenerContext: Context,
                                     val textureRectangle: TextureRectangle,
                                     private val viewSize: IntSize,
                                     strokeSize: Short,
                                     strokeSharpness: Float,
                                     val eventListener: BrushEventListener?) : GestureListener() {
    val context: Context = listenerContext
    private var strokeSize: Short = strokeSize
    private var isTouchDown: Boolean = false
    private var state: StrokeHintFilter? = null
    var strokeMode: Int = 0
    /**
     * The slider value is mapped linearly onto -2..0.8; for example 0 gives -2, 0.5 gives -0.6 and
     * 1 gives 0.8.
     */
    var strokeSharpness: Float = -2f + 2.8f * strokeSharpness
        private set
    /**
     * View-to-image scale, doubled; for a 1080x1920 view over a 2160x2160 image it is min(0.5,
     * 0.889) * 2 = 1.0.
     */
    private var scaleFactor: Float = Math.min(viewSize.widthValue / textureRectangle.imageSize.widthValue.toFloat(),
            viewSize.heightValue / textureRectangle.imageSize.heightValue.toFloat()) * 2.toFloat()
    /**
     * The view-space stroke size converted to image pixels; with a scale factor of 0.5, a size of
     * 40 becomes 80.
     */
    var scaledStrokeSize = (strokeSize / scaleFactor).toInt().toShort()
        private set
    var currentStroke: Stroke? = null
    private var hasStartedStroke = false

    private var historyCacheDir: File?
    /** Holds the stroke items in the order from first to latest edited. */
    var undoHistory: StrokeHistory?
        private set
    /** Holds the undone stroke items; the last one is the most recently undone. */
    private var redoHistory: StrokeHistory?

    init {
        // Create history cache folder.
        val cacheDir = File(CommonUtils.getFilesDirPath(), "MultiLayerBrushHistoryCache")
        historyCacheDir = cacheDir
        // Construction fails outright if the folder cannot be made, because both histories store
        // their data in it.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw FileNotFoundException("Cannot create history cache folder: $cacheDir")
        }
        Log.infoCode(cacheDir)
        // Initialize history containers.
        undoHistory = StrokeHistory(cacheDir)
        redoHistory = StrokeHistory(cacheDir)
        // The redo container runs in redo mode, unlike the undo container.
        redoHistory?.setRedoMode(true)
    }

    fun addPointToStroke(point: PointF?) {
        if (point == null) {
            return
        }
        val targetRect = textureRectangle.rect
        val imageSize = textureRectangle.imageSize
        val ratioW = imageSize.widthValue / targetRect.width()
        // The rectangle height is negated because its top lies above its bottom, so the raw height
        // comes out negative.
        val ratioH = imageSize.heightValue / -targetRect.height()
        // The touch point is clamped to the rectangle first, so the image coordinates computed
        // below stay inside the image.
        val (x, y) = textureRectangle.fitTouchPointWithRectangle(viewToRender(point.x, point.y), touchBounds, true)
        val pointX = (x - targetRect.left) * ratioW
        val pointY = (targetRect.top - y) * ratioH
        // The previous point is taken before the new one is added, so the texture can draw the
        // segment from it to the new point; it is null for the first point.
        val lastPt = currentStroke!!.let { if (it.isEmpty()) null else it[it.size - 1] as StrokePoint? }
        // Coordinates are truncated to Short, so image positions beyond 32767 would wrap.
        val newPoint = currentStroke!!.addPoint(pointX.toInt().toShort(), pointY.toInt().toShort())
        textureRectangle.addStrokePoints(isMaskMode(currentStroke!!.mode), lastPt, newPoint)
    }

    abstract fun isMaskMode(mode: Int): Boolean

    /** Whether drawing is blocked for the current scroll; the view is only re-rendered then. */
    abstract fun canDrawStroke(): Boolean

    fun autoDetect(fragmentManager: FragmentManager,
                   autoDisposable: AutoDisposable,
                   isSaveDetectMask: Boolean = true) {
        // Detecting again over a stroke that is already an auto mask adds no history entry;
        // onEmptyStroke handles it.
        if (currentStroke?.isModeNegativeTwo == true) {
            onEmptyStroke()
            return
        }

        autoDisposable.add(textureRectangle.getImage(textureRectangle.imageSize.widthValue, textureRectangle.imageSize.heightValue)
                .observeOn(Schedulers.io())
                .subscribe { bitmap ->
                    ModelHelper.downloadModelsThenRun(fragmentManager, context,
                            object : ModelDownloadDialog.DownloadListener {
                                override fun onDownloadResult(isSuccess: Boolean) {
                                    if (isSuccess) {
                                        // After the model download succeeds, the whole detection
                                        // restarts, so the image is fetched again.
                                        autoDetect(fragmentManager, autoDisposable, isSaveDetectMask)
                                    }
                                }
                            },
                            detect@{ isSuccess ->
                                if (!isSuccess) return@detect false
                                val labels = hashSetOf<Int>()
                                var highRes = ModelHelper.invokeDetector(textureRectangle.cacheKey,
                                        bitmap,
                                        false,
                                        true,
                                        labels,
                                        isSaveDetectMask)
                                if (highRes != null) {
                                    val config = highRes.config
                                    if (config != null) {
                                        // The copy is shrunk and only replaces the detector output
                                        // when shrinking returns a bitmap; otherwise the unshrunk
                                        // mask is kept.
                                        val shrunk = shrinkBitmap(highRes.copy(config, true), 10)
                                        if (shrunk != null) {
                                            highRes.recycle()
                                            highRes = shrunk
                                        }
                                    }
                                }

                                // The Clair model rejects images with no person label, so no
                                // stroke is started and the history is left unchanged.
                                if (PreferenceHelper.readStringChecked("DETECT_MODEL_SETTING", AiDetectModel.Default.toString()) == AiDetectModel.Clair.toString() &&
                                        !labels.contains(ModelHelper.LabelName.Person.ordinal)) {
                                    ToastUtils.show(R.string.add_photo_no_person_detected)
                                } else {
                                    // -2 marks an auto-detected mask stroke.
                                    startNewStroke(-2)
                                    showMaskResult(highRes)
                                }
                                true
                            },
                            {
                                // This runs after the detection callback, whether or not a stroke
                                // was added.
                                eventListener?.onHistoryChanged()
                                eventListener?.onAutoDetectEnd()
                                logHistoryState()
                            })
                })
    }

    abstract fun showMaskResult(strokeMask: Bitmap?)
    abstract fun shrinkBitmap(bmp: Bitmap, size: Int): Bitmap?

    /** Called when auto detection is requested while the current stroke is already an auto mask. */
    open fun onEmptyStroke() {}

    /**
     * Start a new stroke chunk.
     *
     * A stroke data is created and added to history. The data would be added with each touch points in later.
     * If the status of the previous stroke has to be saved, it is stored in [TextureRectangle].
     *
     * @return The created stroke.
     */
    open fun startNewStroke(strokeMode: Int): Stroke? {
        // Save stroke status.
        currentStroke?.let {
            // Status is saved only when the rendering changes, which includes any switch to or
            // from an auto mask stroke.
            if (isSaveRequired(it.mode, strokeMode)) {
                textureRectangle.saveStrokeStatus(currentStroke)
            } else
                it.clearSavedData()
        }

        // Start a new stroke.
        val brushParam = BrushParams(scaledStrokeSize, strokeSharpness)
        currentStroke = Stroke(brushParam, strokeMode)
        undoHistory!!.add(currentStroke!!)
        // A new stroke invalidates all undone strokes, so redo is no longer possible.
        redoHistory!!.clear()

        return currentStroke
    }

    /**
     * Checks whether the old and new mode belong to different rendering.
     * The stroke status need to be saved if two stroke is rendered differently.
     */
    open fun isSaveRequired(oldMode: Int, newMode: Int): Boolean {
        return isMaskMode(oldMode) != isMaskMode(newMode) ||
                oldMode == -2 ||
                newMode == -2
    }

    /**
     * Checks if there is any stroke item that can be undone.
     * @return `true` if there is at least one stroke item exists in undo container.
     * @see undo
     */
    fun canUndo(): Boolean = undoHistory!!.isNotEmpty()

    val undoCount: Int
        get() = undoHistory?.size ?: 0

    /**
     * Checks if there is any stroke item that can be redo.
     * @return `true` if there is at least one stroke item exists in redo container.
     * @see redo
     */
    fun canRedo(): Boolean = redoHistory!!.isNotEmpty()

    /** Undo the latest stroke item. */
    fun undo() {
        if (undoHistory!!.isEmpty()) return
        val lastStroke = undoHistory!!.removeLast()

        // Undo stroke points.
        applyUndoStroke(lastStroke)
        // Move the stroke item from undone container to redo container.
        redoHistory!!.add(lastStroke)
        // The current stroke becomes the previous one, or null when the history is now empty.
        currentStroke = undoHistory!!.peekLast()
        // Update UI.
        eventListener?.onHistoryChanged()
        logHistoryState()
    }

    /**
     * Redo the latest stroke item.
     * The operation would recover the stroke data with previously [undo] stroke item.
     */
    fun redo() {
        if (redoHistory!!.isEmpty())
            return

        // Get last removed stroke item stored in redo container.
        var strokeData = redoHistory!!.removeLast()
        // Save stroke status if the mode differs from the current stroke.
        currentStroke?.let {
            // Unlike startNewStroke, this compares raw modes, and it saves the status of the
            // redone stroke, not the current one.
            if (strokeData.mode != it.mode) {
                textureRectangle.saveStrokeStatus(strokeData)
            }
        }
        applyRedoStroke(strokeData)
        // Move the stroke item from redo container to undo container.
        undoHistory!!.add(strokeData)
        currentStroke = strokeData
        // Update UI.
        eventListener?.onHistoryChanged(strokeData.isAutoDetect())
        logHistoryState()
    }

    open fun applyUndoStroke(undoStroke: Stroke) {
        // The stroke being undone is not yet in redo, so the peek finds the stroke undone before
        // it, if any.
        val nextStroke = redoHistory!!.peekLast()
        if (nextStroke != null && undoStroke.mode != nextStroke.mode) {
            // Restore previous stroke status if the mode differs from the next redo stroke.
            textureRectangle.restoreStrokeStatus(undoStroke, false)
        }

        if (undoStroke.isModeNegativeTwo) {
            // Load auto segmentation mask from cache.
            val mask = loadCachedMask(textureRectangle.cacheKey, textureRectangle.imageSize)
            showUndoMask(mask)
        } else if (undoStroke.isModeNegativeOne) {
            // Undo - reconstruct inverse brush stroke data.
            textureRectangle.invertStrokeData()
        } else {
            // Undo - reconstruct regular brush stroke data.
            textureRectangle.applyStroke(undoStroke, !isMaskMode(undoStroke.mode))
        }
    }

    abstract fun showUndoMask(mask: Bitmap?)

    open fun loadCachedMask(cacheKey: String?, imageSize: IntSize): Bitmap? {
        var unusedMask: Bitmap? = null
        var rawMask: Bitmap? = null
        var resized: Bitmap? = null
        try {
            rawMask = ModelHelper.getCachedMask(cacheKey, null)
            if (rawMask == null) return null
            resized = ModelHelper.resizeMask(rawMask, imageSize.widthValue, imageSize.heightValue)
            // When the conversion returns a new bitmap, the resized one is recycled in finally;
            // when it returns the same one, it is handed to the caller.
            val ret = BitmapAlphaConverter.ensureAlpha8(resized!!)
            if (ret != resized)
                unusedMask = resized
            return ret
        } catch (e: Throwable) {
            Log.infoCode(e)
            // After a failure the resized bitmap is recycled too, and null is returned.
            unusedMask = resized
            return null
        } finally {
            ImageUtils2.recycleSafely(unusedMask)
            // The raw mask is always recycled here.
            ImageUtils2.recycleSafely(rawMask)
        }
    }

    open fun applyRedoStroke(redoStroke: Stroke) {
        if (redoStroke.isModeNegativeTwo) {
            // Load auto segmentation mask from cache.
            var maskBitmap = loadCachedMask(textureRectangle.cacheKey, textureRectangle.imageSize)
            if (maskBitmap != null) {
                val config = maskBitmap.config
                if (config != null) {
                    val shrunk = shrinkBitmap(maskBitmap.copy(config, true), 10)
                    if (shrunk != null) {
                        maskBitmap.recycle()
                        maskBitmap = shrunk
                    }
                }
            }
            applyMask(maskBitmap)
        } else if (redoStroke.isModeNegativeOne) {
            // Redo - reconstruct inverse brush stroke data.
            textureRectangle.invertStrokeData()
        } else {
            // Redo - reconstruct regular brush stroke data.
            textureRectangle.applyStroke(redoStroke, isMaskMode(redoStroke.mode))
        }
    }

    abstract fun applyMask(mask: Bitmap?)

    fun logHistoryState() {
        Log.infoCode(undoHistory, redoHistory)
    }

    /** Clears the history and deletes the history cache folder in the background. */
    fun release() {
        eventListener?.onRelease(false, state)
        undoHistory!!.clear()
        redoHistory!!.clear()
        // Deletion runs on a scheduler so file IO stays off the caller's thread; the histories are
        // already cleared beforehand.
        CommonUtils.runOnScheduler(Schedulers.single()) {
            historyCacheDir?.let { cacheDir ->
                FileUtils.deleteRecursively(cacheDir)
                Log.infoCode(cacheDir, if (cacheDir.exists()) "; " else "; not ", "exists")
            }
        }
    }

    /**
     * Set the size of the drawing stroke.
     * @param strokeSize The stroke radius in pixels of View's size.
     */
    fun setStrokeSize(strokeSize: Short) {
        scaledStrokeSize = (strokeSize / scaleFactor).toInt().toShort()
    }

    override fun reset() {
        super.reset()
        undoHistory!!.clear()
        redoHistory!!.clear()
    }

    override fun onMultiTouch(e: MotionEvent?) {
        // A second finger blocks drawing until the touch ends.
        isTouchDown = true
    }

    override fun onTouchEnd(e: MotionEvent?) {
        isTouchDown = false
        // The next drag starts a fresh stroke.
        hasStartedStroke = false
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (!isInImageArea(viewToRender(e.x, e.y))) {
            Log.debug("BrushModeGestureListener", "onDoubleTap to "+"enterFreeMode")
            getModeListener()?.enterFreeMode()
        }
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (e1 == null) {
            return false
        }
        if (!isTouchDown && !canDrawStroke()) {
            // One stroke is started per drag, and it is seeded with the drag's start point before
            // the current point.
            if (currentStroke == null || !hasStartedStroke) { // if first pt of stroke start a new stroke
                startNewStroke(strokeMode)
                //add the first point to stroke
                addPointToStroke(PointF(e1.x, e1.y))

                // Update UI.
                eventListener?.onHistoryChanged()
                logHistoryState()
                hasStartedStroke = true
            }
            addPointToStroke(PointF(e2.x, e2.y))
        } else {
            textureRectangle.requestRender()
        }

        return true
    }

    companion object
}
