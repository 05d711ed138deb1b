/*
 * Android side of a Flutter method channel offering three image operations: copying a file into
 * the device gallery, shrinking an in-memory image to a JPEG under a byte limit, and turning an
 * image file into an upright, opaque, sRGB JPEG. onAttachedToEngine must run first, since it
 * stores the application context and registers this handler on the channel. onMethodCall then
 * starts a coroutine on the main dispatcher, runs handleCall on the IO dispatcher and maps the
 * resulting pair back onto the Flutter Result. Each operation is a MethodCall extension that reads
 * positional list arguments and either returns a value or throws. formalizeImage builds its output
 * with buildExifMatrix, formalizeBitmap and isJpegFile.
 */
package com.renvivel.pf_flutter_utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import androidx.exifinterface.media.ExifInterface

import com.pf.common.utility.Log

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageUtilsPlugin() : MethodCallHandler {

  companion object {
    private const val TAG = "ImageUtilsPlugin"

    /**
     * Shared by all instances through the companion; SupervisorJob keeps one failed coroutine from
     * cancelling the others, and the Main dispatcher lets the Result callbacks run on the platform
     * thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val ioDispatcher = Dispatchers.IO
  }

  private lateinit var channel: MethodChannel
  private lateinit var context: Context

  /**
   * Any Throwable from an operation becomes Error paired with its toString(), including a failed
   * cast on a malformed argument list. onMethodCall sends that string as the error code; unknown
   * method names yield NonImplement.
   */
  private fun handleCall(call: MethodCall): Pair<PfFlutterPluginResult, Any?> {
    return try {
      when (call.method) {
        "saveToGallery" -> {
          PfFlutterPluginResult.Success to call.saveToGallery()
        }
        "compressImageBufferToTargetSize" -> {
          PfFlutterPluginResult.Success to call.compressImageBufferToTargetSize()
        }
        "formalizeImage" -> {
          PfFlutterPluginResult.Success to call.formalizeImage()
        }
        else -> {
          PfFlutterPluginResult.NonImplement to null
        }
      }
    } catch (throwable: Throwable) {
      PfFlutterPluginResult.Error to throwable.toString()
    }
  }

  /**
   * Arguments are [imageData, width, height, quality, min, decrement, maxSize?]. The image is
   * scaled to exactly width x height, so aspect ratio is not kept. Returns null on bad input, on a
   * failed decode, or when no quality from quality down to min fits maxSize.
   */
  private fun MethodCall.compressImageBufferToTargetSize(): ByteArray? {
    val array = arguments<List<*>>()!!
    val imageData: ByteArray = array[0] as? ByteArray ?: run {
      Log.warn(TAG, "[compressImageBufferToTargetSize] Invalid imageData!")
      return null
    }
    // A missing or non-Int width or height becomes 0 and is rejected just below, so the call
    // returns null instead of throwing.
    var width = array[1] as? Int ?: 0
    var height = array[2] as? Int ?: 0
    if (width <= 0 || height <= 0) {
      Log.warn(TAG, "[compressImageBufferToTargetSize] Invalid width/height!")
      return null
    }
    // These casts throw when the value is missing or not an Int, and handleCall reports that as an
    // error.
    val quality = array[3] as Int
    val min = array[4] as Int
    val decrement = array[5] as Int
    // A null maxSize means no size limit, so the first attempt at the starting quality is
    // accepted.
    val maxSize = array[6] as? Int

    // Decode image buffer into a Bitmap object.
    val originalBitmap: Bitmap = try {
      ByteArrayInputStream(imageData).use {
        val options = BitmapFactory.Options().apply {
          inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB)
        }
        // decodeStream returns null for data it cannot decode; the elvis below turns that, as well
        // as a caught IOException, into a null result.
        BitmapFactory.decodeStream(it, null, options)
      }
    } catch (e: IOException) {
      Log.errorWithThrowable(TAG, "[compressImageBufferToTargetSize] decode failed", e)
      null
    } ?: return null

    // Resize
    val resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true)

    // Perform the compression loop; the result stays null if the target size is never reached.
    var compressedBytes: ByteArray? = null
    var currentQuality = quality
    // Quality steps down by decrement while it stays at or above min. Example: quality 90, min 60,
    // decrement 10 tries 90, 80, 70 and 60. If quality starts below min, nothing is tried and null
    // is returned.
    while (currentQuality >= min) {
      val stream = ByteArrayOutputStream()
      resizedBitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, stream)
      val bytes = stream.toByteArray()
      Log.debug(TAG, "[compressImageBufferToTargetSize] Compressed with quality $currentQuality: ${bytes.size} bytes")
      if (maxSize == null || bytes.size <= maxSize) {
        Log.debug(TAG, "[compressImageBufferToTargetSize] Target size reached with quality $currentQuality")
        compressedBytes = bytes
        break
      }
      currentQuality -= decrement
    }

    // Clean up Bitmap to free native memory.
    originalBitmap.recycle()
    resizedBitmap.recycle()

    return compressedBytes
  }

  /**
   * Returns the source itself when there is no non-identity matrix, the source has no alpha,
   * colorSpace is sRGB and the config is ARGB_8888. Otherwise it draws the source into a new
   * ARGB_8888 bitmap in the source's color space, applying the matrix and filling white behind
   * transparent pixels. Callers detect a new bitmap by reference inequality. colorSpace is only
   * compared and never applied.
   */
  private fun formalizeBitmap(original: Bitmap, matrix: Matrix?, colorSpace: ColorSpace?): Bitmap {
    val source = original

    val width = source.width
    val height = source.height
    val src = Rect(0, 0, width, height)
    var opt = source.config
    require(!source.isRecycled) { "cannot use a recycled source in createBitmap" }

    Log.debug(TAG, "Bitmap config: ${source.config}")
    Log.debug(TAG, "Bitmap color space: ${source.colorSpace}")
    Log.debug(TAG, "Is mutable: ${source.isMutable}")

    val hasMatrix = matrix != null && !matrix.isIdentity
    if (!hasMatrix && !source.hasAlpha() && colorSpace == ColorSpace.get(ColorSpace.Named.SRGB) && source.config == Bitmap.Config.ARGB_8888) {
      Log.debug(TAG, "Returning original bitmap without formalization")
      return source
    } else {
      var deviceRgbBufferedImg: Bitmap? = null
      var retPaint: Paint? = null
      val deviceR = RectF(0f, 0f, width.toFloat(), height.toFloat())
      val m: Matrix?
      val transformed = RectF()
      // The output size is the bounding box of the transformed source rect. Example: a 400x300
      // source with scale 0.5 and a 90° rotation maps to left -150, top 0, width 150 and height
      // 200, so the new bitmap is 150x200.
      if (matrix != null && !matrix.isIdentity) {
        m = matrix
        val neww: Int
        val newh: Int
        // rectStaysRect is false for rotations that are not multiples of 90°. In that case the
        // corners of the box stay uncovered, so the bitmap gets alpha and the paint gets
        // anti-aliasing.
        val transformedMatrix = m.rectStaysRect()
        m.mapRect(transformed, deviceR)
        neww = transformed.width().roundToInt()
        newh = transformed.height().roundToInt()
        val transformedHasAlpha = !transformedMatrix || source.hasAlpha()
        opt = Bitmap.Config.ARGB_8888
        // The non-null assertion throws if the source reports no color space.
        deviceRgbBufferedImg = Bitmap.createBitmap(null, neww, newh, opt, transformedHasAlpha, source.colorSpace!!)
        retPaint = Paint().apply {
          isFilterBitmap = true
          if (!transformedMatrix) {
            isAntiAlias = true
          }
        }
      } else {
        // Without a transform the copy keeps the source size and only changes the config.
        deviceRgbBufferedImg = Bitmap.createBitmap(null, width, height, Bitmap.Config.ARGB_8888, source.hasAlpha(), source.colorSpace!!)
      }

      deviceRgbBufferedImg.density = source.density
      deviceRgbBufferedImg.setHasAlpha(source.hasAlpha())
      deviceRgbBufferedImg.isPremultiplied = source.isPremultiplied
      val canvas = Canvas(deviceRgbBufferedImg)
      // JPEG has no alpha channel, so painting white first makes transparent areas come out white
      // rather than black.
      if (source.hasAlpha()) {
        canvas.drawColor(Color.WHITE)
      }
      // The translate is applied after the matrix, shifting the bounding box back to the origin;
      // in the 400x300 example this moves it right by 150. With no transform, transformed stays an
      // empty rect at the origin and the shift is zero.
      canvas.translate(-transformed.left, -transformed.top)
      canvas.concat(matrix)
      canvas.drawBitmap(source, src, deviceR, retPaint)
      // Detaches the bitmap from the canvas before it is handed back.
      canvas.setBitmap(null)
      return deviceRgbBufferedImg
    }
  }

  /**
   * Arguments are [path, outputPath, outMaxLongSide, quality]. A JPEG is written to outputPath
   * only when formalizeBitmap made a new bitmap or the input is not a JPEG. The returned path is
   * outputPath in that case and the input path otherwise, and width and height are those of the
   * final bitmap.
   */
  private fun MethodCall.formalizeImage(): Map<String, Any?> {
    val array = arguments<List<*>>()!!
    var path = array[0] as String
    val outputPath = array[1] as String
    val outMaxLongSide = array[2] as Int
    val quality = array[3] as Int

    // Step 1: Check: path must refer to an existing file.
    val file = File(path)
    if (!file.exists()) {
      throw IOException("Image file does not exist at path: $path")
    }
    // Step 2: Check: path must be readable.
    if (!file.canRead()) {
      throw IOException("Image file is not readable at path: $path")
    }
    // Step 3: Check: path must be a non-empty file.
    if (file.length() <= 0L) {
      throw IOException("Image file is not valid at path: $path")
    }

    // Step 4: BoundsOnly decode
    val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // A bounds-only decode fills outWidth, outHeight and outColorSpace without allocating pixels;
    // an undecodable file makes the full decode below throw.
    BitmapFactory.decodeFile(path, opts)
    val inColorSpace = opts.outColorSpace
    val inMaxLongSide = max(opts.outWidth, opts.outHeight)

    // Step 5:
    opts.apply {
      inJustDecodeBounds = false
      inSampleSize = 1

      if (outMaxLongSide > 0) {
        // Halves the size until it fits, doubling inSampleSize each time; the halving after the
        // loop makes the decode at least as large as the target. Example: 4000x3000 with a limit
        // of 1000 ends the loop at 4, so 2 is used and the image decodes near 2000x1500. The
        // matrix then scales it by 0.5 to 1000x750.
        while (outWidth > outMaxLongSide || outHeight > outMaxLongSide) {
          outWidth /= 2
          outHeight /= 2
          inSampleSize *= 2
        }
      }
      // With no limit, or an image that already fits, the loop leaves 1 and max(1, 0) keeps it at
      // 1.
      inSampleSize = max(1, inSampleSize / 2)
      inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB)
    }

    // Step 6: Re-Decode image to match out dimension.
    val sampledBitmap = BitmapFactory.decodeFile(path, opts) ?: throw IOException("Can not decode image with path: $path")
    val matrix = buildExifMatrix(path, sampledBitmap, inMaxLongSide, outMaxLongSide) // <- Exif-based matrix

    // Passing the input color space means the no-copy path applies only to images decoded from an
    // sRGB source; the assertion throws if the bounds decode reported none.
    var outputBitmap = formalizeBitmap(sampledBitmap, matrix, inColorSpace!!)

    // Reference comparison: a different object means formalizeBitmap drew a new bitmap.
    val isTransformed = outputBitmap != sampledBitmap
    if (isTransformed || !File(path).isJpegFile()) {
      Log.debug(TAG, "perform JPEG transformation")
      if (isTransformed) {
        // Recycled only when a copy exists, because otherwise sampledBitmap is the outputBitmap
        // still read below.
        sampledBitmap.recycle()
      }

      // Step 7: Save it to a JPEG file
      val outputFile = File(outputPath)
      FileOutputStream(outputFile).use { fos ->
        val success = outputBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
        if (!success) {
          throw IOException("Failed to compress bitmap to JPEG.")
        }
        fos.flush()
      }

      // Step 8: Check: outputPath must be a valid file.
      if (!outputFile.exists() || outputFile.length() <= 0L) {
        throw IOException("JPEG file was not saved properly to: $outputPath")
      }
      path = outputPath
    } else {
      Log.debug(TAG, "skip JPEG transformation")
    }

    return mapOf("width" to outputBitmap.width, "height" to outputBitmap.height, "path" to path)
  }

  /**
   * Tests for the JPEG start marker FF D8 in the first two bytes and the end marker FF D9 in the
   * last two. After reading 2 bytes, skipping length - 4 lands on the final 2; for a 100-byte file
   * it reads bytes 98 and 99. A short footer read leaves zeros, which gives false.
   */
  private fun File.isJpegFile(): Boolean {
    val header = ByteArray(2)
    val footer = ByteArray(2)
    FileInputStream(this).use { fis ->
      if (fis.read(header) != 2) return false
      fis.skip(length() - 4)
      fis.read(footer)
    }
    return header[0] == 0xFF.toByte() && header[1] == 0xD8.toByte() &&
        footer[0] == 0xFF.toByte() && footer[1] == 0xD9.toByte()
  }

  private fun buildExifMatrix(imagePath: String, sampledBitmap: Bitmap, originalLongSide: Int, maxLongSide: Int): Matrix {
    val exif = ExifInterface(imagePath)
    val sampledLongSide = max(sampledBitmap.width, sampledBitmap.height)
    // Scales the sampled long side down to maxLongSide, and never upscales past the original.
    // Example: limit 1000 on a 2000-pixel sampled side gives 0.5, and no limit gives 1.
    val scale = if (maxLongSide <= 0 || maxLongSide > originalLongSide) 1f else maxLongSide.toFloat() / sampledLongSide
    val matrix = Matrix()
    matrix.postScale(scale, scale)
    // The orientation steps are post-applied after the scale and turn about the origin, so
    // formalizeBitmap shifts the result back into view. Any other orientation value leaves only
    // the scale, and a scale of 1 then gives an identity matrix.
    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    when (orientation) {
      ExifInterface.ORIENTATION_ROTATE_90 -> {
        matrix.postRotate(90f)
      }

      ExifInterface.ORIENTATION_ROTATE_180 -> {
        matrix.postRotate(180f)
      }

      ExifInterface.ORIENTATION_ROTATE_270 -> {
        matrix.postRotate(270f)
      }

      ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
        matrix.postScale(-1f, 1f)
      }

      ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
        matrix.postScale(1f, -1f)
      }

      // Transpose is a 90° rotation followed by a horizontal mirror, and transverse is 270°
      // followed by the same mirror.
      ExifInterface.ORIENTATION_TRANSPOSE -> {
        matrix.postRotate(90f)
        matrix.postScale(-1f, 1f)
      }

      ExifInterface.ORIENTATION_TRANSVERSE -> {
        matrix.postRotate(270f)
        matrix.postScale(-1f, 1f)
      }
    }
    return matrix
  }

  /**
   * Gets a file's mime type by decoding its bounds, falling back to its extension.
   * Defaults to "image/jpeg" if type cannot be determined.
   * @param path the file path
   * @return the mime type of the file, or "image/jpeg" if unknown.
   */
  private fun getMimeType(path: String): String {
    val file = File(path)

    // Decode the bitmap to determine it's mime type
    try {
      // Decode image bounds without loading the bitmap
      val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
      }
      BitmapFactory.decodeFile(path, options)

      // decodeFile returns null rather than throwing on undecodable files and leaves outMimeType
      // null, so the extension lookup below covers that case.
      options.outMimeType?.takeIf { it.isNotEmpty() }?.let { return it }
    } catch (e: Throwable) {
      Log.debugWithThrowable(TAG, "Error occurred while determining mime-type by decoding image", e)
    }

    // determine based on file extension
    return file.extension.let { extension ->
      MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    } ?: "image/jpeg"
  }

  /**
   * Arguments are [sourcePath, albumName?]. The file name is the local time to the millisecond
   * plus an extension derived from the MIME type. Success returns true and every failure throws.
   */
  private fun MethodCall.saveToGallery(): Boolean {
    val array = arguments<List<*>>()!!
    val sourcePath = array[0] as String
    val sourceFile = File(sourcePath)

    val albumName = array.getOrNull(1) as? String

    // Check: sourcePath must refer to a valid file.
    if (!sourceFile.exists()) {
      throw IOException("File not found at $sourcePath")
    }

    val mimeType = getMimeType(sourcePath)

    val currentTimeMillis = System.currentTimeMillis()

    // Construct new fileName by filename pattern: yyyy-MM-dd-HH-mm-ss-SSS
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss-SSS")
      .withZone(ZoneId.systemDefault())
    val timestampString = formatter.format(Instant.ofEpochMilli(currentTimeMillis))
    // An unknown MIME type falls back to the jpg extension.
    val fileName = "$timestampString.${MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "jpg"}"

    // MediaStore date columns are in seconds, not milliseconds.
    val dateSeconds = currentTimeMillis / 1000
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        // With an album the file goes under DCIM/albumName, otherwise into Pictures; the pre-Q
        // path below uses the DCIM root instead.
        if (albumName != null) {
          put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + albumName)
        } else {
          put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        // IS_PENDING 1 keeps the entry hidden from other apps until the copy is finished and the
        // flag is cleared.
        put(MediaStore.Images.Media.IS_PENDING, 1)
        put(MediaStore.Images.Media.DATE_ADDED, dateSeconds)
        put(MediaStore.Images.Media.DATE_MODIFIED, dateSeconds)
      }

      val resolver = context.contentResolver
      val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
      val insertedUri = resolver.insert(collection, values) ?: throw IOException("Failed to create MediaStore entry")
      try {
        resolver.openOutputStream(insertedUri)?.use { outputStream ->
          sourceFile.inputStream().use { inputStream ->
            inputStream.copyTo(outputStream)
          }
        } ?: throw IOException("Failed to open output stream")

        // Clearing the values first makes the update change only IS_PENDING.
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        resolver.update(insertedUri, values, null, null)
        return true
      } catch (e: Exception) {
        // Removes the half-written entry so no empty or partial image remains in the gallery, then
        // rethrows for handleCall to report.
        resolver.delete(insertedUri, null, null)
        throw e
      }
    } else {
      // For Android < 10, copy directly into the public DCIM directory.
      val baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
      val albumDir = if (albumName != null) File(baseDir, albumName) else baseDir
      if (!albumDir.exists() && !albumDir.mkdirs()) {
        throw IOException("Failed to create album directory")
      }

      val destFile = File(albumDir, fileName)
      // Names collide only within the same millisecond, and then the older copy is overwritten.
      sourceFile.copyTo(destFile, overwrite = true)
      // The scan runs asynchronously with no callback, so true is returned before the file may be
      // indexed.
      MediaScannerConnection.scanFile(context, arrayOf(destFile.absolutePath), arrayOf(mimeType), null)
      return true
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    scope.launch {
      val (r, returnValue) = withContext(ioDispatcher) {
        handleCall(call)
      }
      when (r) {
        PfFlutterPluginResult.Success -> {
          result.success(returnValue)
        }
        PfFlutterPluginResult.NonImplement -> {
          result.notImplemented()
        }
        PfFlutterPluginResult.Error -> {
          // The error string is used as the error code, with no message or details.
          result.error(returnValue.toString(), null, null)
        }
      }
    }
  }

  /**
   * Must run before any channel traffic; the stored applicationContext is what saveToGallery uses
   * for the content resolver and media scanner.
   */
  fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "plugins.pf_flutter_utils/image_utils")
    channel.setMethodCallHandler(this)
  }

  fun onDetachedFromEngine() {
    channel.setMethodCallHandler(null)
  }
}
