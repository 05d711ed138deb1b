/*
 * Requests an order-type authentication and stores the account tokens that come back. It builds a
 * JSON body with the account type, an idToken signed from the order id when the init result has a
 * public key, and a misc map. It then awaits retrieveEternalInfoRequest, which reads its endpoint
 * from that same init result. A non-null result is written into EternalPrefs and then passed to
 * onSuccess, and any other outcome goes to onFailure.
 */
package com.renvivel.utils

import com.renvivel.credit.EternalAccountInfo
import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.AuthUserType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.AuthResult
import com.pf.common.utility.Log
import request.signing.RequestSigner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend inline fun <reified T : Any> CoroutineScope.retrieveEternalInfo(
    callerName: String,
    resultCallback: ResultCallback<T>,
    orderId: String
) {
    // The init result is fetched once and used both for the signing key here and for the endpoint
    // inside the request helper; if apiCallback is null, the helper reports the missing URL as a
    // failure.
    val yceResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()

    val body =
        buildMap<String, Any?> {
            put("accType", AuthUserType.aOrder.value)
            // idToken is added only when a public key exists and signing returns non-null, so
            // without a key the body is still sent but carries no token.
            yceResult
                ?.misc
                ?.publicKey
                ?.let { publicKey ->
                    val idToken = RequestSigner.signOrderRequest(orderId, publicKey)
                    idToken?.let { put("idToken", it) }
                }
            put(
                "misc",
                buildMap<String, Any?> {
                    // gptId is included only when a user id is available, while checking is always
                    // true.
                    YceApiRepositoryUtils.apiCallback?.getUserId()?.let { put("gptId", it) }
                    put("checking", true)
                }
            )
        }

    // The token itself is not written to the log, only whether it is present.
    Log.debug(
        "YceApiRepositoryUtils",
        "$callerName: accType = ${body["accType"]}, idToken = ${if (body["idToken"] != null) "<hidden>" else null}, misc = ${body["misc"]}"
    )

    // async followed at once by await runs the request as a child of this scope and suspends until
    // it ends; the Triple unpacks in order as success flag, result and failure.
    val (isSuccessful, result, apiFailure) =
        async { retrieveEternalInfoRequest<T>(yceResult = yceResult, body = body) }.await()

    Log.debug(
        "YceApiRepositoryUtils",
        "$callerName: isSuccessful = $isSuccessful, result = $result, apiFailure = $apiFailure"
    )

    // Success is decided by a non-null result, not by isSuccessful, so a 2xx reply with no result
    // field goes to onFailure.
    if (result != null) {
        val data = result as AuthResult
        val storedEternalInfo = EternalPrefs.getEternalAccountInfo()

        // When account info is already stored, copy keeps its other fields and replaces only the
        // two tokens and eternalId; otherwise a new record is built from those three values.
        if (storedEternalInfo != null) {
            EternalPrefs.saveEternalAccountInfo(
                eternalAccountInfoJsonString =
                    storedEternalInfo
                        .copy(
                            accessToken = data.accessToken,
                            refreshToken = data.refreshToken,
                            eternalId = data.eternalId
                        )
                        .toJson()
            )
        } else {
            EternalPrefs.saveEternalAccountInfo(
                eternalAccountInfoJsonString =
                    EternalAccountInfo(
                        accessToken = data.accessToken,
                        refreshToken = data.refreshToken,
                        eternalId = data.eternalId
                    )
                        .toJson()
            )
        }

        resultCallback.onSuccess(result)
        } else {
            // If the helper set no failure, a generic error naming the caller is used, so
            // onFailure never receives null.
            resultCallback.onFailure(
            apiFailure ?: ApiCommonError("Unknown error occurred during $callerName")
            )
        }
    }
