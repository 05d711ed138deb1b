/*
 * Serves launcher look items from the local data source and refreshes them from the remote one,
 * running both on the injected dispatcher (IO by default). A refresh returns nothing, so its
 * results reach callers only through what the local source provides afterwards.
 */
package com.torletro.youcammakeup.repository.nonbc

import androidx.lifecycle.LiveData
import com.torletro.youcammakeup.data.bc.local.LauncherLookLocalDataSource
import com.torletro.youcammakeup.data.bc.remote.LauncherLookRemoteDataSource
import com.torletro.youcammakeup.utility.isSucceeded
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import launcher.LauncherLookItem

/**
 * Repository for launcher look resources.
 */
class LauncherLookRepository(
    private val remoteDataSource: LauncherLookRemoteDataSource,
    private val localDataSource: LauncherLookLocalDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Hands back the local source's LiveData as is; only obtaining that object runs on
     * ioDispatcher.
     */
    suspend fun getLauncherLooks(): LiveData<List<LauncherLookItem>> = withContext(ioDispatcher) {
        return@withContext localDataSource.getLauncherLookItemList()
    }

    suspend fun refreshLauncherLooks() {
        withContext(ioDispatcher) {
            val response = remoteDataSource.fetchLauncherLooks()
            // A response that is not succeeded is dropped without error and the stored list stays
            // unchanged; on success a null data makes the !! throw.
            if (response.isSucceeded) {
                localDataSource.saveLauncherLooks(response.data!!)
            }
        }
    }
}
