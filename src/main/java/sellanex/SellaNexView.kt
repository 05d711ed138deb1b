/*
 * Backs one Flutter platform view that shows an editable mask bitmap in an ImageView. Calls arrive
 * on a per-view method channel, and most of them are passed to a single-thread executor. That
 * thread edits the mask through a Canvas, then the ImageView is refreshed and the Result answered
 * on the main thread through RxJava. The mask reference, canvas and source bitmap are shared by
 * the channel thread, the worker and SellaNexImageView.onDraw, and are changed under the companion
 * maskLock. "init" must run first, because it sets the display size and creates the canvas that
 * painting, reset and "sellaNex" depend on.
 */
package sellanex

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import com.pf.common.utility.Log

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import io.flutter.plugin.platform.PlatformView

import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import io.reactivex.Completable

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.functions.Action

internal class SellaNexView(context: Context, messenger: BinaryMessenger, private val viewId: Int) : PlatformView, MethodCallHandler {
    companion object {
        /**
         * thresholdMask drops pixels whose alpha is 77 or lower out of 255, which is an opacity of
         * about 30 percent.
         */
        private const val THRESHOLD_ALPHA = 77
        private val strokeColor = Color.rgb(242, 59, 119)
        /**
         * The lock lives in the companion, so every SellaNexView instance shares it, and an edit
         * on one view's mask can hold up another view's onDraw.
         */
        val maskLock = Any()
    }

    /**
     * This view's mask, also read by its SellaNexImageView.onDraw. The var is reassigned, so
     * reads and swaps synchronize on maskLock instead of on the reference itself.
     * Keep reads and swaps together inside one block.
     */
    var bitmapRef = WeakReference<Bitmap>(null)

    /**
     * Written by dispose on the platform thread and read by the worker and the main-thread
     * callbacks; volatile makes the write visible to them without taking the lock.
     */
    @Volatile
    private var disposed = false

    /**
     * Display size from initMask; the mask bitmap and the destination rect in drawMaskFrom both
     * use it.
     */
    private var width = 0
    private var height = 0
    private val view: ImageView = SellaNexImageView(context, this)
    private var canvas: Canvas? = null
    /**
     * The decoded original from "init", kept so that paintSteps and reset can rebuild the mask
     * from scratch; only copies of it are drawn, because drawMaskFrom recycles what it draws.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * One thread applies mask edits in the order their calls arrived, so a reset sent after a
     * paintPoint is drawn after it.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * The name includes viewId, so each view instance receives only its own calls.
     */
    private val channel: MethodChannel = MethodChannel(messenger, "plugins.aiReplace/sellaNexUtils_$viewId")
    /**
     * Set to a round-capped, antialiased stroke in initMask; drawStrokes changes the width and
     * xfermode for each stroke.
     */
    private val paint = Paint()

    init {
        Log.debug("SellaNexView", "init")
        channel.setMethodCallHandler(this)
    }

    /**
     * Builds a new ARGB_8888 bitmap that keeps a pixel only if its alpha exceeds THRESHOLD_ALPHA
     * and at least one of R, G or B is nonzero, and makes every other pixel transparent. For
     * example, 0x80000000 (alpha 128, black) is cleared by the colour test and 0x4CFF0000 (alpha
     * 76) is cleared by the alpha test.
     */
    private fun thresholdMask(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (index in pixels.indices) {
            val color = pixels[index]
            val alpha = color ushr 24 and 0xff
            // Infix calls bind tighter than comparisons in Kotlin, so each term reads as ((color
            // shr 16) and 0xff) > 0.
            val hasRgb = color shr 16 and 0xff > 0 || color shr 8 and 0xff > 0 || color and 0xff > 0
            pixels[index] = if (alpha > THRESHOLD_ALPHA && hasRgb) color else Color.TRANSPARENT
        }
        output.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return output
    }

