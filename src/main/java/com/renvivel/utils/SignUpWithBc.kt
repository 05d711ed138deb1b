/*
 * Builds the sign-up or login request body for the given account type, sends it through
 * requestSignUpWithBc and hands the outcome to the callback. The token fields depend on accType,
 * while locale, accType and a misc map are added for every type. On success for any type except
 * email, the returned tokens and eternal id are saved through EternalPrefs, but only while no
 * eternal id is stored yet.
 */
package com.renvivel.utils

import com.renvivel.credit.EternalAccountInfo
import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.AccType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.SignUpWithBcResult
import com.renvivel.yce.model.YceInitResult
import com.pf.common.utility.LocaleDefaults
import com.pf.common.utility.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import request.signing.RequestSigner

/**
 * @Description: handles the actual sign up/login with BC operation
 */
internal suspend fun signUpWithBc(
    accType: AccType,
    bcAccessToken: String?,
    idToken: String,
    accessToken: String?,
    tag: String,
    callback: ResultCallback<SignUpWithBcResult>
) {
    val yceResult: YceInitResult? = YceApiRepositoryUtils.apiCallback?.fetchInitResult()

    val requestBody = mutableMapOf<String, Any?>().apply {
        when (accType) {
            AccType.email -> {
                // For email, the id token is sent only after RequestSigner.signEmailRequest
                // processes it with the init result's public key; if there is no public key or the
                // call returns null, idToken is left out of the body.
                yceResult?.misc?.publicKey?.let { pk ->
                    val encIdToken = RequestSigner.signEmailRequest(idToken, pk)
                    encIdToken?.let { put("idToken", it) }
                }
                bcAccessToken?.let { put("bcAccessToken", it) }
            }
            // Google sends the raw id token, and bcEmail sends only the BC access token, if one is
            // given.
            AccType.google -> put("idToken", idToken)
            AccType.bcEmail -> bcAccessToken?.let { put("bcAccessToken", it) }
        }

        accessToken?.let { put("accessToken", it) }
        put("locale", LocaleDefaults.getDefaultLocaleTag())
        put("accType", accType.value)
    }

    val misc = mutableMapOf<String, Any?>()
    YceApiRepositoryUtils.apiCallback?.getUserId()?.let { misc["gptId"] = it }
    // misc is attached even when empty, so the body carries an empty map when no user id is
    // available.
    requestBody["misc"] = misc

    Log.debug(
        "YceApiRepositoryUtils",
        "$tag: accType = ${requestBody["accType"]}, idToken = ${maskToken(requestBody["idToken"])}, " +
                "accessToken = ${maskToken(requestBody["accessToken"])}, " +
                "bcAccessToken = ${maskToken(requestBody["bcAccessToken"])}, " +
                "locale = ${requestBody["locale"]}"
    )

    val (isSuccessful, response, error) = coroutineScope {
        async { requestSignUpWithBc(yceResult, requestBody) }
    }.await()

    if (response != null) {
        if (accType != AccType.email) {
            val existingAccountInfo = EternalPrefs.getEternalAccountInfo()
            // Save the account info only if no eternal id is stored yet
            if (existingAccountInfo?.eternalId == null) {
                EternalPrefs.saveEternalAccountInfo(
                    EternalAccountInfo(
                        accessToken = response.accessToken,
                        refreshToken = response.refreshToken,
                        eternalId = response.eternalId
                    ).toJson()
                )
            }
        }
        callback.onSuccess(response)
    } else {
        // A 2xx reply whose result field is null arrives here with no error set, so the generic
        // message naming the tag is used.
        callback.onFailure(
            error ?: ApiCommonError("Unknown error occurred during $tag")
        )
    }
}

// Tokens are only shown as present or absent in the log
private fun maskToken(value: Any?): String? = value?.let { "***" }
