/*
 * Implements SamConversionResolver by keeping the given resolvers and creating, through the
 * supplied storage manager, a cache from class descriptors to types whose values may be null.
 */
package sam

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.sam.SamConversionResolver
import kotlin.reflect.jvm.internal.impl.storage.CacheWithNullableValues
import kotlin.reflect.jvm.internal.impl.storage.StorageManager
import kotlin.reflect.jvm.internal.impl.types.SimpleType

class SamResolverCache(storageManager: StorageManager, samWithReceiverResolvers: Iterable<Any>) :
    SamConversionResolver {
    private val samWithReceiverResolvers: Iterable<Any>
    private val resolverCache: CacheWithNullableValues<ClassDescriptor, SimpleType>

    init {
        this.samWithReceiverResolvers = samWithReceiverResolvers
        resolverCache = storageManager.createCacheWithNullableValues()
    }
}
