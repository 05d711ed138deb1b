package com.renvivel.yce.model

/**
 * The exception of invalid token.
 */
class InvalidTokenError internal constructor(message: String?) : ApiFailure(message, ServerErrorCode.InvalidToken.errorCode)