    @SuppressLint("CheckResult")
    override fun onMethodCall(call: MethodCall, result: Result) {
        // After dispose, calls are answered with null instead of being left unanswered, so the
        // Dart future still completes.
        if (disposed) {
            Log.warn("SellaNexView", "ignore method after dispose: id=$viewId, method=${call.method}")
            result.success(null)
            return
        }
        when (call.method) {
            "init" -> {
                Log.debug("SellaNexView", "init start")
                // draw once onto a throwaway canvas before updating the mask
                view.draw(Canvas())
                // Replies on the main thread once the mask setup has run.
                executor.execute {
                    // The reply is scheduled only after initMask returns, so it comes after the
                    // canvas and the mask bitmap exist.
                    initMask(call, this)
                    AndroidSchedulers.mainThread().scheduleDirect { result.success(true) }
                }
            }

            "paintPoint" -> {
                view.draw(Canvas())
                executor.execute { onPaintPoint(this, call, result) }
            }

            "paintSteps" -> {
                view.draw(Canvas())
                executor.execute { onPaintSteps(this, call, result) }
            }

            "reset" -> {
                Log.debug("SellaNexView", "reset start")
                view.draw(Canvas())
                executor.execute { reset(this, result) }
            }

            "getMaskFromPlatformView" -> {
                // Runs on the calling thread, not on the executor, so it reads the mask as it is
                // now, before any edits still queued on the worker.
                scaleAndEncodeMask(call, result)
            }

            "sellaNex" -> {
                //clear all
                val maskImageBytes = call.arguments<List<*>>()!![0] as? ByteArray
                val maskBitmap = if (maskImageBytes != null) {
                    BitmapFactory.decodeByteArray(maskImageBytes, 0, maskImageBytes.size)
                } else {
                    null
                }
                // If init has not created a canvas yet, the reply is false.
                if (canvas != null) {
                    view.draw(Canvas())
                    if (maskBitmap != null) {
                        // Decoding happens here, on the calling thread; thresholding and the swap
                        // wait behind earlier queued edits and then run on the main thread.
                        executor.execute { sellaNexAsync(this, maskBitmap, result) }
                        return
                    }
                    // With no mask bytes, the mask is cleared by swapping in a blank bitmap of the
                    // display size, or a 1x1 one if no size is known.
                    val targetWidth = width
                    val targetHeight = height
                    val emptyBitmap = if (targetWidth > 0 && targetHeight > 0) {
                        Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
                    } else {
                        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                    }
                    // The bitmap, canvas and image are changed together under the lock, so
                    // drawStrokes and onDraw never pair a canvas with a bitmap other than the one
                    // in bitmapRef.
                    synchronized(maskLock) {
                        bitmapRef = WeakReference(emptyBitmap)
                        canvas = Canvas(emptyBitmap)
                        view.setImageBitmap(emptyBitmap)
                        view.setColorFilter(PorterDuffColorFilter(strokeColor, PorterDuff.Mode.SRC_IN))
                    }
                    result.success(true)
                } else {
                    result.success(false)
                }
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Expects [bytes, displayWidth, displayHeight]. If the size is zero or missing, or the view is
     * disposed, nothing is created and canvas stays null, so later strokes draw nothing and
     * "sellaNex" replies false.
     */
    private fun initMask(call: MethodCall, maskView: SellaNexView) {
        val args = call.arguments<List<*>>()!!
        val maskImageBytes = args[0] as? ByteArray //原始尺寸图像
        maskView.width = args[1] as? Int ?: 0 //显示尺寸宽
        maskView.height = args[2] as? Int ?: 0 //显示尺寸高
        if (!maskView.disposed && maskView.width > 0 && maskView.height > 0) {
            maskView.paint.color = strokeColor
            maskView.paint.style = Paint.Style.STROKE
            maskView.paint.strokeCap = Paint.Cap.ROUND
            maskView.paint.isAntiAlias = true

            val maskBitmap = Bitmap.createBitmap(maskView.width, maskView.height, Bitmap.Config.ARGB_8888)
            // The reference is replaced inside the lock, together with the canvas setup.
            synchronized(maskLock) {
                bitmapRef = WeakReference(maskBitmap)
                val b = bitmapRef.get()
                if (b != null && !b.isRecycled) {
                    b.eraseColor(Color.TRANSPARENT)
                    maskView.canvas = Canvas(b)
                }
            }
            if (maskImageBytes != null) {
                //如果有遮罩层，初始化原图和遮罩
                val decodeByteArray =
                    BitmapFactory.decodeByteArray(maskImageBytes, 0, maskImageBytes.size)
                maskView.sourceBitmap = decodeByteArray
                // If decoding fails, the copy is null and drawMaskFrom only clears the new mask.
                maskView.drawMaskFrom(decodeByteArray?.copy(
                    Bitmap.Config.ARGB_8888,
                    true
                ))
                // Fire-and-forget: no reply waits on this refresh, since the "init" reply is
                // posted separately.
                Completable.fromAction { refreshViewAfterInit(maskView) }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            } else {
                //如果没有遮罩层，直接显示空白
                Completable.fromAction { showBlankBitmap(maskView) }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            }
        }
        Log.debug("SellaNexView", "init end")
    }

    /**
     * Hands the current mask to the ImageView, which makes it redraw; it does nothing once the
     * view is disposed or the mask is gone.
     */
    private fun refreshViewAfterInit(maskView: SellaNexView) {
        if (maskView.disposed) {
            return
        }
        synchronized(maskLock) {
            val b = bitmapRef.get()
            if (b != null) {
                maskView.view.setImageBitmap(b)
            }
        }
    }

    private fun showBlankBitmap(maskView: SellaNexView) {
        if (maskView.disposed) {
            return
        }
        maskView.view.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
    }

    /**
     * Adds strokes on top of the current mask without clearing it. The reply is true once the main
     * thread has handed the bitmap to the ImageView, and false if that step throws.
     */
    private fun onPaintPoint(maskView: SellaNexView, call: MethodCall, result: Result) {
        val draw = call.arguments<List<Map<String, Any>>>()!!
        maskView.drawStrokes(draw)

        Completable.fromAction { maskView.refreshView(maskView) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(Action { maskView.replyTrue(result) }) { maskView.replyError(result, it) }
    }

    /**
     * Rebuilds the mask from the source and replays the whole stroke list inside one lock hold, so
     * onDraw never shows the cleared in-between state.
     */
    private fun onPaintSteps(maskView: SellaNexView, call: MethodCall, result: Result) {
        synchronized(maskLock) {
            maskView.drawMaskFrom(maskView.sourceBitmap?.copy(Bitmap.Config.ARGB_8888, true))
            val draw = call.arguments<List<Map<String, Any>>>()!!
            maskView.drawStrokes(draw)
        }

        Completable.fromAction { maskView.refreshViewAfterSteps(maskView) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(Action { maskView.replyTrueSteps(result) }) { maskView.replyErrorSteps(result, it) }
    }

    /**
     * Does the same rebuild as paintSteps but with no strokes; without a sourceBitmap,
     * drawMaskFrom just leaves the mask transparent.
     */
    private fun reset(maskView: SellaNexView, result: Result) {
        maskView.drawMaskFrom(maskView.sourceBitmap?.copy(Bitmap.Config.ARGB_8888, true))
        Completable.fromAction { maskView.refreshViewAfterReset(maskView) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(Action { maskView.replyTrueReset(result) }) { maskView.replyErrorReset(result, it) }
        Log.debug("SellaNexView", "reset end")
    }

    /**
     * On the worker this only queues the work; thresholding and the swap run on the main thread.
     */
    private fun sellaNexAsync(maskView: SellaNexView, maskBitmap: Bitmap, result: Result) {
        Completable.fromAction { maskView.applyMaskBitmap(maskView, maskBitmap) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(Action { maskView.replyTrueMask(result) }) { maskView.replyErrorMask(result, it) }
    }

    private fun refreshViewAfterSteps(maskView: SellaNexView) {
        if (maskView.disposed) {
            return
        }
        //刷新总视图
        synchronized(maskLock) {
            val b = bitmapRef.get()
            if (b != null) {
                maskView.view.setImageBitmap(b)
            }
        }
    }

    private fun replyTrueSteps(result: Result) {
        result.success(true)
    }

    private fun replyErrorSteps(result: Result, error: Throwable) {
        Log.error("SellaNexView", "error message $error")
        // Errors are reported as a false success, so the Dart side always gets a boolean back.
        result.success(false)
    }

    private fun refreshViewAfterReset(maskView: SellaNexView) {
        if (maskView.disposed) {
            return
        }
        //刷新总视图
        synchronized(maskLock) {
            val b = bitmapRef.get()
            if (b != null) {
                maskView.view.setImageBitmap(b)
            }
        }
    }

    private fun replyTrueReset(result: Result) {
        result.success(true)
    }

    private fun replyErrorReset(result: Result, error: Throwable) {
        Log.error("SellaNexView", "error message $error")
        result.success(false)
    }

    private fun refreshView(maskView: SellaNexView) {
        if (maskView.disposed) {
            return
        }
        //刷新总视图
        synchronized(maskLock) {
            val b = bitmapRef.get()
            if (b != null) {
                maskView.view.setImageBitmap(b)
            }
        }
    }

    private fun replyTrue(result: Result) {
        result.success(true)
    }

    private fun replyError(result: Result, error: Throwable) {
        Log.error("SellaNexView", "error message $error")
        result.success(false)
    }

    /**
     * An immutable decoded bitmap is copied into a mutable one and recycled. thresholdMask then
     * builds a new bitmap, which becomes the mask, the canvas target and the displayed image.
     */
    private fun applyMaskBitmap(maskView: SellaNexView, maskBitmap: Bitmap) {
        if (maskView.disposed) {
            return
        }
        synchronized(maskLock) {
            val workingBitmap = if (maskBitmap.isMutable) {
                maskBitmap
            } else {
                val mutable = maskBitmap.copy(Bitmap.Config.ARGB_8888, true)
                maskBitmap.recycle()
                mutable
            }
            val thresholdedMask = maskView.thresholdMask(workingBitmap!!)
            bitmapRef = WeakReference(thresholdedMask)
            maskView.canvas = Canvas(thresholdedMask)
            maskView.view.setImageBitmap(thresholdedMask)
            // SRC_IN with strokeColor paints every kept pixel in strokeColor and keeps that
            // pixel's own alpha.
            maskView.view.setColorFilter(PorterDuffColorFilter(strokeColor, PorterDuff.Mode.SRC_IN))
        }
    }

    private fun replyTrueMask(result: Result) {
        result.success(true)
    }

    private fun replyErrorMask(result: Result, error: Throwable) {
        Log.error("SellaNexView", "error message $error")
        result.success(false)
    }

    /**
     * Each map needs sx, sy, ex, ey and strokeWidth as Doubles; entries missing any of them are
     * skipped. For example, sx=0, sy=0, ex=10, ey=0, strokeWidth=4.0 with eraser=true clears a
     * band 4 px tall from x=-2 to x=12, because of the round caps.
     */
    private fun drawStrokes(args: List<Map<String, Any>>) {
        synchronized(maskLock) {
            for (oneStrokeMap in args) {
                val eraser: Boolean = oneStrokeMap["eraser"] as Boolean? ?: false
                val sx = oneStrokeMap["sx"] as Double?
                val sy = oneStrokeMap["sy"] as Double?
                val ex = oneStrokeMap["ex"] as Double?
                val ey = oneStrokeMap["ey"] as Double?
                val strokeWidth = oneStrokeMap["strokeWidth"] as Double?
                if (sx != null && sy != null && ex != null && ey != null && strokeWidth != null) {
                    // The xfermode is set for every stroke, so CLEAR from an eraser stroke does
                    // not carry over to the next normal stroke.
                    paint.xfermode = if (eraser) PorterDuffXfermode(PorterDuff.Mode.CLEAR) else null
                    paint.strokeWidth = strokeWidth.toFloat()
                    canvas?.drawLine(sx.toFloat(), sy.toFloat(), ex.toFloat(), ey.toFloat(), paint)
                }
            }
        }
    }

    /**
     * Clears the mask and then draws the given bitmap, scaled from sourceBitmap's size to the
     * display size, with green SRC_IN, so each visible source pixel turns green at its own alpha.
     * For example, a 2000x1500 source drawn onto a 400x300 display is scaled by 0.2.
     */
    private fun drawMaskFrom(bitmap: Bitmap?) {
        synchronized(maskLock) {
            if (canvas == null) {
                return
            }
            bitmapRef.get()?.eraseColor(Color.TRANSPARENT)

            if (bitmap != null) {
                val sourcePaint = Paint()
                sourcePaint.colorFilter = PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN)
                // The source rect uses sourceBitmap's size, which matches the argument because
                // callers pass copies of sourceBitmap.
                canvas!!.drawBitmap(
                    bitmap,
                    Rect(0, 0, sourceBitmap!!.width, sourceBitmap!!.height),
                    Rect(0, 0, width, height),
                    sourcePaint
                )
                // Recycles the argument, so callers pass a copy and never sourceBitmap itself.
                bitmap.recycle()
            }
        }
    }

    /**
     * Scales the mask without filtering to the requested size, maps any pixel with nonzero alpha
     * to white and all others to black, and replies with PNG bytes. For example, 0x01000000
     * becomes white. The reply is null if the size or the mask is missing.
     */
    private fun scaleAndEncodeMask(call: MethodCall, result: Result) {
        val args = call.arguments<List<*>>()!!
        val dstWidth = args[0] as? Int
        val dstHeight = args[1] as? Int

        // Only the scaling happens under the lock; the new scaled bitmap is private to this call,
        // so the pixel pass runs without the lock.
        val scaledBitmap = synchronized(maskLock) {
            val bitmap = bitmapRef.get()
            if (bitmap == null || dstWidth == null || dstHeight == null) {
                result.success(null)
                return
            }
            Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false)
        }

        val pixels = IntArray(scaledBitmap.width * scaledBitmap.height)
        scaledBitmap.getPixels(pixels, 0, scaledBitmap.width, 0, 0, scaledBitmap.width, scaledBitmap.height)
        for (i in pixels.indices) {
            pixels[i] = if ((pixels[i] ushr 24 and 0xff) > 0) Color.WHITE else Color.BLACK
        }
        val binaryMask = Bitmap.createBitmap(scaledBitmap.width, scaledBitmap.height, Bitmap.Config.ARGB_8888)
        binaryMask.setPixels(pixels, 0, scaledBitmap.width, 0, 0, scaledBitmap.width, scaledBitmap.height)

        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument has no effect on the output.
        binaryMask.compress(Bitmap.CompressFormat.PNG, 100, output)
        result.success(output.toByteArray())
    }

    override fun getView(): View = view

    /**
     * Detaches the handler first, so no new calls arrive. It then clears the shared state under
     * the lock, so any task still queued sees a null canvas and draws nothing.
     */
    override fun dispose() {
        Log.debug("SellaNexView", "dispose")
        disposed = true
        channel.setMethodCallHandler(null)
        // Removing the image first stops the ImageView from holding or drawing the mask after this
        // point.
        view.setImageBitmap(null)
        synchronized(maskLock) {
            canvas = null
            sourceBitmap = null
            bitmapRef.clear()
        }
        // shutdown lets queued tasks run and reply; without a canvas they draw nothing.
        executor.shutdown()
        Log.info("SellaNexView", "dispose end: id=$viewId")
    }
}
