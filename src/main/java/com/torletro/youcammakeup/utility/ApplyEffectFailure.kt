/*
 * Forwards a failure to the Pigeon result as its error, unchanged.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonBeautyAgent

internal fun applyEffectFailure(result: PigeonBeautyAgent.NullableResult<String?>, t: Throwable) {
    result.onError(t)
}
