/*
 * applyVenusEffect reads the intensity once and picks one of three paths: a tone matrix drawn onto
 * a new bitmap, a plain copy, or the Venus engine rendering the first detected face. applyValsavel
 * loads its models and then takes the engine path. Every path ends in saveBitmap, which writes a
 * new UUID-named JPEG or throws, so callers get either a usable path or an exception. The engine
 * work holds VenusHelper's venusLock and releases both native image buffers in a finally block.
 * The nested Effect enum borrows each constant's wire value from PecDeeplinkHandler's enum of the
 * same name.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import app.context.PfCommon as AppContextProvider
import com.pf.common.utility.Log
import com.torletro.youcammakeup.jniproxy.UIFaceMetadataVector
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import valsavel.ValsavelModelManager
import java.io.File
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Runs the Beauty Agent's makeup, skin and tone effects: tone adjustments (brightness, contrast,
 * saturation, exposure, temperature) through a color matrix, the others through the Venus photo
 * engine. Each result is saved under filesDir/beautyAgent and its absolute path returned.
 */
class PecVenusApplier {

    /** The applied effect, written to a new file; the slider path (adjustEffectSlider) uses it. */
    fun applyEffectToFile(
        bitmapImage: Bitmap,
        imagePath: String,
        effect: Effect,
        params: Map<String, Any?>,
    ): String = applyVenusEffect(bitmapImage, imagePath, effect, params)

    /** The AI face-lift: the Valsavel models are loaded into the engine, then the engine renders. */
    fun applyValsavel(bitmapImage: Bitmap, imagePath: String): String {
        // Checked before the engine is touched, so a missing model fails fast without loading
        // anything or detecting faces.
        if (!ValsavelModelManager.isModelReady()) {
            throw IllegalStateException("AI_VALSAVEL model is not ready")
        }
        // The models are loaded from the model directory on every call, before the shared engine
        // render that follows.
        VenusHelper.getVenusProxy().loadValsaVelInternalModels(ValsavelModelManager.getModelDir())
        Log.info(TAG, "applyValsavel: $imagePath")
        return saveBitmap(renderWithEngine(bitmapImage, "AI_VALSAVEL"))
    }

    fun applyVenusEffect(
        bitmapImage: Bitmap,
        imagePath: String,
        effect: Effect,
        params: Map<String, Any?>,
    ): String {
        // readIntensity rounds numbers and numeric strings, so 42.6 or " 42.6 " both give 43 and
        // 2.5 gives 3; a missing or non-numeric value gives null.
        val intensity = readIntensity(params)
        Log.info(TAG, "applyVenusEffect: effect=$effect intensity=$intensity path=$imagePath")
        // The tone check comes first, so a tone effect with intensity 0 or below still goes
        // through its matrix; a null intensity there counts as 0.
        val matrix = toneMatrix(effect, intensity)
        if (matrix != null) {
            return saveBitmap(applyColorMatrix(bitmapImage, matrix))
        }
        // Intensity 0 leaves the image unchanged.
        if (intensity != null && intensity <= 0) {
            // For engine effects an intensity of 0 or below skips rendering, so no face is needed;
            // the copy is immutable ARGB_8888 and is only compressed.
            return saveBitmap(bitmapImage.copy(Bitmap.Config.ARGB_8888, false))
        }
        // Every effect without a tone matrix lands here, including SHARPNESS and ADJUST_HSL as
        // well as the makeup effects.
        return saveBitmap(renderWithEngine(bitmapImage, effect.name))
    }

    /**
     * The tone adjustments take intensity -100..100, 0 being the unchanged image; null for the
     * effects that the engine renders.
     */
    fun toneMatrix(effect: Effect, intensity: Int?): ColorMatrix? {
        // Out-of-range values are clamped before scaling, so 250 acts as 100 (amount 1.0) and -30
        // gives amount -0.3.
        val amount = (intensity ?: 0).coerceIn(-100, 100) / 100f
        return when (effect) {
            // Adds half a full channel per unit of amount: intensity 50 adds 63.75 to red, green
            // and blue, and 100 adds 127.5.
            Effect.BRIGHTNESS -> translate(amount * 255f * 0.5f, amount * 255f * 0.5f, amount * 255f * 0.5f)
            // Multiplies each channel by 1 + amount: 50 gives 1.5 times, and -100 gives 0, an
            // all-black image with alpha kept.
            Effect.EXPOSURE -> scale(1f + amount, 1f + amount, 1f + amount)
            Effect.CONTRAST -> {
                val c = 1f + amount
                // The offset keeps mid-grey fixed: at intensity 50, c = 1.5 and t = -64, so 128
                // stays 128 while 200 becomes 236; at -100, c = 0 and t = 128 flatten every pixel
                // to grey 128.
                val t = 128f * (1f - c)
                ColorMatrix(floatArrayOf(c, 0f, 0f, 0f, t, 0f, c, 0f, 0f, t, 0f, 0f, c, 0f, t, 0f, 0f, 0f, 1f, 0f))
            }
            // At -100 the saturation is 0, a grayscale image; at 100 it is 2, twice the color.
            Effect.SATURATION -> ColorMatrix().apply { setSaturation(1f + amount) }
            // Warmer raises red and lowers blue; cooler the reverse.
            Effect.TEMPERATURE -> scale(1f + amount * 0.2f, 1f, 1f - amount * 0.2f)
            else -> null
        }
    }

