/*
 * An ApiFailure whose code is always the TokenExpired entry's errorCode.
 */
package com.renvivel.yce.model

class TokenExpiredError(message: String?) :
    ApiFailure(message, ServerErrorCode.TokenExpired.errorCode)
