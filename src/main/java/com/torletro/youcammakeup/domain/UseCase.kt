package com.torletro.youcammakeup.domain

import com.torletro.youcammakeup.utility.DataResult
import com.pf.common.utility.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * A base class to safely execute use case.
 */
abstract class UseCase<in P, R>(val coroutineDispatcher: CoroutineDispatcher) {

    /**
     * Executes the use case with the specified [parameters].
     */
    abstract suspend fun execute(eventName: String, parameters: P): R

    /**
     * Executes the use case asynchronously and safely.
     *
     * @return a [DataResult] on the specified execution result.
     */
    suspend fun safeExecute(eventName: String, parameters: P): DataResult<R> {
        // Only Exception is caught; Errors still propagate to the caller.
        return try {
            // Moving all use case's executions to the injected dispatcher
            withContext(coroutineDispatcher) {
                // execute runs on the injected dispatcher; the caller resumes on its own context
                // afterwards.
                DataResult.SuccessResult(result = execute(eventName, parameters))
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            // Failures are logged at info level and returned as ErrorResult instead of being
            // rethrown.
            Log.infoCallSite(exception)
            DataResult.ErrorResult<R>(exception)
        }
    }
}