    private fun translate(r: Float, g: Float, b: Float) =
        ColorMatrix(floatArrayOf(1f, 0f, 0f, 0f, r, 0f, 1f, 0f, 0f, g, 0f, 0f, 1f, 0f, b, 0f, 0f, 0f, 1f, 0f))

    /**
     * Alpha is scaled by 1, so transparency is left as it was.
     */
    private fun scale(r: Float, g: Float, b: Float) = ColorMatrix().apply { setScale(r, g, b, 1f) }

    private fun applyColorMatrix(source: Bitmap, matrix: ColorMatrix): Bitmap {
        // The output is a new ARGB_8888 bitmap of the source's size; the paint's color filter
        // applies the matrix while the source is drawn at the origin.
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { colorFilter = ColorMatrixColorFilter(matrix) }
        Canvas(output).drawBitmap(source, 0f, 0f, paint)
        return output
    }

    /** The engine renders the detected face's makeup into a copy of the image. */
    private fun renderWithEngine(bitmapImage: Bitmap, effectName: String): Bitmap {
        // Wraps the caller's bitmap as the engine's input; output is sized like it by allocateLike
        // before the engine writes into it.
        val source = ImageBufferWrapper(bitmapImage)
        val output = ImageBufferWrapper()
        try {
            output.allocateLike(source)
            // A failure while preparing detection is swallowed, and detection is still tried.
            runCatching { VenusHelper.getInstance().prepareFaceDetection() }
            val faces = VenusHelper.getInstance().detectFaces(source, UIImageOrientation.ImageRotate0)
            // A picture with no face throws here; the finally block still releases both buffers.
            if (faces.isNullOrEmpty()) throw IllegalArgumentException("No face detected")
            val face = faces[0]
            // The lock covers both engine calls, so no other holder of venusLock can run between
            // preparing the face data and rendering it; because of &&, getMakeupImage runs only if
            // prepareFaceData succeeded.
            val ok = synchronized(VenusHelper.getInstance().venusLock) {
                VenusHelper.getVenusProxy().prepareFaceData(source.imageBuffer, face.faceRect, face.alignmentData,
                    face.leftEyebrowPoints, face.rightEyebrowPoints, face.attributes.leftEyeState, face.attributes.rightEyeState) &&
                VenusHelper.getVenusProxy().getMakeupImage(
                    source.imageBuffer, output.imageBuffer, UIVenusPipelineSettings(), UIFaceMetadataVector())
            }
            // effectName only labels this message; the engine calls above do not receive it.
            if (!ok) throw IllegalStateException("$effectName: the engine failed to render")
            // A mutable copy of the input at full size gives the output buffer a bitmap to copy
            // its pixels into, and the input stays unchanged.
            val result = bitmapImage.copy(Bitmap.Config.ARGB_8888, true)
            output.copyToBitmap(result)
            return result
        } finally {
            source.release()
            output.release()
        }
    }

    /** Numbers or numeric strings; null when absent or not a number. */
    fun readIntensity(params: Map<String, Any?>): Int? = when (val raw = params["intensity"]) {
        is Number -> raw.toDouble().roundToInt()
        is String -> raw.trim().toDoubleOrNull()?.roundToInt()
        else -> null
    }

    private fun saveBitmap(bitmap: Bitmap): String {
        val directory = File(AppContextProvider.getApplicationContext().filesDir, "beautyAgent")
        // The result of mkdirs is not checked; if the folder still cannot be made, opening the
        // output stream below throws.
        if (!directory.exists()) directory.mkdirs()
        val outputFile = File(directory, "${UUID.randomUUID()}.jpg")
        // The stream is closed by use whether or not compress succeeds; quality 95 JPEG drops any
        // alpha.
        val ok = outputFile.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) }
        // Both a false result from compress and an empty file count as failure, so a path is
        // returned only for a file with content.
        if (!ok || outputFile.length() <= 0L) {
            throw IllegalStateException("Failed to save image: ${outputFile.absolutePath}")
        }
        return outputFile.absolutePath
    }

    companion object {
        private const val TAG = "PecVenusApplier"

        /** The effects this applier runs; value is the same wire name as PecDeeplinkHandler's. */
        enum class Effect {
            FOUNDATION,
            BLUSH,
            EYEBROW,
            CONTOUR,
            HIGHLIGHT,
            EYE_SHADOW,
            EYE_LINER,
            EYE_COLOR,
            EYE_LASH,
            LIP_COLOR,
            HAIR_COLOR,
            FRECKLE,
            SKIN_TONE,
            AUTO_TONE,
            BRIGHTNESS,
            CONTRAST,
            SATURATION,
            EXPOSURE,
            TEMPERATURE,
            SHARPNESS,
            ADJUST_HSL;

            /**
             * Computed when the enum is first initialised: each constant must have a same-named
             * constant in PecDeeplinkHandler's Effect, or valueOf throws and this enum cannot
             * load.
             */
            val value: String = PecDeeplinkHandler.Companion.Effect.valueOf(name).value

            companion object {
                @JvmStatic
                fun fromValue(value: String?): Effect? {
                    // Surrounding space is trimmed, but the match is case-sensitive: " blush "
                    // gives BLUSH, "Blush" gives null, and so does null.
                    val trimmed = value?.trim() ?: return null
                    return entries.firstOrNull { it.value == trimmed }
                }
            }
        }
    }
}
