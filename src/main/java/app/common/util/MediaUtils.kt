package app.common.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import app.context.PfCommon
import com.pf.common.io.IO.closeQuietly
import com.pf.common.utility.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import io.flutter.embedding.engine.plugins.FlutterPlugin

object MediaUtils {
    /**
     * MIME strings accepted by isVideoSupported; the check is an exact string match on whatever
     * the track format reports, so both container and codec MIME strings are listed.
     */
    @JvmField
    val VIDEO_MIME_TYPES : List<String> = listOf<String>(
        "video/mp4",
        "video/ext-mp4",
        "video/x-matroska",
        "video/3gpp",
        "video/3gpp2",
        MediaFormat.MIMETYPE_VIDEO_AVC,
        MediaFormat.MIMETYPE_VIDEO_HEVC,
        MediaFormat.MIMETYPE_VIDEO_MPEG4,
        MediaFormat.MIMETYPE_VIDEO_VP8,
        MediaFormat.MIMETYPE_VIDEO_VP9,
    )

    @Throws(IOException::class)
    fun getVideoThumbnailJpeg(
        context: Context,
        vidPath: String,
        format: Int,
        maxh: Int,
        maxw: Int,
        timeMs: Int,
        quality: Int,
    ): ByteArray? {
        // A null frame from getVideoFrameBitmap surfaces here as a NullPointerException, so
        // callers get an exception rather than a null return.
        val bitmap: Bitmap = getVideoFrameBitmap(context, vidPath, maxh, maxw, timeMs)!!
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        // The JPEG bytes are already in baos, so the bitmap is recycled at once and must not be
        // touched afterwards.
        bitmap.recycle()
        return baos.toByteArray()
    }

