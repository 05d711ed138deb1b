package com.renvivel.yce.model

/**
 * The exception of invalid parameters because of an invalid access token.
 */
class InvalidParametersInvalidAccessTokenError internal constructor(message: String?) : ApiFailure(message, ServerErrorCode.InvalidParametersInvalidAccessToken.errorCode)
