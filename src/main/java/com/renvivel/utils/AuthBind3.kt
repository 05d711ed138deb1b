/*
 * Builds a bind request for a purchase, sends it, stores the returned account tokens and reports
 * the outcome to a callback. authBind3 assembles the request map while holding accountInfoMutex.
 * The map holds the stored access token, the account type, an idToken signed with the init
 * result's public key, and a misc map with the user id plus either a receipt or a purchase token.
 * The reply from fetchAuthResponse is logged, and any result is saved to EternalPrefs before the
 * lock is released. Outside the lock the callback gets the result, or the failure goes through
 * handleAuthFailure, optionally after a token refresh and retry.
 */
package com.renvivel.utils

import com.android.vending.billing.util.Purchase
import com.renvivel.credit.EternalAccountInfo
import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.AuthUserType
import com.renvivel.yce.model.AlreadyBindError
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.AuthResult
import com.renvivel.yce.model.InvalidParametersError
import com.pf.common.utility.Log
import request.signing.RequestSigner
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * Turns an InvalidParametersError whose message contains "already bind" into an AlreadyBindError
 * carrying that message. Every other failure is passed to onFailure unchanged, including an
 * InvalidParametersError whose error is null.
 */
private fun handleAuthFailure(
        callback: ResultCallback<AuthResult>,
        apiFailure: ApiFailure
    ) {
        when (apiFailure) {
            is InvalidParametersError -> {
                if (apiFailure.error?.contains("already bind") == true) {
                    callback.onFailure(AlreadyBindError(apiFailure.error))
                } else {
                    callback.onFailure(apiFailure)
                }
            }

            else -> callback.onFailure(apiFailure)
        }
    }

    /**
     * With isRetry false, each call ends in one callback: onSuccess with the result, or onFailure
     * through handleAuthFailure. With isRetry true, a failure is handed to refreshTokenAndRetry,
     * with authBindStep as the retry and handleAuthFailure as the fallback.
     */
    internal suspend fun authBind3(
        accType: AuthUserType,
        purchase: Purchase,
        tag: String,
        orderId: String,
        callback: ResultCallback<AuthResult>,
        isRetry: Boolean,
    ) {
        // Read before taking the lock. A null apiCallback, init result, misc or public key leaves
        // idToken out of the request.
        val yceInitResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()
        var result: AuthResult? = null
        var apiFailure: ApiFailure? = null
        val data = LinkedHashMap<String, Any>()
        // The stored-account read, the network call and the save of new tokens all run under one
        // lock. Another holder of accountInfoMutex cannot read or replace the account in between.
        YceApiRepositoryUtils.accountInfoMutex.withLock {
            val eternalAccountInfo = EternalPrefs.getEternalAccountInfo()
            // The access token is sent only when both eternalId and accessToken are stored. A
            // stored token without an eternalId is not sent.
            if (eternalAccountInfo?.eternalId != null && eternalAccountInfo.accessToken != null) {
                data["accessToken"] = eternalAccountInfo.accessToken!!
            }
            data["accType"] = accType.value

            if (yceInitResult != null && yceInitResult.misc != null && yceInitResult.misc!!
                    .publicKey != null
            ) {
                // aRedeem signs the package name, sku and orderId, while every other type signs
                // only orderId. A null signature leaves idToken out.
                val idToken: String? =
                    if (accType === AuthUserType.aRedeem) {
                        RequestSigner.signPurchaseRequest(
                            purchase.packageName, purchase.sku, orderId,
                            yceInitResult.misc!!.publicKey!!
                        )
                    } else {
                        RequestSigner.signOrderRequest(
                            orderId,
                            yceInitResult.misc!!.publicKey!!
                        )
                    }
                if (idToken != null) {
                    data["idToken"] = idToken
                }
            }
            val map = LinkedHashMap<String, Any?>()
            val gptId = YceApiRepositoryUtils.apiCallback?.getUserId()
            if (gptId != null) {
                map["gptId"] = gptId
            }

            // aReceipt sends originalJson and signature together as one JSON string under receipt,
            // and sends no receipt when originalJson is null. aRedeem sends the purchase token.
            // Other types send only gptId, if present.
            if (accType === AuthUserType.aReceipt) {
                val receiptMap = LinkedHashMap<String, Any?>()
                if (purchase.originalJson != null) {
                    receiptMap["data"] = purchase.originalJson!!
                    receiptMap["signature"] = purchase.signature
                    map["receipt"] = YceApiRepositoryUtils.accessMapAdapter().toJson(receiptMap)
                }
            } else if (accType === AuthUserType.aRedeem) {
                map["purchaseToken"] = purchase.token
            }
            data["misc"] = map

            // tokens are masked so that they never reach the log
            Log.debug(
                "YceApiRepositoryUtils", "$tag: accType = ${data["accType"]}, " +
                        "idToken = ${if (data["idToken"] != null) "***" else null}, " +
                        "accessToken = ${if (data["accessToken"] != null) "***" else null}, " +
                        "misc = ${data["misc"]}"
            )

            // async followed at once by await runs fetchAuthResponse as a child and suspends until
            // it finishes. If it throws, withLock still releases the mutex.
            val triple = coroutineScope {
                async {
                    fetchAuthResponse(yceInitResult, data)
                }.await()
            }

            val isSuccessful = triple.first
            result = triple.second
            apiFailure = triple.third

            Log.debug(
                "YceApiRepositoryUtils", "$tag: " +
                        "isSuccessful = $isSuccessful, " +
                        "result = $result, " +
                        "apiFailure = $apiFailure"
            )

            // Only a non-null result overwrites the stored account, so a failure keeps the
            // previous tokens.
            if (result != null) {
                val eternalAccount = EternalAccountInfo(
                    result.accessToken,
                    result.refreshToken,
                    result.eternalId
                )
                EternalPrefs.saveEternalAccountInfo(eternalAccount.toJson())
            }
        }
        // callback should be called without being inside = locked section
        if (result != null) {
            callback.onSuccess(result)
        } else {
            // A null result with a null failure still reaches the callback, as an ApiCommonError
            // naming the tag.
            val unknownError = apiFailure ?: ApiCommonError("Unknown error occurred during $tag")

            if (isRetry) {
                val api: suspend () -> Unit = { authBindStep(accType, purchase, orderId, callback) }
                val defaultFailure = { error: ApiFailure ->
                    handleAuthFailure(callback, error)
                }
                YceApiRepositoryUtils.refreshTokenAndRetry(unknownError, api, defaultFailure, false)
            } else {
                handleAuthFailure(callback, unknownError)
            }
        }
    }
