/*
 * ApiFailure subclass with a required message and an optional code, shaped like ApiCommonError.
 */
package com.renvivel.yce.model

class ApiNetworkError(message: String, code: String? = null) : ApiFailure(message, code)
