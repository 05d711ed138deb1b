/*
 * Base API failure: its message joins the error and the code, and logFailure logs it wrapped as a
 * cause.
 */
package com.renvivel.yce.model

import com.pf.common.utility.Log
import flutter.support.AppLog

abstract class ApiFailure(val error: String? = null, val errorCode: String? = null, cause: Throwable? = null) :
        Throwable(primaryMessage(error, errorCode), cause) {

    fun logFailure(tag: String?) {
        Log.error(tag, AppLog.getStackTraceString(Throwable("An API Failure has occurred", this)))
    }

    override fun toString() = message ?: super.toString()
}

private fun primaryMessage(error: String?, errorCode: String?): String? {
    // With error "timeout" and code "500" this gives "apiFailure: [500] timeout"; a null error
    // gives null.
    return error?.let { "apiFailure: ${errorCode?.let { "[$it] " }.orEmpty()}$error" }
}
