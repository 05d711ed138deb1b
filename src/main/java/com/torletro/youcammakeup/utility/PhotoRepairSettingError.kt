/*
 * Passes a photo-repair setting failure unchanged to the Pigeon result's onError callback.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonBeautyAgent

internal fun photoRepairSettingError(
    result: PigeonBeautyAgent.Result2<MutableMap<String, Any?>>,
    error: Throwable,
) {
    result.onError(error)
}
