/*
 * Two-argument function type; invoke is an operator, so callers can write f(a, b).
 */
package app.channel

import kotlin.Function

interface Function2<P1 : Any?, P2 : Any?, R : Any?> : Function<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
