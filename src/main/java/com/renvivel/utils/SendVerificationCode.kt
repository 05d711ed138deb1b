/*
 * Asks the server to email a sign-in verification code. The body holds the mail type, the device's
 * default locale tag and, when a public key is available, a token signed from the email. It awaits
 * sendVerificationCodeRequest and routes a non-null result to onSuccess and anything else to
 * onFailure.
 */
package com.renvivel.utils

import com.renvivel.yce.MailType
import com.renvivel.yce.model.ApiCommonError
import com.pf.common.utility.Log
import com.pf.common.utility.LocaleDefaults
import request.signing.RequestSigner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend inline fun <reified T : Any> CoroutineScope.sendVerificationCodeTo(
    callerName: String,
    resultCallback: ResultCallback<T>,
    email: String
) {
    val yceResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()

    val body =
        buildMap<String, Any?> {
            put("mailType", MailType.emailSignIn.value)
            put("locale", LocaleDefaults.getDefaultLocaleTag())
            // mailToken is added only when a public key exists and signing returns non-null.
            yceResult
                ?.misc
                ?.publicKey
                ?.let { publicKey ->
                    val mailToken = RequestSigner.signEmailRequest(email, publicKey)
                    mailToken?.let { put("mailToken", it) }
                }
        }

    Log.debug(
        "YceApiRepositoryUtils",
        "$callerName: mailType = ${body["mailType"]}, locale = ${body["locale"]}, mailToken = ${body["mailToken"]}"
    )

    // The success flag is discarded, because a non-null result alone decides which callback runs.
    val (_, result, apiFailure) =
        async { sendVerificationCodeRequest<T>(yceResult = yceResult, body = body) }.await()

    if (result != null) {
        resultCallback.onSuccess(result)
    } else {
        resultCallback.onFailure(
            apiFailure ?: ApiCommonError("Unknown error occurred during $callerName")
        )
        }
    }
