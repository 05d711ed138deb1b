package random

import kotlin.random.Random

internal abstract class BaseRandom : Random() {

    /**
     * Keeps the top bitCount bits of one int; a bitCount of 0 yields 0.
     */
    public override fun nextBits(bitCount: Int): Int =
        bitsFrom(random.nextInt(), bitCount)

    public override fun nextInt(): Int =
        random.nextInt()

    public override fun nextInt(until: Int): Int =
        random.nextInt(until)

    internal abstract val random: java.util.Random
}
