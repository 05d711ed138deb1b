package com.renvivel.yce.model

/**
 * The exception of invalid account id.
 */
class InvalidAccIdError internal constructor(message: String?) : BadRequestError(message)
