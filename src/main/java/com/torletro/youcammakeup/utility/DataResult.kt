package com.torletro.youcammakeup.utility

/**
 * The outcome of a data request: a success with its data, an error with its exception, or a
 * message that a request for the same data is already under way.
 */
sealed class DataResult<out T>(val data: T? = null) {
    class SuccessResult<out T>(result: T) : DataResult<T>(result)
    class ErrorResult<out T>(val exception: Exception) : DataResult<T>()
    class MessageResult<out T> : DataResult<T>()
}