    fun isHdrVideo(format: MediaFormat?): Boolean {
        if (format == null) {
            return false
        }

        // Check for HDR static metadata.
        if (format.containsKey(MediaFormat.KEY_HDR_STATIC_INFO)) {
            val hdrInfo: ByteBuffer? = format.getByteBuffer(MediaFormat.KEY_HDR_STATIC_INFO)
            // An empty buffer does not count as HDR; the method then falls through to the
            // colour-key check.
            if (hdrInfo != null && hdrInfo.remaining() > 0) {
                // If hdr static info is present, this is HDR content so return true
                return true
            }
        }

        // These raw keys are the string values of MediaFormat.KEY_COLOR_STANDARD and
        // KEY_COLOR_TRANSFER; both must be present because getInteger throws on a missing key.
        if (format.containsKey("color-standard") && format.containsKey("color-transfer")) {
            val colorStandard: Int = format.getInteger("color-standard")
            val colorTransfer: Int = format.getInteger("color-transfer")

            // For example, standard 6 with transfer 7 returns true, while standard 6 with transfer
            // 3 returns false.
            if (
                colorStandard == 6 && // BT.2020 color standard
                (colorTransfer == 6  || // SMPTE ST 2084 (PQ)
                colorTransfer == 7) // HLG
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Obtains a frame [Bitmap] from a video.
     */
    @Throws(IOException::class)
    fun getVideoFrameBitmap(
        context: Context,
        video: String,
        targetH: Int,
        targetW: Int,
        timeMs: Int
    ): Bitmap? {
        // A new retriever is created per call and released in the finally block, including on the
        // early return below.
        val retriever = MediaMetadataRetriever()
        var bitmap: Bitmap? = null
        try {
            // Prefixes are checked in order; anything not matched, such as a network URL, goes to
            // the overload that takes request headers, here an empty map.
            if (video.startsWith("assets://")) {
                // replace removes every occurrence of the prefix, not only the leading one.
                val assetPath: String = video.replace("assets://", "")
                // use closes the asset descriptor once setDataSource has returned.
                context.assets.openFd(assetPath).use { fd ->
                    retriever.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                }
            } else if (video.startsWith("/")) {
                retriever.setDataSource(video)
            } else if (video.startsWith("file://")) {
                val path = video.substring(7)
                retriever.setDataSource(path)
            } else if (video.startsWith("content://")) {
                retriever.setDataSource(context, Uri.parse(video))
            } else {
                retriever.setDataSource(video, HashMap())
            }
            bitmap =
                if (targetH == 0 && targetW == 0) {
                    // Milliseconds become microseconds, so 1500 ms is requested as 1,500,000 µs.
                    retriever.getFrameAtTime(timeMs * 1000L)
                }
                else if (targetH != 0 && targetW != 0) {
                    // The parameters arrive height first, but this call takes width before height.
                    retriever.getScaledFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, targetW, targetH)
                } else {
                    // One of targetH or targetW is 0: keep the aspect ratio.
                    val src: Bitmap = retriever.getFrameAtTime(timeMs * 1000L) ?: return null
                    val w = src.width
                    val h = src.height
                    var newW = targetW
                    var newH = targetH
                    newW = if (targetW == 0) Math.round(newH.toFloat() / h * w) else targetW
                    // With targetW 480 and targetH 0 on the same frame, newH =
                    // round(480/1920*1080) = 270.
                    newH = if (targetH == 0) Math.round(newW.toFloat() / w * h) else targetH
                    Bitmap.createScaledBitmap(src, newW, newH, true)
                }
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        } finally {
            // release is guarded so that a failure while releasing does not replace the computed
            // result.
            try {
                retriever.release()
            } catch (ex: RuntimeException) {
                ex.printStackTrace()
            }
        }
        return bitmap
    }

    // The same copy as FlutterAssetExtractor's: a whole cached file, moved into place once written.
    fun copyFlutterAssetToCache(context: Context, flutterAssetFilePath: String): String =
        FlutterAssetExtractor.copyAssetToCache(context, flutterAssetFilePath)

    /**
     * Returns the raw transfer constant, or null when the format is null or lacks the key; the
     * containsKey check avoids getInteger throwing.
     */
    fun getColorTransfer(format: MediaFormat?): Int? {
        if (format == null) {
            return null
        }

        if (format.containsKey(MediaFormat.KEY_COLOR_TRANSFER)) {
            return format.getInteger(MediaFormat.KEY_COLOR_TRANSFER)
        } else {
            return null
        }
    }

    /**
     * Extracts the metadata value for [key], or null if it can't be read.
     */
    fun extractMetadataOrNull(key: Int, mediaRetriever: MediaMetadataRetriever): String? {
        // Returns null both when the key has no value and when extraction throws.
        var result: String? = null

        try {
            result = mediaRetriever.extractMetadata(key)
        } catch (e: Exception) {
            // Unreadable metadata is reported as null.
        }

        return result
    }

    /**
     * Obtains the video frameRate.
     */
    fun getFrameRate(context: Context, mediaPath: String): Int? {
        // Unlike getVideoFormat, this reader has no catch block, so a failing setDataSource
        // propagates to the caller after the finally block cleans up.
        val extractor = MediaExtractor()
        var afd: AssetFileDescriptor? = null
        try {
            if (mediaPath.startsWith("assets://")) {
                val assetPath: String = mediaPath.replace("assets://", "")
                afd = context.assets?.openFd(assetPath)
                if (afd != null) {
                    extractor.setDataSource(afd)
                }
            } else if (mediaPath.startsWith("/")) {
                extractor.setDataSource(mediaPath)
            } else {
                extractor.setDataSource(context, Uri.parse(mediaPath), null)
            }

            val trackCount: Int = extractor.trackCount
            // Only the first video track is inspected; its frame rate, or null when the key is
            // absent, is returned without looking at later tracks.
            for (i in 0 until trackCount) {
                val format: MediaFormat = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime != null && mime.startsWith("video/")) {
                    val bit = if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        format.getInteger(MediaFormat.KEY_FRAME_RATE)
                    } else {
                        null
                    }
                    return bit
                }
            }
            return null
        } finally {
            extractor.release()
            closeQuietly(afd)
        }
    }

