package random

import kotlin.random.Random
import kotlin.ranges.IntRange

internal fun boundsErrorMessage(from: Any, until: Any): String =
    "Random range is empty: [$from, $until)."

internal fun checkRangeBounds(from: Int, until: Int) {
    require(until > from) { boundsErrorMessage(from, until) }
}

/**
 * Returns the index of the highest set bit, so 8 and 9 both give 3 and 0 gives -1.
 */
internal fun fastLog2(value: Int): Int =
    31 - Integer.numberOfLeadingZeros(value)

@SinceKotlin("1.3")
internal fun Random.nextInt(range: IntRange): Int {
    if (range.isEmpty())
        throw IllegalArgumentException("Cannot get random in empty range: $range")

    return when {
        range.endInclusive < Int.MAX_VALUE -> nextInt(range.start, range.endInclusive + 1)
        // When endInclusive is Int.MAX_VALUE, the exclusive bound would overflow, so the range
        // shifts down one and the result back up; for example, 5..MAX draws from [4, MAX) and then
        // adds one.
        range.start > Int.MIN_VALUE -> nextInt(range.start - 1, range.endInclusive) + 1
        else -> nextInt()
    }
}

/**
 * Keeps the top bitCount bits; the mask is all ones for positive bitCount and zero for 0, so
 * bitCount 0 yields 0.
 */
internal fun takeUpperBits(value: Int, bitCount: Int): Int =
    (value ushr (32 - bitCount)) and (-bitCount shr 31)
