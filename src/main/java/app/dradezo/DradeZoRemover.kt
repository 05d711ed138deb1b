/*
 * Cuts a padded region around one face out of a bitmap, shrinks it to at most 1024 pixels per
 * side, and prepares the face box and 84 landmark points in that scaled space, so that
 * createUploadTask can send them with a PNG of the region. All of this is computed once in the
 * constructor, in field order. After a BeardResponse arrives, downloadResults fetches a result
 * image and a mask. compositeResult then blends the masked result back into a full-size copy of
 * the source at the crop position.
 */
package app.dradezo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import app.network.response.BeardResponse
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.jniproxy.UIFacePoint
import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.torletro.youcammakeup.jniproxy.UIMakeupLiveFaceAlignData
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.network.DownloadHandles
import com.pf.common.utility.ImageUtils2
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import kotlin.math.max
import kotlin.math.min
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class DradeZoRemover(
    private val sourceBitmap: Bitmap,
    private val faceRect: UIFaceRect
) {
    /**
     * These paints are shared by every instance and built lazily on first use. SRC_ATOP draws the
     * source only where the destination already has alpha; DST_IN keeps destination pixels scaled
     * by the source's alpha.
     */
    companion object {
        private val srcAtopMode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        private val dstInMode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

        private val srcAtopPaint: Paint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                xfermode = srcAtopMode
            }
        }
        private val dstInPaint: Paint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                xfermode = dstInMode
            }
        }
    }

    /**
     * Each of these fields depends on the ones above it, so their order matters: the crop rect
     * feeds the crop, which feeds the scaled image and the ratio.
     */
    private val cropRect: Rect = computeCropRect(sourceBitmap, faceRect)
    private val croppedBitmap: Bitmap = cropBitmap(sourceBitmap, cropRect)
    private val scaledBitmap: Bitmap = scaleToMax(croppedBitmap, 1024)
    /**
     * Scaled width over cropped width, or 1.0 when no shrinking happened; for example, a 2048-wide
     * crop gives 0.5. Heights use the same ratio because scaleToMax keeps the aspect up to integer
     * truncation.
     */
    private val scaleRatio: Float = scaledBitmap.width.toFloat() / croppedBitmap.width.toFloat()
    private val faceRectString: String = run {
        // Shifts the face box into crop coordinates, then scales it; for example, face left 200,
        // crop left 150 and ratio 0.5 give 25.
        val faceRectInScaled = Rect(
            ((faceRect.left - cropRect.left) * scaleRatio).toInt(),
            ((faceRect.top - cropRect.top) * scaleRatio).toInt(),
            ((faceRect.right - cropRect.left) * scaleRatio).toInt(),
            ((faceRect.bottom - cropRect.top) * scaleRatio).toInt()
        )
        faceRectInScaled.toServerString()
    }
    private val landmarkString: String = computeLandmarkString(sourceBitmap, faceRect, scaleRatio, cropRect)

    fun createUploadTask(): Single<BeardResponse> {
        val os = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 100 has no effect here.
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
        val byteArray = os.toByteArray()
        os.close()
        return Factory.removeDradeZo(byteArray, "DradeZoRemovalImage", faceRectString, landmarkString)
    }

    private fun downloadBitmap(awsBasePath: String, suffix: String, fileName: String): Single<Bitmap> {
        val key = CommonUtils.getDownloadKey("8445fcc6-739d-4e90-ba32-0881a96cc46e")
        // The file lives in the shared download folder under a fixed name, and its parent
        // directories are created first if they are missing.
        val file = File(DownloadFolderHelper.getDownloadFolder(), fileName).also { file ->
            if (file.parentFile?.exists() == false) {
                file.parentFile.mkdirs()
            }
        }
        // The URI is the base path plus the suffix. Both the download and the decode in map run on
        // the io scheduler.
        return DownloadHandles.DownloadHandleBuilder()
            .setUri(URI.create(awsBasePath + suffix))
            .setFile(file)
            .setKey(key)
            .enableCache()
            .setTimeout(NetworkDefaults.getRetryLimit())
            .build(NetworkTaskManagerProvider.getNetworkTaskManager()).observeDefault()
            .subscribeOn(Schedulers.io())
            .map { report ->
                BitmapFactory.decodeFile(
                    report.file.absolutePath,
                    BitmapFactory.Options().apply {
                        inPremultiplied = false
                        // The mask decoded here is later changed in place with setPixel by
                        // grayscaleToAlpha, which requires a mutable bitmap.
                        inMutable = true
                    }
                )
            }
    }

    fun downloadResults(response: BeardResponse): Single<Pair<Bitmap, Bitmap>> {
        val resultBitmapTask = downloadBitmap(
            awsBasePath = response.awsBasePath,
            suffix = response.dradeZoRemoval,
            fileName = "double_chin_removal.jpg"
        )
        // The mask path comes from diffMask; the !! throws here, before any download starts, if
        // that key is absent.
        val resultMaskTask = downloadBitmap(
            awsBasePath = response.awsBasePath,
            suffix = response.diffMask["double_chin_removal"]!!,
            fileName = "double_chin_removal_mask.jpg"
        )
        // Emits once both downloads succeed, as (result, mask); an error in either fails the whole
        // Single.
        return Single.zip(resultBitmapTask, resultMaskTask) { resultBitmap, resultMask ->
            Pair(resultBitmap, resultMask)
        }
    }

    /** downloadResults under the name the effect appliers call. */
    fun fetchMaskPair(response: BeardResponse): Single<Pair<Bitmap, Bitmap>> = downloadResults(response)

    /**
     * Turns the mask's red channel into a blurred alpha, cuts the result image with it, scales
     * that back to crop size, and paints it over a copy of the source at the crop offset.
     * resultMask is modified in place. Both inputs are drawn at origin, so they are expected to
     * match the scaled crop's size.
     */
    fun compositeResult(responseBitmap: Bitmap, resultMask: Bitmap): Bitmap {
        val mask = responseBitmap.copy(Bitmap.Config.ARGB_8888, true)
        resultMask.grayscaleToAlpha()
        ImageUtils2.blurBitmap(resultMask, 5.0f)
        mask.applyMaskAlpha(resultMask)
        // Undoes the earlier downscale by stretching straight to the crop's pixel size, without
        // filtering.
        val scaledMask = scaleBitmap(
            mask,
            cropRect.width(),
            cropRect.height()
        )

        // Drawing on a copy leaves sourceBitmap untouched for later calls. With SRC_ATOP, areas
        // that are transparent in the source stay transparent.
        val canvasBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val paint = srcAtopPaint
        Canvas(canvasBitmap).drawBitmap(
            scaledMask,
            cropRect.left.toFloat(),
            cropRect.top.toFloat(),
            paint
        )

        // Only the intermediates are recycled; the returned bitmap and the caller's inputs stay
        // usable.
        mask.recycle()
        scaledMask.recycle()

        return canvasBitmap
    }

    // Area around the face center, reaching further down to take in the chin
    private fun computeCropRect(sourceBitmap: Bitmap, faceRect: UIFaceRect): Rect {
        // Example: a face at left 200, top 300, 100 wide and 80 high has its center at (250, 340)
        // and size 100. That gives left 150, right 350 and top 240, with bottom 490, each clamped
        // to the bitmap bounds.
        val width = faceRect.right - faceRect.left
        val height = faceRect.bottom - faceRect.top
        val x = faceRect.left + width / 2f
        val y = faceRect.top + height / 2f

        val size = max(width, height)
        val left = max((x - size).toInt(), 0)
        val right = min((x + size).toInt(), sourceBitmap.width)
        val top = max((y - size).toInt(), 0)
        val bottom = min((y + 1.5f * size).toInt(), sourceBitmap.height)
        return Rect(left, top, right, bottom)
    }

    private fun cropBitmap(bitmap: Bitmap, rect: Rect): Bitmap {
        return Bitmap.createBitmap(
            bitmap, rect.left, rect.top, rect.width(), rect.height()
        )
    }


    private fun computeLandmarkString(
        sourceBitmap: Bitmap,
        faceRect: UIFaceRect,
        originalToCropRatio: Float,
        croppedFaceFrame: Rect
    ): String {
        // The image must be analyzed before alignment data can be read; the buffer is released
        // once that data is filled.
        val alignData = UIMakeupLiveFaceAlignData()
        val imageBufferWrapper = ImageBufferWrapper(sourceBitmap)
        VenusPhotoHolder.getInstance().analyzeImage(imageBufferWrapper.imageBuffer)
        VenusPhotoHolder.getInstance().getFaceAlignmentDataForSticker(faceRect, alignData)
        imageBufferWrapper.release()
        val facePoint = UIFacePoint()
        var landmarkStr = ""

        // 84 landmark points, mapped into the scaled crop
        for (i in 0 until 84) {
            VenusPhotoHolder.getInstance().getFacePointFromFaceAlignData(i, alignData, facePoint)
            // Equivalent to (point − crop origin) × ratio; for example, x 260 with crop left 150
            // and ratio 0.5 gives 55.
            val x =
                (facePoint.x * originalToCropRatio - croppedFaceFrame.left * originalToCropRatio).toInt()
            val y =
                (facePoint.y * originalToCropRatio - croppedFaceFrame.top * originalToCropRatio).toInt()

            // Each pair is written as "x, y" with a space, and pairs are joined by a bare comma,
            // as in "55, 40,60, 42".
            landmarkStr += "$x, $y"
            if (i != 84 - 1) landmarkStr += ","
        }
        return landmarkStr
    }

    private fun Rect.toServerString() = "$left,$top,$right,$bottom"

    private fun Bitmap.applyMaskAlpha(mask: Bitmap) {
        val canvas = Canvas(this)
        val paint = dstInPaint
        canvas.drawBitmap(mask, 0f, 0f, paint)
    }

    private fun Bitmap.grayscaleToAlpha() {
        // Visits every pixel and takes its red channel as the gray level, so the mask is treated
        // as grayscale.
        for (x in 0 until width) {
            for (y in 0 until height) {
                val grey = Color.red(getPixel(x, y))
                setPixel(x, y, Color.argb(grey, grey, grey, grey))
            }
        }
    }

    private fun scaleBitmap(image: Bitmap, width: Int, height: Int): Bitmap {
        // With filtering off, the result uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(image, width, height, false)
    }

    private fun scaleToMax(image: Bitmap, max: Int): Bitmap {
        // Returns the same instance when the image already fits, so croppedBitmap and scaledBitmap
        // can be one object.
        if (image.width <= max && image.height <= max) {
            return image
        }
        // Example: 2048×1024 gives min(0.5, 1.0) = 0.5, which yields 1024×512.
        val scale = min(max.toFloat() / image.width, max.toFloat() / image.height)
        return scaleBitmap(
            image,
            (image.width * scale).toInt(),
            (image.height * scale).toInt()
        )
    }
}
