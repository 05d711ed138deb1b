/*
 * Refreshes the eternal account tokens and returns them through result as JSON text shaped like
 * {"status":200,"result":{"accessToken":…,"refreshToken":…}}, saving the new tokens to
 * EternalPrefs before it replies. If the refresh yields no result, it logs the exception and
 * defers to the helper's own user-auth request, whose raw JSON becomes either the success value or
 * the error message.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonBeautyAgent
import com.renvivel.credit.EternalAccountInfo
import com.renvivel.credit.EternalPrefs
import com.renvivel.utils.YceApiRepositoryUtils
import com.pf.common.utility.Log
import org.json.JSONObject

internal suspend fun userAuthRawResponse(
    eternalInfo: EternalAccountInfo,
    result: PigeonBeautyAgent.NullableResult<String?>,
    helper: AIBeautyAgentHelper,
) {
    // refreshToken must not be null here, or the !! throws before any reply is sent.
    val (refreshResult, exception) = YceApiRepositoryUtils.refreshToken(eternalInfo.refreshToken!!)
    if (refreshResult != null) {
        val updatedEternal = eternalInfo.copy(
            accessToken = refreshResult.accessToken,
            refreshToken = refreshResult.refreshToken,
        )

        // Persist refreshed tokens.
        EternalPrefs.saveEternalAccountInfo(updatedEternal.toJson())

        val root = JSONObject().apply {
            put("status", 200)
            put(
                "result",
                JSONObject().apply {
                    put("accessToken", refreshResult.accessToken)
                    put("refreshToken", refreshResult.refreshToken)
                },
            )
        }
        result.onSuccess(root.toString())
    } else {
        Log.warn(
            "AIBeautyAgentHelper",
            "getUserAuthRawResponse - eternal refresh failed: $exception"
        )
        helper.requestUserAuthRawResponse { success, rawJson ->
            if (success) {
                result.onSuccess(rawJson)
            } else {
                result.onError(Exception(rawJson))
            }
        }
    }
}
