/*
 * Passes a thumbnail-data failure unchanged to the nullable result's onError.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonBeautyAgent

internal fun thumbnailDataError(
    result: PigeonBeautyAgent.NullableResult<ByteArray>,
    error: Throwable,
) {
    result.onError(error)
}
