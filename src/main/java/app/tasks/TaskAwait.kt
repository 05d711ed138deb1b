/*
 * Suspends a coroutine until a Google Play services Task finishes, then returns its result or
 * rethrows its failure. A task that is already complete is answered without suspending. Otherwise
 * a completion listener, run through DirectExecutor on whichever thread completes the task,
 * resumes the coroutine.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await() = awaitInternal(cancellationTokenSource = null)

suspend fun <T> Task<T>.awaitInternal(cancellationTokenSource: CancellationTokenSource?): T =
    if (isComplete) {
        val e = exception
        if (e != null) {
            throw e
        } else if (isCanceled) {
            throw CancellationException("Task $this was cancelled normally.")
        } else {
            result
        }
    } else {
        suspendCancellableCoroutine { cont ->
            addOnCompleteListener(DirectExecutor, {
                val e = it.exception
                if (e == null) {
                    // A cancelled task cancels the coroutine instead of resuming it, so the caller
                    // sees a CancellationException.
                    if (it.isCanceled) cont.cancel() else cont.resume(it.result)
                } else {
                    cont.resumeWithException(e)
                }
            })

            if (cancellationTokenSource != null) {
                // Cancelling the waiting coroutine also cancels the given token source; await
                // passes null, so for await, cancellation only ends the wait.
                cont.invokeOnCancellation { cancellationTokenSource.cancel() }
            }
        }
    }
