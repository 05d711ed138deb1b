package random

import java.util.Random

internal class PerThreadRandom : BaseRandom() {

    internal class ThreadRandomFactory : ThreadLocal<Random>() {

        public override fun initialValue(): Random = Random()
    }

    /**
     * Every thread gets its own java.util.Random, created lazily on first use.
     */
    internal override val random: Random get() = threadRandom.get()

    @JvmField
    internal val threadRandom = ThreadRandomFactory()
}
