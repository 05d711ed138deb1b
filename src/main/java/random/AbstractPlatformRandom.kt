/*
 * Adapts a java.util.Random, supplied by subclasses through impl, to Kotlin's Random by forwarding
 * integer calls and deriving nextBits from nextInt.
 */
package random

import kotlin.random.Random

internal abstract class AbstractPlatformRandom : Random() {

    public override fun nextBits(bitCount: Int): Int =
        takeUpperBits(impl.nextInt(), bitCount)

    public override fun nextInt(): Int =
        impl.nextInt()

    public override fun nextInt(until: Int): Int =
        impl.nextInt(until)

    internal abstract val impl: java.util.Random
}
