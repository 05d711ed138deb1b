/*
 * Function type taking four arguments P1 to P4 and returning R.
 */
package app.channel

import kotlin.Function

interface Function4<P1 : Any?, P2 : Any?, P3 : Any?, P4 : Any?, R : Any?>: Function<R> {
    fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
