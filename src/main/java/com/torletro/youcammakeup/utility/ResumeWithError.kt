/*
 * Adapts an error callback so that it fails a suspended coroutine with the given throwable; a null
 * throwable makes the !! throw a NullPointerException instead.
 */
package com.torletro.youcammakeup.utility

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class ResumeWithError(
    private val continuation: CancellableContinuation<Any?>
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        continuation.resumeWithException(throwable!!)
    }
}
