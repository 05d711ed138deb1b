package com.renvivel.yce.model

/**
 * The exception of invalid parameters.
 */
class InvalidParametersError internal constructor(message: String?) : ApiFailure(message, ServerErrorCode.InvalidParameters.errorCode)
