/*
 * Wraps any throwable as an ApiFailure, reusing its message and keeping it as the cause.
 */
package com.renvivel.yce.model

class ApiException(throwable: Throwable) : ApiFailure(error = throwable.message, cause = throwable)
