/*
 * Gives each thread its own lazily created java.util.Random through a ThreadLocal, which is read
 * on every impl access.
 */
package random

import java.util.Random

internal class FallbackThreadLocalRandom : AbstractPlatformRandom() {

    internal class ThreadRandomFactory : ThreadLocal<Random>() {

        public override fun initialValue(): Random = Random()
    }

    internal override val impl: Random get() = implStorage.get()

    @JvmField
    internal val implStorage = ThreadRandomFactory()
}
