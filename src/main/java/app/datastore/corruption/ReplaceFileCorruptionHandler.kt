/*
 * Handles DataStore corruption by returning whatever the supplied function builds from the
 * CorruptionException as the replacement value.
 */
package app.datastore.corruption

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

class ReplaceFileCorruptionHandler<T>(@JvmField val produceNewData: (CorruptionException) -> T) : CorruptionHandler<T> {
    override suspend fun handleCorruption(ex: CorruptionException) = produceNewData.invoke(ex)
}
