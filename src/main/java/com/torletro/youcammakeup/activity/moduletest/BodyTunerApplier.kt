/*
 * Applies one automatic body-tuning effect to the ViewEngine image, synchronously on the calling
 * thread. apply prepares the model, copies the original buffer into a bitmap, detects face
 * landmarks and loads the bitmap and landmarks into a BodyTunerFilterGroup. A first offscreen
 * render lets the filter group fill its bounding boxes and per-part failure flags, which
 * logDetection and isBodyPartDetected then read. The part's parameter is then set on the filter
 * group, the same ImageRenderer renders again, and the result replaces the ViewEngine source
 * buffer. The order matters: the flags are read only after the first render, and the renderer is
 * released only after the second.
 */
package com.torletro.youcammakeup.activity.moduletest

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import app.body.AutoBodyNeckParam
import app.body.AutoBodyShaperParam
import app.body.AutoBodyWidthParam
import app.body.BodyTunerAutoArmParam
import app.body.BodyTunerAutoBellyParam
import app.body.BodyTunerAutoLegParam
import app.body.BodyTunerAutoWaistParam
import com.torletro.clgpuimage.ImageRenderer
import com.torletro.clgpuimage.fxlib.PFFXEffect
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youperfect.kernelctrl.gpuimage.BodyTunerFilterGroup
import com.pf.common.utility.Log
import com.pf.common.AppContext
import model.loader.BodyTunerModelLoader
import gl.export.PhotoExportRenderer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.egl.EGL10

/**
 * The test effect is fixed per instance, so each apply call works on the single bodyPart it names,
 * using its intensity, canAdjustHead and protectBackground values.
 */
class BodyTunerApplier(private val effect: EffectApplier.TestEffect) {

    companion object {
        /**
         * Each name here has a branch in the when of apply and in isBodyPartDetected; any other
         * value, including null or empty, is rejected before the image buffer is read.
         */
        private val SUPPORTED_BODY_PARTS = setOf(
            "legs", "arms", "waist", "shoulder", "breast", "hip",
            "neck", "bodyWidth", "belly", "protect"
        )
    }

    private val TAG = "BodyTunerApplier"

