/*
 * Cancels account sharing by first refreshing the eternal account info, then reading the stored
 * access token and posting it through cancelSharingRequest. All of this runs inside the apply
 * block that builds paramsMap, so the map only ever holds "accessToken". Each outcome becomes
 * onSuccessCallback or onFailedCallback: a refresh failure is passed on as is, and a missing token
 * or a failed request becomes an ApiFailure naming the tag.
 */
package com.renvivel.utils

import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.cancelSharingAccountWork(
    onFailedCallback: (ApiFailure) -> Unit,
    tag: String,
    onSuccessCallback: suspend () -> Unit,
) {
    // The init result is read before the refresh and captured for the later request.
    val yceResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()
    val paramsMap =
        mutableMapOf<String, Any>().apply {
            try {
                // The token is read and the request sent only after the refresh reports success.
                YceApiRepositoryUtils.refreshEternalAccountInfo(
                    onSuccessCallback = {
                        EternalPrefs.getEternalAccountInfo()?.run {
                            val accessToken = this.accessToken
                            // With no account info or a null access token the failure callback is
                            // called.
                            if (accessToken != null) {
                                put("accessToken", accessToken)

                                Log.debug(
                                    "YceApiRepositoryUtils",
                                    "$tag: accessToken = ***"
                                )
                                // this@apply is paramsMap, not the account info that `this` refers
                                // to inside run.
                                val (success, result, failure) = async {
                                    cancelSharingRequest(yceResult, this@apply)
                                }.await()

                                // Only the success flag is checked, and the returned result string
                                // is ignored.
                                if (success) {
                                    onSuccessCallback()
                                } else {
                                    onFailedCallback(
                                        failure ?: ApiCommonError("Unknown error occurred during $tag")
                                    )
                                }
                            } else {
                                onFailedCallback(ApiCommonError("No access token during $tag"))
                            }
                        } ?: onFailedCallback(ApiCommonError("No account info during $tag"))
                    },
                    onFailedCallback = {
                        onFailedCallback(it)
                    }
                )
            } catch (e: Exception) {
                // Exceptions caught here become ApiNetworkError when isNetworkError matches,
                // otherwise ApiCommonError; a null message becomes the text "null".
                if (YceApiRepositoryUtils.isNetworkError(e)) onFailedCallback(ApiNetworkError(e.message.toString()))
                else onFailedCallback(ApiCommonError(e.message.toString()))
            }
        }
}
