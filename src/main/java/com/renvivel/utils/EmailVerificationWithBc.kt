/*
 * Signs an email verification code with the public key from the init result and passes the token
 * to authWithBc as an email account login. A missing init result, public key or token is reported
 * through the callback instead, and authWithBc is not called.
 */
package com.renvivel.utils

import com.renvivel.yce.AccType
import com.renvivel.yce.model.AuthWithBcResult
import request.signing.RequestSigner

internal suspend fun YceApiRepositoryUtils.emailVerificationWithBc(
    callback: ResultCallback<AuthWithBcResult>,
    tag: String,
    enUniqueId: String,
    verificationCode: String
) {
    val yceResult = apiCallback?.fetchInitResult()
    val publicKey = yceResult?.misc?.publicKey

    if (yceResult == null || publicKey == null) {
        reportTypedCallbackErrorStatic(callback, tag, "yceResult or publicKey is null")
        return
    }

    val token = RequestSigner.signVerificationRequest(enUniqueId, verificationCode, publicKey)

    if (token == null) {
        reportTypedCallbackErrorStatic(callback, tag, "token is null")
        return
    }

    authWithBc(AccType.email, token, callback)
}
