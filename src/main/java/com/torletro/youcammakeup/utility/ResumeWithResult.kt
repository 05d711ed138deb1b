/*
 * Adapts a result callback so that it resumes a suspended coroutine successfully with whatever
 * value arrives, including null.
 */
package com.torletro.youcammakeup.utility

import kotlinx.coroutines.CancellableContinuation

class ResumeWithResult(
    private val continuation: CancellableContinuation<Any?>
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        continuation.resumeWith(Result.success(result))
    }
}
