package com.renvivel.yce.model

/**
 * The exception of invalid authentication.
 */
class InvalidAuthentication internal constructor(message: String?) : ApiFailure(message, ServerErrorCode.InvalidAuthentication.errorCode)
