/*
 * Passes the photo-repair setting map unchanged to the Pigeon result's onSuccess callback.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonBeautyAgent

internal fun photoRepairSettingSuccess(
    result: PigeonBeautyAgent.Result2<MutableMap<String, Any?>>,
    map: MutableMap<String, Any?>,
) {
    result.onSuccess(map)
}
