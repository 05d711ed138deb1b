/*
 * Reads the image parameters under the same mutex that applyEffect uses, and forwards either the
 * parameter map or the error unchanged to the Pigeon result.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonBeautyAgent
import kotlinx.coroutines.sync.withLock

internal suspend fun AIBeautyAgentHelper.faceAttributeParams(imagePath: String): Map<String, Any?> =
    mutex.withLock {
        imageParams(imagePath)
    }

internal fun deliverFaceAttributes(
    result: PigeonBeautyAgent.Result2<Map<String, Any?>>,
    params: Map<String, Any?>
) {
    result.onSuccess(params)
}

internal fun deliverFaceAttributesError(
    result: PigeonBeautyAgent.Result2<Map<String, Any?>>,
    throwable: Throwable
) {
    result.onError(throwable)
}
