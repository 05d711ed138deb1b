package com.renvivel.yce.model

/**
 * The exception when the account is not registered.
 */
class NotRegisteredError internal constructor(message: String?) : ApiFailure(message, ServerErrorCode.NotRegistered.errorCode)
