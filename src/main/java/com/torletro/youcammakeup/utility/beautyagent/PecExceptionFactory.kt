/*
 * Builds a PecException from a description, error code and optional cause.
 */
package com.torletro.youcammakeup.utility.beautyagent

object PecExceptionFactory {
    fun create(description: String, code: PecErrorCode, cause: Throwable? = null): PecException {
        return PecException(code, description, cause)
    }
}
