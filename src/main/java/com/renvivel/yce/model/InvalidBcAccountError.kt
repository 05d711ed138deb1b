package com.renvivel.yce.model

/**
 * The exception of invalid BC account.
 */
class InvalidBcAccountError internal constructor(message: String?) : ApiFailure(message, ServerErrorCode.InvalidBcAccount.errorCode)
