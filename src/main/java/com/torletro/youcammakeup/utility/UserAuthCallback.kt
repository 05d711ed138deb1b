/*
 * Used by getUserAuthRawResponse for guests and subscribers; the success JSON matches the shape
 * its token-refresh branches build, status 200 with accessToken and refreshToken under result.
 */
package com.torletro.youcammakeup.utility

import com.renvivel.utils.ResultCallback
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.AuthResult
import com.pf.common.utility.Log
import org.json.JSONObject

// Passes the auth result to the callback as a JSON string with status and tokens.
class UserAuthCallback(
    private val callback: (Boolean, String) -> Unit
) : ResultCallback<AuthResult> {
    override fun onSuccess(result: AuthResult) {
        Log.debugCallSite("auth success")
        val resultMap = JSONObject().apply {
            put("accessToken", result.accessToken)
            put("refreshToken", result.refreshToken)
        }
        callback.invoke(true, JSONObject().apply {
            put("status", 200)
            put("result", resultMap)
        }.toString())
    }

    override fun onFailure(error: ApiFailure) {
        Log.errorCallSite("auth error $error")
        // On failure the second argument is the failure's plain text, not JSON.
        callback.invoke(false, error.toString())
    }
}
