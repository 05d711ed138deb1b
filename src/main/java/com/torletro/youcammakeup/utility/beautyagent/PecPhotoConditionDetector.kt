/*
 * Decodes an image from a plain path, a file uri or a content uri into a downsampled ARGB_8888
 * bitmap. It then runs face detection and body detection on that bitmap in parallel and merges
 * their results into one string-keyed map. Instances come only from fromImagePath, which records
 * the original size and the per-axis ratio of original to decoded size. The face detector
 * multiplies every coordinate by that ratio, so boxes and landmarks are reported in original-image
 * pixels. The instance owns the decoded bitmap, which only release recycles; both detectors read
 * that bitmap, so release belongs after detectAllItems returns.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.annotation.VisibleForTesting

import app.context.PfCommon

import model.loader.BodyTunerModelLoader

import com.torletro.clgpuimage.fxlib.PoseEstimation2
import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.pf.common.utility.Log

import java.util.Comparator
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

/**
 * Each scale factor is the original size divided by the decoded size, so a 4000 px side decoded to
 * 1000 px gives 4.0.
 */
class PecPhotoConditionDetector private constructor(
    private val bitmap: Bitmap,
    private val originalWidth: Int,
    private val originalHeight: Int,
    private val scaleXToOriginal: Float,
    private val scaleYToOriginal: Float
) {
    companion object {
        private const val TAG = "PecPhotoConditionDetector"
        /**
         * Pixel cap applied alongside maxDimension: a 4000x3000 image is 12M pixels, so sample 2
         * gives 2000x1500 = 3M, which fits.
         */
        private const val MAX_SAFE_BITMAP_PIXELS = 6_000_000L

        /**
         * Decoding runs on the IO dispatcher; exceptions from loadBitmap, such as an undecodable
         * image, reach the caller instead of producing an instance.
         */
        suspend fun fromImagePath(imagePath: String, maxDimension: Int = 4096): PecPhotoConditionDetector {
            val startTime = System.currentTimeMillis()
            Log.debug(TAG, "fromImagePath start path=$imagePath")
            val loaded = withContext(Dispatchers.IO) {
                loadBitmap(imagePath, maxDimension)
            }
            val decodeCost = System.currentTimeMillis() - startTime
            Log.debug(
                TAG,
                "fromImagePath decoded in ${decodeCost}ms original=${loaded.originalWidth}x${loaded.originalHeight} " +
                    "decoded=${loaded.bitmap.width}x${loaded.bitmap.height} scaleX=${loaded.scaleXToOriginal} scaleY=${loaded.scaleYToOriginal}"
            )
            return PecPhotoConditionDetector(
                loaded.bitmap,
                loaded.originalWidth,
                loaded.originalHeight,
                loaded.scaleXToOriginal,
                loaded.scaleYToOriginal
            )
        }

        private fun loadBitmap(pathOrUri: String, maxDimension: Int): LoadedBitmap {
            // A parse failure leaves uri null, and a plain path has no scheme, so both fall to the
            // plain-file branch.
            val uri = runCatching { Uri.parse(pathOrUri) }.getOrNull()
            val scheme = uri?.scheme?.lowercase(Locale.ROOT)
            return when (scheme) {
                "content" -> {
                    val contentUri = uri ?: throw IllegalArgumentException("Invalid content uri: $pathOrUri")
                    val resolver: ContentResolver = PfCommon.getContext().contentResolver
                    // A bounds-only pass reads just the header; if the stream is null or the
                    // header is unreadable, the sizes become 0 and calculateSampleSize returns 1.
                    val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    resolver.openInputStream(contentUri)?.use {
                        BitmapFactory.decodeStream(it, null, boundsOptions)
                    }
                    val srcWidth = boundsOptions.outWidth.takeIf { it > 0 } ?: 0
                    val srcHeight = boundsOptions.outHeight.takeIf { it > 0 } ?: 0
                    val sampleSize = calculateSampleSize(srcWidth, srcHeight, maxDimension, MAX_SAFE_BITMAP_PIXELS)
                    // The stream is opened a second time because the bounds pass used up the first
                    // one.
                    val decoded = decodeWithRetry(
                        pathOrUri,
                        sampleSize
                    ) { opts ->
                        resolver.openInputStream(contentUri)?.use { BitmapFactory.decodeStream(it, null, opts) }
                    }
                    // When the bounds were unknown, the decoded size stands in for the original
                    // size, which makes both scale factors 1.0.
                    val originalWidth = srcWidth.takeIf { it > 0 } ?: decoded.width
                    val originalHeight = srcHeight.takeIf { it > 0 } ?: decoded.height
                    LoadedBitmap(
                        bitmap = decoded,
                        originalWidth = originalWidth,
                        originalHeight = originalHeight,
                        scaleXToOriginal = originalWidth.toFloat() / decoded.width.toFloat(),
                        scaleYToOriginal = originalHeight.toFloat() / decoded.height.toFloat()
                    )
                }
                "file" -> {
                    val fileUri = uri ?: throw IllegalArgumentException("Invalid file uri: $pathOrUri")
                    // Recurses with the uri's path, which carries no scheme and so reaches the
                    // plain-file branch.
                    loadBitmap(fileUri.path ?: pathOrUri, maxDimension)
                }
                else -> {
                    val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(pathOrUri, boundsOptions)
                    val srcWidth = boundsOptions.outWidth.takeIf { it > 0 } ?: 0
                    val srcHeight = boundsOptions.outHeight.takeIf { it > 0 } ?: 0
                    val sampleSize = calculateSampleSize(srcWidth, srcHeight, maxDimension, MAX_SAFE_BITMAP_PIXELS)
                    val decoded = decodeWithRetry(
                        pathOrUri,
                        sampleSize
                    ) { opts ->
                        BitmapFactory.decodeFile(pathOrUri, opts)
                    }
                    val originalWidth = srcWidth.takeIf { it > 0 } ?: decoded.width
                    val originalHeight = srcHeight.takeIf { it > 0 } ?: decoded.height
                    LoadedBitmap(
                        bitmap = decoded,
                        originalWidth = originalWidth,
                        originalHeight = originalHeight,
                        scaleXToOriginal = originalWidth.toFloat() / decoded.width.toFloat(),
                        scaleYToOriginal = originalHeight.toFloat() / decoded.height.toFloat()
                    )
                }
            }
        }

        // Tries up to three times, doubling the sample size after an OOM or a failed decode.
        private fun decodeWithRetry(
            path: String,
            originalSampleSize: Int,
            decode: (BitmapFactory.Options) -> Bitmap?
        ): Bitmap {
            // A sample size below 1 is raised to 1 before the first try.
            var sampleSize = kotlin.math.max(1, originalSampleSize)
            repeat(3) {
                try {
                    val options = BitmapFactory.Options().apply {
                        inSampleSize = sampleSize
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                    }
                    val bitmap = decode(options)
                    // A null result (missing stream or unreadable data) also leads to a retry;
                    // starting at 2, the tries use 2, 4 and 8, then the method throws.
                    if (bitmap != null) return bitmap
                } catch (e: OutOfMemoryError) {
                    Log.errorWithThrowable(TAG, "decode OOM, retry with larger sample=$sampleSize", e)
                }
                sampleSize *= 2
            }
            throw IllegalStateException("Load image failed: cannot decode $path")
        }

        // Smallest power-of-two sample size that keeps both sides and the pixel count within limits.
        @VisibleForTesting
        fun calculateSampleSize(srcWidth: Int, srcHeight: Int, maxDimension: Int, maxPixels: Long): Int {
            // An unknown source size or a non-positive maxDimension gives no downsampling.
            if (srcWidth <= 0 || srcHeight <= 0 || maxDimension <= 0) return 1
            var sampleSize = 1
            while (true) {
                val sampledWidth = srcWidth / sampleSize
                val sampledHeight = srcHeight / sampleSize
                val fitsDimensions = sampledWidth <= maxDimension && sampledHeight <= maxDimension
                // A non-positive maxPixels turns the pixel limit off; the product is taken in Long
                // so large sides cannot overflow Int.
                val fitsPixels = maxPixels <= 0L || sampledWidth.toLong() * sampledHeight.toLong() <= maxPixels
                if (fitsDimensions && fitsPixels) {
                    // Trace: 5000x3000 with maxDimension 4096 and 6M pixels fails at 1 because
                    // 5000 > 4096, then passes at 2 with 2500x1500 = 3.75M.
                    return kotlin.math.max(1, sampleSize)
                }
                sampleSize *= 2
            }
        }

        private data class LoadedBitmap(
            val bitmap: Bitmap,
            val originalWidth: Int,
            val originalHeight: Int,
            val scaleXToOriginal: Float,
            val scaleYToOriginal: Float
        )
    }

    /**
     * supervisorScope keeps one failing detector from cancelling the other; each result is awaited
     * in list order.
     */
    suspend fun detectAllItems(): Map<String, Any?> = supervisorScope {
        val startTime = System.currentTimeMillis()
        Log.debug(TAG, "detectAllItems start")
        val defer = listOf(
            async(Dispatchers.Default) { detectFaces() },
            async(Dispatchers.Default) { detectBody() }
        )
        // The linked map keeps insertion order: imgSize first, then the face keys, hasBody, and
        // objectDetect last.
        val results = linkedMapOf<String, Any?>(
            "imgSize" to mapOf("width" to originalWidth, "height" to originalHeight)
        )
        defer.forEachIndexed { index, deferred ->
            val item = runCatching { deferred.await() }
                .onFailure { Log.errorWithThrowable(TAG, if (index == 0) "detectFaces failed" else "detectBody failed", it) }
                .getOrDefault(if (index == 0) emptyMap() else mapOf("hasBody" to false))
            results.putAll(item)
        }
        val faceCount = (results["faceCount"] as? Number)?.toInt() ?: 0
        val hasBody = results["hasBody"] as? Boolean ?: false
        // True when at least one face was found or a body was detected.
        results["objectDetect"] = faceCount > 0 || hasBody
        Log.debug(TAG, "detectAllItems done in ${System.currentTimeMillis() - startTime}ms faceCount=$faceCount hasBody=$hasBody objectDetect=${results["objectDetect"]}")
        return@supervisorScope results
    }

    private fun detectFaces(): Map<String, Any> {
        val startTime = System.currentTimeMillis()
        // The wrapper is released in finally, so it is freed even when detection throws.
        val sourceBuffer = ImageBufferWrapper(bitmap)
        try {
            val faceDataList = VenusHelper.getInstance().detectFaces(sourceBuffer, UIImageOrientation.ImageRotate0)
            // If landmark extraction fails, every face gets an empty landmark list instead of the
            // whole face pass failing.
            val landmarksByFace = runCatching { VenusHelper.getInstance().extractExtraPoints(sourceBuffer, faceDataList) }.getOrDefault(emptyList())
            val faces = faceDataList.mapIndexedNotNull { index, faceData ->
                val roughRect = runCatching { faceData.originalRoughFaceRect }.getOrNull() ?: return@mapIndexedNotNull null
                val landmarks = landmarksByFace.getOrNull(index)
                    ?.map { pt ->
                        listOf(
                            (pt.x * scaleXToOriginal).roundToInt(),
                            (pt.y * scaleYToOriginal).roundToInt()
                        )
                    }
                    ?: emptyList()
                // Taken from the attributes' isValid flag; it is false when the attributes are
                // null or reading them throws.
                val isMouthOpen = runCatching { faceData.attributes?.isValid ?: false }.getOrDefault(false)
                FaceInfo(roughRect, landmarks, isMouthOpen)
            }
            // Largest face first.
            val sortedFaces = faces.sortedWith(FaceAreaComparator())
            // Each box is [left, top, right, bottom], scaled to original pixels and rounded.
            val bbox = sortedFaces.map { face ->
                val rect = face.rect
                listOf(
                    (rect.getLeft() * scaleXToOriginal).roundToInt(),
                    (rect.getTop() * scaleYToOriginal).roundToInt(),
                    (rect.getRight() * scaleXToOriginal).roundToInt(),
                    (rect.getBottom() * scaleYToOriginal).roundToInt()
                )
            }
            // Landmarks and isMouthOpen follow the same largest-first order as faceBbox, so index
            // i in each list refers to the same face.
            val landmarks = sortedFaces.map { it.landmarks }
            val isMouthOpen = sortedFaces.map { it.isMouthOpen }

            // Trace: a 500x400 face with a scale of 2 covers 1000x800 = 800,000 original pixels;
            // over a 4000x3000 image that is about 0.067.
            val ratio = if (sortedFaces.isEmpty() || originalWidth <= 0 || originalHeight <= 0) {
                0.0
            } else {
                val largestRect = sortedFaces.first().rect
                (largestRect.getRight() - largestRect.getLeft()) * scaleXToOriginal *
                    ((largestRect.getBottom() - largestRect.getTop()) * scaleYToOriginal) /
                    (originalWidth.toDouble() * originalHeight.toDouble())
            }
            val result = mapOf(
                "faceCount" to bbox.size,
                "faceRatio" to ratio,
                "faceBbox" to bbox,
                "faceLandmarks" to landmarks,
                "isMouthOpen" to isMouthOpen
            )
            Log.debug(TAG, "detectFaces done in ${System.currentTimeMillis() - startTime}ms count=${bbox.size} ratio=$ratio")
            return result
        } finally {
            sourceBuffer.release()
        }
    }

    private fun detectBody(): Map<String, Any> {
        val startTime = System.currentTimeMillis()
        // Without the model files, detection is skipped and reported as no body.
        if (!BodyTunerModelLoader.hasAllModelFiles()) {
            Log.debug(TAG, "detectBody skipped: body model not available")
            return mapOf("hasBody" to false)
        }
        return runCatching {
            // A new estimator is built on every call; it is given the model path and initialised
            // before it receives the image and is asked for boxes.
            val poseEstimation = PoseEstimation2(null)
            poseEstimation.setModelPath(ModelHelper.modelDir)
            poseEstimation.initModel()
            poseEstimation.setSourceImage(bitmap)
            val boxes = poseEstimation.detectBBox()
            // A null or empty box list counts as no body.
            val result = mapOf("hasBody" to (boxes != null && boxes.isNotEmpty()))
            Log.debug(TAG, "detectBody done in ${System.currentTimeMillis() - startTime}ms hasBody=${result["hasBody"]}")
            result
        }.getOrElse {
            Log.errorWithThrowable(TAG, "detectBody error", it)
            mapOf("hasBody" to false)
        }
    }

    fun release() {
        // The isRecycled check makes repeated calls harmless, and any exception from recycling is
        // swallowed.
        runCatching {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }

    private data class FaceInfo(
        val rect: UIFaceRect,
        val landmarks: List<List<Int>>,
        val isMouthOpen: Boolean
    )

    /**
     * Orders faces by box area in descending order, so the largest comes first; sortedWith is
     * stable, so faces with equal areas keep their detection order.
     */
    private class FaceAreaComparator : Comparator<FaceInfo> {
        override fun compare(a: FaceInfo, b: FaceInfo): Int {
            // Areas are measured in decoded coordinates; every face is scaled by the same factors,
            // so the order matches the order in original pixels.
            val aArea = (a.rect.getRight() - a.rect.getLeft()) * (a.rect.getBottom() - a.rect.getTop())
            val bArea = (b.rect.getRight() - b.rect.getLeft()) * (b.rect.getBottom() - b.rect.getTop())
            return bArea.compareTo(aArea)
        }
    }
}
