/*
 * Type with eight parameter types P1 to P8 and result R, extending kotlin.Function.
 */
package app.channel

import kotlin.Function

interface Function8<P1 : Any?, P2 : Any?, P3 : Any?, P4 : Any?, P5 : Any?, P6 : Any?, P7 : Any?, P8 : Any?, R : Any?>: Function<R> {}