    @SuppressLint("CheckResult")
    fun apply() {
        Log.debug(TAG, "BodyTunerApplier.apply() called for bodyPart: ${effect.bodyPart}")

        Log.debug(TAG, "Downloading model...")
        // Blocks until the loader's Single completes; an error from it leaves apply directly,
        // because this call sits outside the try block.
        BodyTunerModelLoader.prepareModelSingle().blockingGet()
        Log.debug(TAG, "Model download completed.")

        val targetBodyPart = effect.bodyPart
        if (targetBodyPart.isNullOrEmpty() || targetBodyPart !in SUPPORTED_BODY_PARTS) {
            throw UnsupportedOperationException("Unsupported or missing bodyPart: $targetBodyPart")
        }

        // A null buffer ends apply with only a log line, while the later failures throw.
        val sourceBuffer = ViewEngine.getInstance().getOriginalBuffer(-7)
        if (sourceBuffer == null) {
            Log.error(TAG, "sourceBuffer is null")
            return
        }
        Log.debug(TAG, "Got sourceBuffer: ${sourceBuffer.getWidth()}x${sourceBuffer.getHeight()}")

        // The bitmap matches the buffer's size (a 1080x1920 buffer gives a 1080x1920 ARGB_8888
        // bitmap) and is shared by landmark detection, the filter group and the exporter.
        val sourceBitmap = Bitmap.createBitmap(sourceBuffer.getWidth().toInt(), sourceBuffer.getHeight().toInt(), Bitmap.Config.ARGB_8888)
        sourceBuffer.copyToBitmap(sourceBitmap)
        Log.debug(TAG, "Created sourceBitmap: ${sourceBitmap.width}x${sourceBitmap.height}")

        // The latch and flag are set only at the end of the success path; the catch block also
        // counts down but rethrows, so the checks after the try run only once the result is
        // stored.
        val latch = CountDownLatch(1)
        val isApplied = AtomicBoolean(false)
        val context: Context = AppContext.applicationContext()

        val filterGroup = BodyTunerFilterGroup(context)
        Log.debug(TAG, "Created BodyTunerFilterGroup")

        var detectionExporter: PhotoExportRenderer? = null
        var detectionGlRenderer: ImageRenderer? = null
        try {
            // 第一阶段：先用原图进行检测
            Log.debug(TAG, "Detecting face landmarks...")
            // The wrapper is released right after extraction; only the extracted point list is
            // kept.
            val boxImageHolder = ImageBufferWrapper(sourceBitmap)
            val face = VenusHelper.getInstance().detectFaces(boxImageHolder, UIImageOrientation.ImageRotate0)
            val detectedLms = VenusHelper.getInstance().extractExtraPoints(boxImageHolder, face)
            boxImageHolder.release()
            Log.debug(TAG, "Detected ${detectedLms.size} faces.")

            // Landmarks and the source image are both given to the filter group before the first
            // render.
            val landmarks = PFFXEffect.FaceLandmarks().apply { faces = detectedLms }
            Log.debug(TAG, "Updating filter group source and metadata...")
            filterGroup.setSourceImage(sourceBitmap)
            filterGroup.metadata = landmarks
            Log.debug(TAG, "Filter group source and metadata updated.")

            // 强制触发一次渲染以完成检测
            Log.debug(TAG, "Starting initial GL rendering for detection...")
            // Exporter and renderer live in the outer vars so the finally block can release
            // whichever was created, even if a later step throws.
            detectionExporter = PhotoExportRenderer(filterGroup)
            detectionExporter.setBitmap(sourceBitmap, false)
            detectionGlRenderer = ImageRenderer(sourceBitmap.width, sourceBitmap.height, EGL10.EGL_NO_CONTEXT)
            detectionGlRenderer.setRenderer(detectionExporter)
            detectionGlRenderer.renderToBitmap() // This will trigger detection
            Log.debug(TAG, "Initial GL rendering finished.")

            // 检查检测结果并记录日志
            logDetection(filterGroup, targetBodyPart)

            // bboxes is read only after the detection render; an empty list throws, and the catch
            // logs and rethrows it.
            val boxes = filterGroup.bboxes
            Log.debug(TAG, "Number of bounding boxes: ${boxes.size}")
            if (boxes.isEmpty()) {
                throw IllegalStateException("No bounding boxes detected. Test is not valid.")
            }

            val selectedIndex = 0
            Log.debug(TAG, "Default selected bounding box index is $selectedIndex.")

            // 验证目标部位是否被检测到
            if (!isBodyPartDetected(filterGroup, targetBodyPart)) {
                // Reached when the part's failure flag is set after detection; protect always
                // passes this check.
                throw IllegalStateException("Body part '$targetBodyPart' not detected. Test is not valid.")
            }

            // 第二阶段：应用效果并进行最终渲染
            val valClamped = effect.intensity?.toFloatOrNull() ?: 0f
            // A missing or unparsable intensity becomes 0; each branch divides the value by 100,
            // so "50" becomes 0.5.
            Log.debug(TAG, "Applying effect '$targetBodyPart' with intensity $valClamped")

            // 直接应用效果
            when (targetBodyPart) {
                "legs" -> filterGroup.updateLeg(BodyTunerAutoLegParam(valClamped.toNormalizedIntensity()))
                "arms" -> filterGroup.updateArm(BodyTunerAutoArmParam(valClamped.toNormalizedIntensity()))
                "waist" -> filterGroup.updateWaist(BodyTunerAutoWaistParam(valClamped.toNormalizedIntensity()))
                "shoulder" -> filterGroup.updateShaper(AutoBodyShaperParam(valClamped.toNormalizedIntensity()))
                "breast" -> filterGroup.updateBreast(AutoBodyShaperParam(valClamped.toNormalizedIntensity()))
                "hip" -> filterGroup.updateHip(AutoBodyShaperParam(valClamped.toNormalizedIntensity()))
                "neck" -> filterGroup.updateNeck(AutoBodyNeckParam(valClamped.toNormalizedIntensity()))
                "bodyWidth" -> {
                    // errorhack is true only when canAdjustHead is exactly false; null or true
                    // both give false, and it is passed as the second argument of
                    // AutoBodyWidthParam.
                    val errorhack = if (effect.canAdjustHead == false) true else false
                    filterGroup.updateBodyWidth(AutoBodyWidthParam(valClamped.toNormalizedIntensity(), errorhack))
                }
                "belly" -> filterGroup.updateBelly(BodyTunerAutoBellyParam(valClamped.toNormalizedIntensity()))
                "protect" -> {
                    Log.debug(TAG, "Body part 'protect' is a placeholder for stroke simulation and is not yet implemented.")
                }
            }
            Log.debug(TAG, "Set auto param for '$targetBodyPart'")

            // This only logs: protectBackground changes nothing here for parts other than protect.
            if (effect.protectBackground == true && targetBodyPart != "protect") {
                Log.debug(TAG, "protectBackground is true but bodyPart is '$targetBodyPart'. Stroke simulation is only applied for 'protect' bodyPart.")
            }

            // 执行最终渲染
            Log.debug(TAG, "Starting final GL rendering for effect...")
            // Reuses the detection renderer, so this second pass renders the shared filter group
            // with the parameter just set.
            val finalBitmap = detectionGlRenderer.renderToBitmap()
            Log.debug(TAG, "GL rendering finished. Result bitmap: ${finalBitmap?.width}x${finalBitmap?.height}")

            // The rendered bitmap is wrapped and stored under the same buffer id it was read from,
            // and the local wrapper is then released.
            val resultBuffer = ImageBufferWrapper()
            resultBuffer.initFromBitmap(finalBitmap)
            Log.debug(TAG, "Created resultBuffer: ${resultBuffer.getWidth()}x${resultBuffer.getHeight()}")

            ViewEngine.getInstance().setSourceBuffer(-7L, resultBuffer)
            Log.debug(TAG, "Set source buffer in ViewEngine.")
            resultBuffer.release()

            isApplied.set(true)
            latch.countDown()

        } catch (e: Exception) {
            // Any failure is logged and rethrown; counting the latch down here does not keep the
            // exception from leaving apply.
            Log.errorWithThrowable(TAG, "Error applying Body Tuner effect", e)
            latch.countDown() // Ensure latch is released on error
            throw e
        } finally {
            // Renderer resources are freed on both success and failure.
            detectionExporter?.releaseOnGlThread()
            // Runs on success and on failure, releasing the exporter first and then the renderer.
            detectionGlRenderer?.release()
        }

        // After a normal exit from the try block the latch is already at zero and isApplied is
        // true, so these checks pass at once.
        if (!latch.await(30, TimeUnit.SECONDS)) {
            throw IllegalStateException("BodyTunerApplier timed out.")
        }

        if (!isApplied.get()) {
            throw RuntimeException("BodyTunerApplier failed to apply effect for bodyPart: $targetBodyPart")
        }
        Log.debug(TAG, "apply() finished successfully.")
    }

