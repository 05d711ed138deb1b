package com.renvivel.yce.model

/**
 * The exception of invalid access token.
 */
class InvalidAccessTokenError internal constructor(message: String?) : ApiFailure(message, ServerErrorCode.InvalidAccessToken.errorCode)
