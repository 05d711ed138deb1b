/*
 * Holds a millisecond range, minMs to maxMs, plus an ignore flag.
 */
package app.query.condition

data class DateCond(val minMs: Long, val maxMs: Long, val ignore: Boolean)
