/*
 * Applies one named image effect for the beauty agent and reports the string result or the failure
 * through a Pigeon callback. Effects that need a model first suspend until the download callback
 * from uiActions resumes the coroutine through ResumeWithResult, and the resumed value is
 * discarded. The effect is then sent to its applier while the helper's mutex is held, which
 * faceAttributeParams also takes, so applier work from concurrent calls runs one at a time.
 */
package com.torletro.youcammakeup.utility

import android.graphics.Bitmap
import com.torletro.youcammakeup.flutter.PigeonBeautyAgent
import com.torletro.youcammakeup.utility.beautyagent.PecDeeplinkHandler.Companion.Effect
import com.torletro.youcammakeup.utility.beautyagent.PecErrorCode
import com.torletro.youcammakeup.utility.beautyagent.PecExceptionFactory
import com.torletro.youcammakeup.utility.beautyagent.PecVenusApplier
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.pf.common.utility.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun AIBeautyAgentHelper.applyEffect(
    effect: String,
    decodedBitmap: Bitmap,
    imagePath: String,
    params: Map<String, Any?>,
    result: PigeonBeautyAgent.NullableResult<String?>
) {
    try {
        // Downloads are awaited before the mutex is taken, so a pending download does not hold up
        // other callers waiting on the lock.
        when (effect) {
            // Models that support download
            Effect.REMOVE_BACKGROUND.value -> suspendCancellableCoroutine<Any?> { cont ->
                uiActions
                    .downloadModel(ModelDownloadDialog.ModelType.SOD, ResumeWithResult(cont))
            }
            Effect.BODY_TUNER.value -> suspendCancellableCoroutine<Any?> { cont ->
                uiActions
                    .downloadModel(ModelDownloadDialog.ModelType.BodyTuner, ResumeWithResult(cont))
            }
            Effect.AI_VALSAVEL.value -> suspendCancellableCoroutine<Any?> { cont ->
                uiActions
                    .downloadModel(ModelDownloadDialog.ModelType.VALSAVEL, ResumeWithResult(cont))
            }
            else -> {}
        }

        val s = mutex.withLock {
            when {
                effect == Effect.REMOVE_BACKGROUND.value ->
                    backgroundRemovalApplier.applyEffect(decodedBitmap, imagePath, params)
                effect == Effect.MOSAIC.value ->
                    mosaicApplier.applyMosaic(decodedBitmap, imagePath, params as Map<String, Any>)
                effect == Effect.TALLER.value ->
                    heightTallerApplier.applyEffect(decodedBitmap, imagePath, params)
                effect == Effect.BEARD.value ->
                    beardApplier.applyEffect(decodedBitmap, imagePath, params as Map<String, Any>)
                effect == Effect.DOUBLE_CHIN.value ->
                    doubleChinApplier.applyEffect(decodedBitmap, imagePath, params)
                effect == Effect.BODY_TUNER.value ->
                    bodyTunerApplier.applyEffect(decodedBitmap, imagePath, params as Map<String, Any>)
                effect == Effect.AI_VALSAVEL.value ->
                    venusApplier.applyValsavel(decodedBitmap, imagePath)
                // These names are rejected with UNKNOWN_EFFECT before the Venus lookup, so they
                // never reach applyVenusEffect even if fromValue would accept them.
                effect == Effect.FRECKLE.value ->
                    throw PecExceptionFactory.create("Unknown effect: $effect, params: $params", PecErrorCode.UNKNOWN_EFFECT)
                effect == Effect.SKIN_TONE.value ->
                    throw PecExceptionFactory.create("Unknown effect: $effect, params: $params", PecErrorCode.UNKNOWN_EFFECT)
                effect == Effect.AUTO_TONE.value ||
                effect == Effect.BRIGHTNESS.value ||
                effect == Effect.CONTRAST.value ||
                effect == Effect.SATURATION.value ||
                effect == Effect.EXPOSURE.value ||
                effect == Effect.TEMPERATURE.value ||
                effect == Effect.SHARPNESS.value ||
                effect == Effect.ADJUST_HSL.value ->
                    throw PecExceptionFactory.create("Unknown effect: $effect, params: $params", PecErrorCode.UNKNOWN_EFFECT)
                // Any other name that the Venus effect enum recognizes goes to the generic Venus
                // applier with the raw params; fromValue is called twice, and the second result is
                // asserted non-null because the condition has just matched.
                PecVenusApplier.Companion.Effect.fromValue(effect) != null -> {
                    val venusEffect = PecVenusApplier.Companion.Effect.fromValue(effect)!!
                    venusApplier.applyVenusEffect(decodedBitmap, imagePath, venusEffect, params)
                }
                else -> throw PecExceptionFactory.create("Unknown effect: $effect, params: $params", PecErrorCode.UNKNOWN_EFFECT)
            }
        }
        // Both outcomes are delivered on Dispatchers.Main, whatever dispatcher this function runs
        // on.
        withContext(Dispatchers.Main) {
            result.onSuccess(s)
        }
    } catch (t: Throwable) {
        // Every throwable is logged and sent to onError, whether it comes from a download wait, an
        // applier or an explicit UNKNOWN_EFFECT throw.
        Log.errorWithThrowable("AIBeautyAgentHelper", "applyEffect failed", t)
        withContext(Dispatchers.Main) {
            result.onError(t)
        }
    }
}
