/*
 * Open ApiFailure whose error code is always ServerErrorCode.BadRequest's code; subclasses inherit
 * it.
 */
package com.renvivel.yce.model

open class BadRequestError(message: String?) : ApiFailure(message, ServerErrorCode.BadRequest.errorCode)
