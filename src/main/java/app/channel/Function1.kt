/*
 * Function type taking one argument of type P1 and returning R.
 */
package app.channel

import kotlin.Function

interface Function1<P1 : Any?, R : Any?>: Function<R> {
    fun invoke(p1: P1): R
}
