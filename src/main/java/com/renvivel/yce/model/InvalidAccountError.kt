package com.renvivel.yce.model

/**
 * The exception of invalid account.
 */
class InvalidAccountError internal constructor(message: String?) : ApiFailure(message, ServerErrorCode.InvalidAccount.errorCode)
