/*
 * Logs the thumbnail's byte count under the AIBeautyAgentHelper tag, then delivers the bytes
 * through the nullable result's onSuccess.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonBeautyAgent
import com.pf.common.utility.Log

internal fun thumbnailDataSuccess(
    bytes: ByteArray,
    result: PigeonBeautyAgent.NullableResult<ByteArray>,
) {
    Log.info("AIBeautyAgentHelper", "getThumbnailData success, bytes=${bytes.size}")
    result.onSuccess(bytes)
}
