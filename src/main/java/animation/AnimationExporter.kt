/*
 * Sizes and drives the export of a photo animation as a GIF or an MP4. Construction fixes the
 * aspect ratio and writes the export size back into the shared AnimationConfig. A later prepare
 * call creates one Encoder, and the start, addFrame, finish, stop and cancel calls all act on it.
 * Frame size, bitrate and frame count are derived from the config. Failures from stopping or from
 * the MP4 codec callback are stored in errorCode, which hasError reads.
 */
package animation

import android.graphics.Bitmap
import android.graphics.RectF
import com.pf.makeupcam.camera.CanvasSize
import app.imageutil.FloatSize
import com.torletro.youperfect.pfphotoedit.GifGenerator
import com.torletro.youperfect.pfphotoedit.Mp4FrameEncoder
import com.torletro.youperfect.pfphotoedit.PhotoExportRenderer
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationErrorCode
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationExportType
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationResolutionType
import com.torletro.youperfect.widgetpool.photoAnimation.GifResolutionType
import com.pf.common.utility.Log
import kotlin.math.min

class AnimationExporter(val configure: AnimationConfig) {

    private var targetSide = 720f
    var frameCount = 0
    val exportState = PhotoExportRenderer()

    var running = false

    var errorCode: AnimationErrorCode = AnimationErrorCode.NONE

    var previewRect: RectF? = null

    private var encoder: Encoder? = null

    /**
     * This is evaluated once, during init through updateEncoder, so later changes to
     * cropRegionMode or boxSize do not change the ratio. A positive mode ratio is used first, and
     * the box's aspect ratio is the fallback.
     */
    private val cachedRatio by lazy {
        if (configure.cropRegionMode.ratio > 0) {
            configure.cropRegionMode.ratio
        } else {
            configure.boxSize.aspectRatio
        }
    }

    init {
        updateEncoder()
    }

    fun finishEncoder() {
        encoder?.finish()
    }

    /**
     * Requires prepareGifEncoder or prepareMp4Encoder to have run first, because a null encoder
     * throws here.
     */
    fun startEncoder() {
        encoder!!.start()
    }

    /**
     * Every throw is caught and logged, including the one from a null encoder. Only a stop that is
     * not a cancel records SaveError.
     */
    fun stopEncoder(isCancel: Boolean) {
        try {
            encoder!!.stop(isCancel)
        } catch (e: Throwable) {
            Log.error("Animation stop export", "Failed to stop export normally.  Cancel:$isCancel ${e.message}")
            if (!isCancel) {
                errorCode = AnimationErrorCode.SaveError
            }
        }
    }

    /**
     * Frames passed in before an encoder is prepared are dropped without notice.
     */
    fun addFrame(bitmap: Bitmap, delay: Long) {
        val encoder = encoder ?: return
        encoder.addFrame(bitmap, delay)
    }

    /**
     * Fills the box width first and switches to the box height only when the height would
     * overflow. Example: ratio 0.75 in a 720x1280 box gives 720x960.
     */
    fun fitToBox(ratio: Float, boxSize: FloatSize): FloatSize {
        var w = boxSize.width
        var h = w / ratio
        if (h > boxSize.height) {
            h = boxSize.height
            w = h * ratio
        }
        return FloatSize(w, h)
    }

    fun cancelEncoder() {
        encoder?.cancel()
    }

    /**
     * Only recomputes configure.exportSize and does not create an encoder.
     */
    fun updateEncoder() {
        if (configure.exportType == AnimationExportType.GIF) {
            // Export gif
            configure.exportSize = computeGifSize().toRoundedSize()
        } else {
            configure.exportSize = computeExportSize()
        }
    }

    fun getRatio() = cachedRatio
    fun hasError() = errorCode != AnimationErrorCode.NONE
    fun getFrameDelay() = configure.frameDelay
    fun getWidth() = configure.exportSize.h
    fun getHeight() = configure.exportSize.w
    fun getOutputPath() = encoder!!.outputPath
    /**
     * With the default 100 ms delay, a GIF yields 60 frames and an MP4 with duration 2.5 yields
     * 25.
     */
    fun getTotalFrames(): Int {
        return if (isGif()) {
            // Gif animation always covers 6 sec
            (6000.0 / getFrameDelay()).toInt()
        } else {
            (configure.duration * 1000 / getFrameDelay()).toInt()
        }
    }

