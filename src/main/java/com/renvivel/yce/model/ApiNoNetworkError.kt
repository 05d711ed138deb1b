/*
 * ApiFailure subclass with a required message and an optional code, shaped like ApiNetworkError.
 */
package com.renvivel.yce.model

class ApiNoNetworkError(message: String, code: String? = null) : ApiFailure(message, code)
