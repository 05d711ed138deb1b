/*
 * Serves launcher banner ad units: the getters read them from the local data source, while
 * refreshLauncherADUnit fetches the units that low-memory rules allow from the remote source and
 * saves them locally. Each call runs on the injected dispatcher, IO by default.
 */
package com.torletro.youcammakeup.repository.bc

import androidx.lifecycle.LiveData
import com.torletro.youcammakeup.data.bc.local.ADUnitLocalDataSource
import com.torletro.youcammakeup.data.bc.remote.ADUnitRemoteDataSource
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.torletro.youcammakeup.utility.isSucceeded
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import launcher.LauncherBannerItem

class DefaultBCRepository(
    private val adUnitRemoteDataSource: ADUnitRemoteDataSource,
    private val adUnitLocalDataSource: ADUnitLocalDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Shared keys for the remote fetch and the local reads.
     */
    private val retouchAdUnitId = "YMK_launcher_retouch"
    private val featuredAdUnitId = "YMK_launcher_featured_resize_small"

    suspend fun getFeatured(): LiveData<List<LauncherBannerItem>> {
        return withContext(ioDispatcher) {
            // When featured video playback is restricted the list is capped at 3 items, otherwise
            // at 30.
            val maxSize = if (LowMemoryRestriction.isFeaturedVideoPlaybackRestricted()) 3 else 30
            adUnitLocalDataSource.getAdUnits(listOf(featuredAdUnitId), limit = maxSize)
        }
    }

    suspend fun getRetouch(): LiveData<List<LauncherBannerItem>> {
        return withContext(ioDispatcher) {
            adUnitLocalDataSource.getAdUnits(listOf(retouchAdUnitId), limit = 30)
        }
    }

    suspend fun refreshLauncherADUnit() {
        withContext(ioDispatcher) {
            // Build ad units being required to fetch according to current memory status.
            val adUnitIds = mutableListOf<String>()
            if (!LowMemoryRestriction.isNewLauncherRetouchRestricted()) {
                adUnitIds.add(retouchAdUnitId)
            }
            if (!LowMemoryRestriction.isNewLauncherFeaturedRestricted()) {
                adUnitIds.add(featuredAdUnitId)
            }
            // If both units are restricted, the remote source is not called at all.
            if (adUnitIds.isEmpty()) return@withContext

            val result = adUnitRemoteDataSource.fetchAdUnits(adUnitIds)
            // A failed fetch stores nothing.
            if (!result.isSucceeded) return@withContext
            try {
                // The !! throws if a successful result has no data; that, like any save error, is
                // caught and logged rather than rethrown.
                adUnitLocalDataSource.saveAdUnits(result.data!!)
            } catch (e: Exception) {
                Log.infoCallSite(Log.stackTraceOf(e))
            }
        }
    }

    companion object
}
