/*
 * Runtime exception carrying a PecErrorCode, whose code and name appear in toString with the
 * message.
 */
package com.torletro.youcammakeup.utility.beautyagent

class PecException(
    private val errorCode: PecErrorCode,
    message: String,
    cause: Throwable?
) : RuntimeException(message, cause) {

    override fun toString(): String {
        return "PecException(code=${errorCode.code}, name=${errorCode.name}, message=$message)"
    }
}
