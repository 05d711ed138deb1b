/*
 * Logs the output path of a successful effect application, then completes the Pigeon result with
 * that path.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonBeautyAgent
import com.pf.common.utility.Log

internal fun applyEffectSuccess(outputPath: String, result: PigeonBeautyAgent.NullableResult<String?>) {
    Log.info("AIBeautyAgentHelper", "applyEffect success: outputPath=$outputPath")
    result.onSuccess(outputPath)
}
