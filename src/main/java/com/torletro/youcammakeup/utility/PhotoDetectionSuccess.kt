/*
 * Passes the normalized photo-detection map unchanged to the Pigeon result's onSuccess callback.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonBeautyAgent

internal fun photoDetectionSuccess(
    result: PigeonBeautyAgent.Result2<MutableMap<String, Any?>>,
    normalized: MutableMap<String, Any?>,
) {
    result.onSuccess(normalized)
}
