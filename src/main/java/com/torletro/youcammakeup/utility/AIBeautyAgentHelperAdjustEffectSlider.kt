/*
 * Applies one slider-driven effect change to an image file and reports the outcome to a Pigeon
 * result. The body decodes the image, optionally at reduced resolution, resolves the effect, and
 * hands it to venusApplier to write an output file. It then decodes that file as a preview,
 * renders it on the main thread and answers with the output path. Cancellation is answered with an
 * empty string and any other failure with onError. The token is always passed to handleToken at
 * the end. The two forwarding extensions pass a block to the applier's replaceBlock or runOrQueue
 * unchanged.
 */
package com.torletro.youcammakeup.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.torletro.youcammakeup.flutter.PigeonBeautyAgent
import com.torletro.youcammakeup.utility.beautyagent.PecErrorCode
import com.torletro.youcammakeup.utility.beautyagent.PecExceptionFactory
import com.torletro.youcammakeup.utility.beautyagent.PecIntensityApplier
import com.torletro.youcammakeup.utility.beautyagent.PecVenusApplier
import com.torletro.youcammakeup.utility.beautyagent.PhotoEditCopilotHandler
import com.pf.common.utility.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal fun PecIntensityApplier.forwardRunLatest(block: suspend CoroutineScope.() -> Unit) =
    replaceBlock(block)

internal fun PecIntensityApplier.forwardRunLatestCoalesced(block: suspend CoroutineScope.() -> Unit) =
    runOrQueue(block)

// Decodes with a sample size of 1, 2 or 4 chosen from the larger image side.
private fun loadBitmapDownsized(path: String): Bitmap? {
    val bounds = BitmapFactory.Options()
    // Only the dimensions are read here, so no pixel memory is allocated before the sample size is
    // chosen.
    bounds.inJustDecodeBounds = true
    BitmapFactory.decodeFile(path, bounds)
    val max = Math.max(bounds.outWidth, bounds.outHeight)
    // For example, 1200x800 has max 1200 and gets 2, and 3000x2000 gets 4. A failed bounds decode
    // leaves non-positive sizes, which fall back to 1.
    val sampleSize = if (max <= 0 || max <= 900) 1 else if (max <= 1600) 2 else 4
    val options = BitmapFactory.Options()
    options.inSampleSize = sampleSize
    options.inPreferredConfig = Bitmap.Config.ARGB_8888
    return BitmapFactory.decodeFile(path, options)
}

internal suspend fun AIBeautyAgentHelper.adjustEffectSliderBody(
    applier: PecIntensityApplier,
    trimmedPath: String,
    isDownSize: Boolean,
    resolvedEffect: PecVenusApplier.Companion.Effect?,
    effect: String,
    params: Map<String, Any?>,
    sliderRenderToken: Long,
    result: PigeonBeautyAgent.NullableResult<String?>,
) {
    try {
        // A path that no longer matches the applier returns without answering the result, though
        // finally still hands over the token.
        if (applier.imagePath != trimmedPath) return
        val base = (if (isDownSize) loadBitmapDownsized(trimmedPath)
        else BitmapFactory.decodeFile(trimmedPath))
            ?: throw IllegalArgumentException("Load image failed: cannot decode bitmap")
        val resolvedEffectNotNull = resolvedEffect
            ?: throw PecExceptionFactory.create(
                "Unknown effect: $effect, params: $params",
                PecErrorCode.UNKNOWN_EFFECT,
            )
        // A differing resolved name is only logged, and the effect is still applied.
        if (resolvedEffectNotNull.name != effect.trim()) {
            Log.info(
                "AIBeautyAgentHelper",
                "adjustEffectSlider: resolvedEffect=${resolvedEffectNotNull.name} from inputEffect=$effect",
            )
        }
        val outputPath =
            venusApplier.applyEffectToFile(base, trimmedPath, resolvedEffectNotNull, params)
        // If the written output cannot be decoded, the unmodified input bitmap is previewed
        // instead.
        val previewBitmap = BitmapFactory.decodeFile(outputPath) ?: base
        withContext(Dispatchers.Main) {
            // The path is checked again on the main thread because it may have changed while the
            // effect was being applied.
            if (applier.imagePath == trimmedPath) {
                PhotoEditCopilotHandler.getInstance()?.renderToTexture(previewBitmap)
            }
            Log.info(
                "AIBeautyAgentHelper",
                "adjustEffectSlider success: effect=$effect intensity=${params["intensity"]} isDownSize=$isDownSize outputPath=$outputPath",
            )
            result.onSuccess(outputPath)
        }
    } catch (e: Throwable) {
        if (e is CancellationException) {
            Log.debug("AIBeautyAgentHelper", "adjustEffectSlider cancelled (stale update)")
            // NonCancellable is needed because the coroutine is already cancelled, so a plain
            // withContext would throw before replying.
            withContext(NonCancellable + Dispatchers.Main) { result.onSuccess("") }
        } else {
            Log.errorWithThrowable("AIBeautyAgentHelper", "adjustEffectSlider failed", e)
            withContext(Dispatchers.Main) { result.onError(e) }
        }
    } finally {
        // This runs on every exit, including the early return and both error branches.
        handleToken(sliderRenderToken)
    }
}
