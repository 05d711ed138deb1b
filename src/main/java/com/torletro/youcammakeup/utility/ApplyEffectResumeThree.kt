/*
 * Adapts a cancellable continuation into a callable that resumes it with Unit on invoke.
 */
package com.torletro.youcammakeup.utility

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ApplyEffectResumeThree(val continuation: CancellableContinuation<Unit>) : () -> Unit {
    fun resumeWithUnit() = continuation.resume(Unit)
    override fun invoke() {
        resumeWithUnit()
    }
}