    /**
     * Maps each supported part to the negation of its failure flag; hip uses isHipNotDetected,
     * protect is always true, and unknown names give false. The result only means something after
     * the detection render.
     */
    private fun isBodyPartDetected(filterGroup: BodyTunerFilterGroup, bodyPart: String): Boolean {
        val detected = when (bodyPart) {
            "breast" -> !filterGroup.isBreastFailed()
            "shoulder" -> !filterGroup.isShoulderFailed()
            "protect" -> true // Assume "protect" is always applicable
            "hip" -> !filterGroup.isHipNotDetected()
            "arms" -> !filterGroup.isArmFailed()
            "legs" -> !filterGroup.isLegFailed()
            "neck" -> !filterGroup.isNeckFailed()
            "belly" -> !filterGroup.isBellyFailed()
            "waist" -> !filterGroup.isWaistFailed()
            "bodyWidth" -> !filterGroup.isBodyFailed()
            else -> false
        }
        return detected
    }

    /**
     * Logs the same flags that isBodyPartDetected checks; protect and unknown names log nothing.
     */
    private fun logDetection(filterGroup: BodyTunerFilterGroup, bodyPart: String) {
        when (bodyPart) {
            "breast" -> Log.debug(TAG, "Breast detected: ${!filterGroup.isBreastFailed()}")
            "shoulder" -> Log.debug(TAG, "Shoulder detected: ${!filterGroup.isShoulderFailed()}")
            "hip" -> Log.debug(TAG, "Hip detected: ${!filterGroup.isHipNotDetected()}")
            "arms" -> Log.debug(TAG, "Arms detected: ${!filterGroup.isArmFailed()}")
            "legs" -> Log.debug(TAG, "Legs detected: ${!filterGroup.isLegFailed()}")
            "neck" -> Log.debug(TAG, "Neck detected: ${!filterGroup.isNeckFailed()}")
            "belly" -> Log.debug(TAG, "Belly detected: ${!filterGroup.isBellyFailed()}")
            "waist" -> Log.debug(TAG, "Waist detected: ${!filterGroup.isWaistFailed()}")
            "bodyWidth" -> Log.debug(TAG, "Body width detected: ${!filterGroup.isBodyFailed()}")
        }
    }

    /**
     * Divides by 100 without bounds: 50 gives 0.5, 100 gives 1.0, and 150 gives 1.5.
     */
    private fun Float.toNormalizedIntensity(): Float {
        return this / 100f
    }
}
