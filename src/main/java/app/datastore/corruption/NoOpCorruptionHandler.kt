/*
 * Handles DataStore corruption by rethrowing the given exception unchanged, so no recovery or
 * replacement value is ever produced.
 */
package app.datastore.corruption

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

class NoOpCorruptionHandler<T> : CorruptionHandler<T> {
    override suspend fun handleCorruption(ex: CorruptionException) = throw ex
}
