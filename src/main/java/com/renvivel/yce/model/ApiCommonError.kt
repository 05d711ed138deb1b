/*
 * A general ApiFailure with a required message and an optional error code.
 */
package com.renvivel.yce.model

class ApiCommonError(message: String, code: String? = null) : ApiFailure(message, code)
