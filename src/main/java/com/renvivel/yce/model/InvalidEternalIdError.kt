package com.renvivel.yce.model

/**
 * The exception of invalid eternal id.
 */
class InvalidEternalIdError internal constructor(message: String?) : ApiFailure(message, ServerErrorCode.InvalidEternalId.errorCode)
