package sam

import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.types.j0_2
import storage.StorageManager
import storage.ValueCache

class SamResolverCache(storageManager: StorageManager, samWithReceiverResolvers: Iterable<Any>) :
    SamConversionResolver {
    private val samWithReceiverResolvers: Iterable<Any>
    private val resolverCache: ValueCache<d_2, j0_2>

    /**
     * The cache is built once per instance; the resolvers iterable is stored as given.
     */
    init {
        this.samWithReceiverResolvers = samWithReceiverResolvers
        resolverCache = storageManager.createCache()
    }
}
