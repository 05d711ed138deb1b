package app.channel

import base.Function

/**
 * Without operator on invoke, callers must write f.invoke(), not f().
 */
interface Function0<R>: Function<R> {
    fun invoke(): R
}
