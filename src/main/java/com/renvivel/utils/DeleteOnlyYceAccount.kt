/*
 * Deletes only the YCE account. It posts accessToken and accId through deleteOnlyYceAccountRequest
 * and reports success to the callback with an empty string, or failure without any token refresh
 * or retry.
 */
package com.renvivel.utils

import com.renvivel.yce.model.ApiCommonError
import com.pf.common.utility.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/*------------------------ delete account ----------------------------------*/
internal suspend fun deleteOnlyYceAccount(accessToken: String, accId: String, tag: String, callback: ResultCallback<String>): Unit = coroutineScope {
    val keyPairs = buildMap {
        put("accessToken", accessToken)
        put("accId", accId)
    }
    val initResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()
    // the token is masked so it never reaches the log
    Log.debug("YceApiRepositoryUtils", "$tag: accessToken = ***, accId = ${keyPairs["accId"]}")
    val requestPair = async {
        deleteOnlyYceAccountRequest(initResult, keyPairs)
    }.await()
    val (isSuccess, _, error) = requestPair
    if (isSuccess) {
        val data = ""
        callback.onSuccess(data)
    } else {
        // A missing error is replaced by a generic one named after the tag, so onFailure never
        // receives null.
        error.apply {
            callback.onFailure(this ?: ApiCommonError("Unknown error occurred during $tag"))
        }
    }
}
