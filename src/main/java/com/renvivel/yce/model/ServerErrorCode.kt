/*
 * Turns a server error code and message into an ApiFailure subclass. Each entry pairs a code
 * string with a failure factory and a matcher. The default matcher compares codes ignoring case
 * and disregards the message. createApiFailure takes the first entry, in declaration order, whose
 * matcher accepts the input, builds the failure from the message, and falls back to
 * UnknownServerError when no entry matches.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
enum class ServerErrorCode(
    val errorCode: String,
    val apiFailureFactory: (String?) -> ApiFailure,
    val matcher: (String?, String?) -> Boolean = { code, _ ->
        code.equals(errorCode, true)
    }
) {
    // The two InvalidParameters entries split on the message. A message of "Invalid accessToken",
    // in any case, selects InvalidParametersInvalidAccessToken. Any other message, null included,
    // selects InvalidParameters.
    InvalidAccount(
        errorCode = "InvalidAccount", apiFailureFactory = { InvalidAccountError(it) }
    ),
    InvalidAccessToken(
        errorCode = "InvalidAccessToken", apiFailureFactory = { InvalidAccessTokenError(it) }
    ),
    InvalidParameters(
        errorCode = "InvalidParameters",
        apiFailureFactory = { InvalidParametersError(it) },
        matcher = { code, message ->
            code.equals(InvalidParameters.errorCode, true) && message?.lowercase() !in listOf(
                "Invalid accessToken".lowercase()
            )
        }),
    InvalidParametersInvalidAccessToken(
        errorCode = "InvalidParameters",
        apiFailureFactory = { InvalidParametersInvalidAccessTokenError(it) },
        matcher = { code, message ->
            code.equals(InvalidParametersInvalidAccessToken.errorCode, true) && message.equals(
                "Invalid accessToken",
                true
            )
        }),
    NotRegistered("NotRegistered", { NotRegisteredError(it) }),
    InvalidEternalId("InvalidEternalId", { InvalidEternalIdError(it) }),
    InvalidToken("InvalidToken", { InvalidTokenError(it) }),
    TokenExpired("TokenExpired", { TokenExpiredError(it) }),
    InvalidAuthentication(
        errorCode = "InvalidAuthentication", apiFailureFactory = { InvalidAuthentication(it) }
    ),
    InvalidBcAccount(
        errorCode = "InvalidBcAccount", apiFailureFactory = { InvalidBcAccountError(it) }
    ),
    UnassociatedReceipt(
        errorCode = "UnassociatedReceipt",
        apiFailureFactory = { UnassociatedReceiptError(it) }
    ),
    BadRequest(errorCode = "BadRequest", apiFailureFactory = { BadRequestError(it) });

    companion object {
        private const val INVALID_ACC_ID = "Invalid accId"
        const val ALREADY_BIND_MSG = "already bind"

        /**
         * A null errorCode matches no entry, so it yields UnknownServerError(error, null).
         */
        fun createApiFailure(errorCode: String?, error: String?): ApiFailure =
            (entries
                .find { it.matcher(errorCode, error) }
                ?.apiFailureFactory?.invoke(error) ?: UnknownServerError(error, errorCode)).let { e ->
                if (e is BadRequestError) {
                    // A BadRequest whose error text is "Invalid accId", ignoring case, becomes
                    // InvalidAccIdError.
                    if (e.error.equals(INVALID_ACC_ID, true)) InvalidAccIdError(e.error) else e
                } else {
                    e
                }
            }
    }
}
