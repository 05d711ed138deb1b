/*
 * Function type taking no arguments; invoke returns a value of type R.
 */
package app.channel

import kotlin.Function

interface Function0<R>: Function<R> {
    fun invoke(): R
}
