/*
 * Type with six parameter types P1 to P6 and result R, extending kotlin.Function.
 */
package app.channel

import kotlin.Function

interface Function6<P1 : Any?, P2 : Any?, P3 : Any?, P4 : Any?, P5 : Any?, P6 : Any?, R : Any?>: Function<R> {}
