/*
 * Passes a photo-detection failure unchanged to the Pigeon result's onError callback.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonBeautyAgent

internal fun photoDetectionError(
    result: PigeonBeautyAgent.Result2<MutableMap<String, Any?>>,
    error: Throwable,
) {
    result.onError(error)
}
