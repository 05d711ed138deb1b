package com.torletro.youcammakeup.utility.beautyagent

/**
 * The error codes that a [PecException] carries.
 */
enum class PecErrorCode(val code: Int) {
    UNKNOWN_EFFECT(1)
}
