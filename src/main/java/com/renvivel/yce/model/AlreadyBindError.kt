/*
 * An ApiFailure that carries only an optional message, never an error code.
 */
package com.renvivel.yce.model

class AlreadyBindError(message: String?) : ApiFailure(error = message)
