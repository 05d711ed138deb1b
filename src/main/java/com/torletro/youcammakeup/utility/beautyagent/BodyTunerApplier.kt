/*
 * Applies automatic body reshaping to a bitmap and returns the absolute path of a JPEG of the
 * result. applyEffect reads eight region percentages from the "parameter" map, and if all of them
 * are zero it only saves the input. Otherwise it blocks until the body tuner model is prepared. It
 * then detects faces and extra landmark points on a mutable copy and attaches them as metadata to
 * a BodyTunerFilterGroup. It renders offscreen through PhotoExportRenderer and ImageRenderer. A
 * first render runs before the per-region updates, and a second render produces the output. GL
 * objects and the copy are released in a finally block.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.annotation.SuppressLint
import android.graphics.Bitmap
import app.body.AutoBodyNeckParam
import app.body.AutoBodyShaperParam
import app.body.AutoBodyWidthParam
import app.body.BodyTunerAutoArmParam
import app.body.BodyTunerAutoLegParam
import app.body.BodyTunerAutoWaistParam
import app.context.PfCommon as AppContextProvider
import com.torletro.clgpuimage.ImageRenderer
import com.torletro.clgpuimage.fxlib.PFFXEffect
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youperfect.kernelctrl.gpuimage.BodyTunerFilterGroup
import com.pf.common.utility.Log
import gl.export.PhotoExportRenderer
import model.loader.BodyTunerModelLoader
import java.io.File
import java.util.UUID
import javax.microedition.khronos.egl.EGL10

class BodyTunerApplier {

    @SuppressLint("CheckResult")
    fun applyEffect(
        bitmapImage: Bitmap,
        imagePath: String,
        params: Map<String, Any>
    ): String {
        // A missing or non-map "parameter" gives an empty map, so every region reads 0 and the
        // image is saved unchanged.
        val parameterMap = (params["parameter"] as? Map<*, *>) ?: emptyMap<Any?, Any?>()

        // Only Number values count; a string such as "20" fails the cast and becomes 0f.
        val slimPercent =
            (parameterMap["slim"] as? Number)?.toFloat()
                ?: 0f
        val waistPercent =
            (parameterMap["waist"] as? Number)?.toFloat()
                ?: 0f
        val armsPercent =
            (parameterMap["arms"] as? Number)?.toFloat()
                ?: 0f
        val shoulderPercent =
            (parameterMap["shoulder"] as? Number)?.toFloat()
                ?: 0f
        val neckPercent =
            (parameterMap["neck"] as? Number)?.toFloat()
                ?: 0f
        val chestPercent =
            (parameterMap["chest"] as? Number)?.toFloat()
                ?: 0f
        val hipPercent =
            (parameterMap["hip"] as? Number)?.toFloat()
                ?: 0f
        val legsPercent =
            (parameterMap["legs"] as? Number)?.toFloat()
                ?: 0f

        // Any nonzero value, negative ones included, triggers the full pipeline.
        val hasBodyCorrection = listOf(
            slimPercent,
            waistPercent,
            armsPercent,
            shoulderPercent,
            neckPercent,
            chestPercent,
            hipPercent,
            legsPercent
        ).any { it != 0f }

        if (!hasBodyCorrection) {
            return saveBitmap(bitmapImage, preferPng = false)
        }

        // Make sure the body tuner model is available before rendering.
        Log.debug("PecBodyTunerApplier", "Downloading BodyTuner model...")
        // blockingGet blocks the calling thread and rethrows a failure, so no rendering is
        // attempted without the model.
        BodyTunerModelLoader.prepareModelSingle().blockingGet()

        // The filter chain works on a copy, so the caller's bitmap is never recycled here.
        val rotatedBitmap = bitmapImage.copy(Bitmap.Config.ARGB_8888, true)
        val group = BodyTunerFilterGroup(AppContextProvider.getApplicationContext())
        val inputBuffer = ImageBufferWrapper(rotatedBitmap)
        // The wrapper is released even if detection or landmark extraction throws.
        val landmarks = try {
            val faceArray = VenusHelper.getInstance().detectFaces(inputBuffer, UIImageOrientation.ImageRotate0)
            VenusHelper.getInstance().extractExtraPoints(inputBuffer, faceArray)
        } finally {
            inputBuffer.release()
        }

        val faceModel = PFFXEffect.FaceLandmarks()
        faceModel.faces = landmarks

        group.setSourceImage(rotatedBitmap!!)
        group.metadata = faceModel
        val renderer = PhotoExportRenderer(group)
        renderer.setBitmap(rotatedBitmap, false)
        // The offscreen renderer matches the bitmap size and shares no existing EGL context.
        val imageRenderer = ImageRenderer(rotatedBitmap.width, rotatedBitmap.height, EGL10.EGL_NO_CONTEXT)
        imageRenderer.setFilter(renderer)
        try {
            // The output of this first render is discarded; the region updates follow it, and only
            // the second render below is saved.
            imageRenderer.render()

            // Each region is updated only when its value is nonzero, converted by toFraction, so
            // legs 30 becomes 0.3. Shoulder, chest and hip all use AutoBodyShaperParam.
            if (legsPercent != 0f) {
                group.updateLeg(BodyTunerAutoLegParam(toFraction(legsPercent)))
            }
            if (armsPercent != 0f) {
                group.updateArm(BodyTunerAutoArmParam(toFraction(armsPercent)))
            }
            if (waistPercent != 0f) {
                group.updateWaist(BodyTunerAutoWaistParam(toFraction(waistPercent)))
            }
            if (shoulderPercent != 0f) {
                group.updateShaper(AutoBodyShaperParam(toFraction(shoulderPercent)))
            }
            if (chestPercent != 0f) {
                group.updateBreast(AutoBodyShaperParam(toFraction(chestPercent)))
            }
            if (hipPercent != 0f) {
                group.updateHip(AutoBodyShaperParam(toFraction(hipPercent)))
            }
            if (neckPercent != 0f) {
                group.updateNeck(AutoBodyNeckParam(toFraction(neckPercent)))
            }
            if (slimPercent != 0f) {
                // canAdjustHead defaults to true and is passed inverted, so false sends true to
                // AutoBodyWidthParam.
                val canAdjustHead = (params["canAdjustHead"] as? Boolean) ?: true
                group.updateBodyWidth(AutoBodyWidthParam(toFraction(slimPercent), !canAdjustHead))
            }

            // A null render throws, and the finally below still releases the GL objects.
            val rendered = imageRenderer.render()
                ?: throw IllegalStateException("BodyTuner rendering returned null")
            return try {
                saveBitmap(rendered, preferPng = false)
            } finally {
                runCatching { rendered.recycle() }
            }
        } finally {
            // Each release is wrapped separately, so one failure does not skip the rest.
            runCatching { renderer.releaseOnGlThread() }
            runCatching { imageRenderer.release() }
            runCatching { rotatedBitmap.recycle() }
        }
    }

    /**
     * No clamping is applied: 150 gives 1.5 and -20 gives -0.2.
     */
    fun toFraction(percent: Float): Float {
        return percent / 100f
    }

    /**
     * Writes to filesDir/beautyAgent under a random UUID name, as JPEG quality 95 or PNG, and
     * throws if compression fails or the file is empty.
     */
    fun saveBitmap(bitmap: Bitmap, preferPng: Boolean): String {
        val directory = File(AppContextProvider.getApplicationContext().filesDir, "beautyAgent")
        if (!directory.exists()) {
            directory.mkdirs()
        }

        val extension = if (preferPng) "png" else "jpg"
        val outputFile = File(directory, "${UUID.randomUUID()}.$extension")
        // use closes the stream even if compress throws; the compress result is returned from the
        // block as ok.
        val ok = outputFile.outputStream().use { out ->
            val success = if (preferPng) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            }
            out.flush()
            success
        }

        if (!ok) {
            throw IllegalStateException("Failed to compress bitmap")
        }
        if (!outputFile.exists() || outputFile.length() <= 0L) {
            throw IllegalStateException("Saved image file is missing/empty: ${outputFile.absolutePath}")
        }
        Log.debug("PecBodyTunerApplier", "Saved applyEffect output: path=${outputFile.absolutePath}, bytes=${outputFile.length()}")
        return outputFile.absolutePath
    }

    companion object {
    }
}