    /**
     * Obtains the video metadata.
     */
    fun getVideoMetadata(context: Context?, path: String?, detail: Boolean?, binding: FlutterPlugin.FlutterPluginBinding? = null): Map<String, Any?> {
        val mediaRetriever = MediaMetadataRetriever()
        val result: Map<String, Any?>
        var author: String? = ""
        var date: String? = ""
        var mimetype: String? = ""
        var location: String? = ""
        var width: String? = ""
        var height: String? = ""
        var duration: String? = ""
        var orientation: String? = ""
        var isfileexist = false
        var framerate: String? = ""

        try {
            if (path != null && path.startsWith("assets://")) {
                val assetPath: String = path.replace("assets://", "")
                val afd: AssetFileDescriptor? = context?.assets?.openFd(assetPath)
                afd?.use { fd ->
                    mediaRetriever.setDataSource(
                        fd.fileDescriptor,
                        fd.startOffset,
                        fd.length
                    )
                }
            } else if (path != null && path.startsWith("/")) {
                mediaRetriever.setDataSource(path)
            } else if (path != null && path.startsWith("asset/")) {
                if (context != null && binding != null) {
                    val key = binding.flutterAssets.getAssetFilePathByName(path)
                    // A null lookup result throws here and is caught by the outer handler, leaving
                    // isfileexist false.
                    mediaRetriever.setDataSource(FlutterAssetExtractor.copyAssetToCache(context, key!!))
                }
            } else {
                mediaRetriever.setDataSource(
                    context,
                    Uri.parse(path)
                )
            }

            // The author of the video
            author = extractMetadataOrNull(MediaMetadataRetriever.METADATA_KEY_AUTHOR, mediaRetriever)

            // The date of the video
            date = extractMetadataOrNull(MediaMetadataRetriever.METADATA_KEY_DATE, mediaRetriever)
            // If date is null or does not match the input pattern, the exception is caught and
            // date keeps the raw metadata string.
            try {
                val inputFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS", Locale.getDefault())
                val parsedDate =  inputFormat.parse(date)
                val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                date =  outputFormat.format(parsedDate)
            }
            catch (e: Exception) {
                e.printStackTrace()
            }

            // The mimeType of the video
            mimetype = extractMetadataOrNull(MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mediaRetriever)

            // The location of the video
            location = extractMetadataOrNull(MediaMetadataRetriever.METADATA_KEY_LOCATION, mediaRetriever)

            // The duration of the video file, as a string. For example, "103"
            duration = extractMetadataOrNull(MediaMetadataRetriever.METADATA_KEY_DURATION, mediaRetriever)

            // The width of the video , as a string. For example, "1920"
            width = extractMetadataOrNull(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, mediaRetriever)

            // The height of the video , as a string. For example, "1080"
            height = extractMetadataOrNull(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, mediaRetriever)

            // The rotation angle of the video
            orientation = extractMetadataOrNull(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, mediaRetriever)

            // The frame rate of the video
            try {
                // The frame rate is only read on request; it reopens the media through
                // getVideoFormat, with a null id so the MediaStore fallback is never taken.
                if (detail == true) {
                    val mediaFormat: MediaFormat? = getVideoFormat(context, null, path!!)
                    if (mediaFormat != null && mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        framerate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE).toString()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Reached only when opening and reading raised nothing the outer handler caught.
            isfileexist = true

        } catch (e: Exception) {
            // Unreadable media: isfileexist stays false.
        } finally {
            mediaRetriever.release()
        }

        // Numeric strings become doubles: width "1920" becomes 1920.0, and duration "103500" ms
        // becomes 103.5 seconds after the division.
        result = mapOf(
            "path" to (path ?: ""),
            "mimetype" to (mimetype ?: ""),
            "author" to (author ?: ""),
            "date" to (date ?: ""),
            "width" to width?.let { it.toDoubleOrNull() },
            "height" to height?.let { it.toDoubleOrNull() },
            "location" to (location ?: ""),
            "frameRate" to framerate?.let { it.toDoubleOrNull() },
            "duration" to duration?.let { it.toDoubleOrNull() }?.let { it / 1000 },
            "orientation" to (orientation ?: ""),
            "isfileexist" to isfileexist,
        )

        return result
    }

    /**
     * Obtains the video MediaFormat
     */
    fun getVideoFormat(context: Context?, id: String?, path: String): MediaFormat? {
        Log.debug("MediaUtils", "getVideoFormat: $path")

        val extractor = MediaExtractor()
        var afd: AssetFileDescriptor? = null
        var okFormat: MediaFormat? = null

        try {
            // Set only when opening the source throws an IOException, and only on API 29 and above
            // with a non-null id.
            var fallbackToMediaStoreAssetFd = false

            try {
                // extractor.setDataSource(String path) will fail when path is a Uri (path begin with "content://")
                // extractor.setDataSource(Context context, Uri uri, ...) will fail when path is local file path (begin with "/")
                if (path.startsWith("assets://")) {
                    val assetPath: String = path.replace("assets://", "")
                    // This branch and the next use PfCommon's context; the context parameter is
                    // read only in the fallback.
                    afd = PfCommon.getContext().assets.openFd(assetPath)
                    extractor.setDataSource(afd)
                } else if (path.startsWith("/")) {
                    extractor.setDataSource(path)
                } else {
                    extractor.setDataSource(PfCommon.getContext(), Uri.parse(path), null)
                }
            }
            catch (e: IOException) {
                Log.warn("MediaUtils", "isVideoSupported: $e")
                fallbackToMediaStoreAssetFd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && id != null
            }

            if (fallbackToMediaStoreAssetFd) {
                // Try opening the media through its content Uri.
                try {
                    val resolver = context?.contentResolver
                    // A non-numeric id throws NumberFormatException here, which the outer
                    // Throwable handler catches, so the method returns null.
                    val uri = MediaUriBuilder.buildMediaUri(1L, id!!.toLong())
                    afd = resolver?.openAssetFileDescriptor(uri, "r")
                    if (afd != null) {
                        extractor.setDataSource(afd)
                    }
                }
                catch (e: FileNotFoundException) {
                    Log.error("MediaUtils", "Fallback Q fail, $e")
                }
            }

            val trackCount = extractor.trackCount
            // okFormat holds the last inspected track. With tracks [audio, video] the video format
            // is returned; with only [audio] the audio format is returned, which isVideoSupported
            // then rejects. A track without a MIME type throws, and the outer handler keeps that
            // track's format.
            for (i in 0..<trackCount) {
                val format = extractor.getTrackFormat(i)
                okFormat = format
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("video/")!!) {
                    break
                }
            }
        }
        catch (e: Throwable) {
            Log.warnWithThrowable("MediaUtils", "isVideoSupported: ", e)
        }
        finally {
            // Release and close run on every path, including after a caught failure.
            extractor.release()
            closeQuietly(afd)
        }

        return okFormat
    }

    /**
     * Whether the video's MIME type is one of [VIDEO_MIME_TYPES].
     * [path] Video path
     */
    fun isVideoSupported(context: Context, id: String?, path: String): Boolean {
        // A null format yields a null mime, and contains(null) is false, so unreadable media
        // counts as unsupported.
        val format = getVideoFormat(context, id, path)
        val mime = format?.getString(MediaFormat.KEY_MIME)

        return VIDEO_MIME_TYPES.contains(mime)
    }

    fun getLocalPath(mediaPath: String): String? {
        if (TextUtils.isEmpty(mediaPath)) {
            return null
        }

        val file = File(mediaPath)
        val path = if (mediaPath.startsWith("assets://")) mediaPath else
            file.path

        return path
    }
}