    fun computeGifSize(): FloatSize {
        targetSide = when (configure.gifResolution) {
            GifResolutionType.Resolution360P -> 360f
            GifResolutionType.Resolution480P -> 480f
            GifResolutionType.Resolution720P -> 720f
            GifResolutionType.Resolution1080P -> 1080f
        }.toFloat()

        val exportSize = FloatSize(0f, 0f)
        // Portrait ratios cap the height and all other ratios cap the width. Example: 480P with
        // ratio 0.5 and a box height of 1000 gives 480 high and 240 wide.
        if (getRatio() < 1f) {
            exportSize.height = min(targetSide, configure.boxSize.height)
            exportSize.width = exportSize.height * getRatio()
        } else {
            exportSize.width = min(targetSide, configure.boxSize.width)
            exportSize.height = exportSize.width / getRatio()
        }
        return exportSize
    }

    /**
     * Throws unless prepareMp4Encoder created the encoder.
     */
    fun getMp4Generator(): Mp4FrameEncoder {
        return encoder as Mp4FrameEncoder
    }

    fun getBoxSize() = configure.boxSize

    fun getBitrate(): Int {
        return when (configure.resolution) {
            AnimationResolutionType.Resolution720P -> 5_000_000
            AnimationResolutionType.Resolution1080P,
            AnimationResolutionType.Resolution2K -> 12_000_000
            AnimationResolutionType.Resolution4K -> 48_000_000
        }
    }

    fun sizeForResolution(qualityType: AnimationResolutionType): FloatSize {
        return when (qualityType) {
            AnimationResolutionType.Resolution720P -> FloatSize(1280f, 720f)
            AnimationResolutionType.Resolution1080P -> FloatSize(1920f, 1088f)
            AnimationResolutionType.Resolution2K -> FloatSize(2048f, 1088f)
            AnimationResolutionType.Resolution4K -> FloatSize(3840f, 2160f)
        }
    }

    /**
     * For portrait ratios the landscape target is swapped so that its long edge stays vertical.
     * Example: 1080P at 16:9 fits to 1920x1080, and the rounding below turns that into 1920x1072.
     */
    fun computeExportSize(): CanvasSize {
        val ratio = getRatio()
        val longEdge = sizeForResolution(configure.resolution)
        val requestedSize = fitToBox(
            ratio,
            if (ratio < 1f) FloatSize(longEdge.height, longEdge.width) else longEdge
        )
        // Round both sides down to a multiple of 16
        return requestedSize.toRoundedSize().apply {
            w /= 16
            w *= 16
            h /= 16
            h *= 16
        }
    }

    /**
     * Maps the original image rect into export-pixel coordinates relative to the crop rect.
     * Vertical offsets are taken from the bottom edges and negated. Both lateinit rects must be
     * set before this is called.
     */
    fun computePreviewRect(): RectF {
        val rect = configure.originalSizeRect
        val bound = configure.cropSizeRect
        val xFactor = configure.exportSize.w / bound.width()
        val yFactor = configure.exportSize.h / bound.height()

        val preview = RectF()
        preview.left = (rect.left - bound.left) * xFactor
        preview.top = -(rect.bottom - bound.bottom) * yFactor
        preview.right = preview.left + rect.width() * xFactor
        preview.bottom = preview.top + rect.height() * yFactor

        return preview
    }

    /**
     * The encoder is created only once, and later calls keep the first one. It receives
     * exportSize.w and then exportSize.h, because getHeight reads w and getWidth reads h.
     */
    fun prepareGifEncoder() {
        if (encoder == null) {
            encoder = GifGenerator().apply {
                setFrameSize(getHeight(), getWidth())
            }
        }
    }

    fun prepareMp4Encoder(useBitmapEncoder: Boolean) {
        if (encoder == null) {
            // The duration goes in milliseconds, fractions kept, so a duration of 2.5 passes 2500.
            encoder = Mp4FrameEncoder(useBitmapEncoder, (configure.duration * 1000).toLong()).apply {
                setFrameSize(getHeight(), getWidth())
                prepareEncoder(getBitrate())
                // Codec failures are only recorded here, and callers learn of them through
                // hasError.
                setListener(object : ErrorCallback {
                    override fun onError(e: Throwable?) {
                        Log.e(e)
                        errorCode = AnimationErrorCode.CodecError
                    }
                })
            }
        }
    }

    fun isGif() = configure.exportType == AnimationExportType.GIF
}
