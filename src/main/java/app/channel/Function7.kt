/*
 * Type with seven parameter types P1 to P7 and result R, extending kotlin.Function.
 */
package app.channel

import kotlin.Function

interface Function7<P1 : Any?, P2 : Any?, P3 : Any?, P4 : Any?, P5 : Any?, P6 : Any?, P7 : Any?, R : Any?>: Function<R> {}
