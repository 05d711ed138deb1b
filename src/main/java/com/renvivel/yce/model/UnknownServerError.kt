/*
 * An ApiFailure that passes on the caller's message and code, either of which may be null.
 */
package com.renvivel.yce.model

internal class UnknownServerError(message: String?, code: String?): ApiFailure(message, code)
