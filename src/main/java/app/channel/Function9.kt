/*
 * Type with nine parameter types P1 to P9 and result R, extending kotlin.Function.
 */
package app.channel

import kotlin.Function

interface Function9<P1 : Any?, P2 : Any?, P3 : Any?, P4 : Any?, P5 : Any?, P6 : Any?, P7 : Any?, P8 : Any?, P9 : Any?, R : Any?>: Function<R> {}
