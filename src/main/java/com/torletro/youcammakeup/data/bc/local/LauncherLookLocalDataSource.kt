/*
 * Stores launcher looks through a DAO on an IO dispatcher. Reads expose the stored rows as
 * LiveData of look items. A save converts network looks into beans and replaces every stored row.
 */
package com.torletro.youcammakeup.data.bc.local

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.torletro.youcammakeup.network.dto.nonbc.LauncherLook
import com.pf.common.utility.Log
import app.launcher3.LauncherLookDao
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import launcher.LauncherLookItem
import app.launcher4.toLookItems
import mapper.toLookBeans

/**
 * Concrete implementation of a data source as a db.
 */
class LauncherLookLocalDataSource(
        private val launcherLookDao: LauncherLookDao,
        private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Observes the list of launcher looks.
     */
    suspend fun getLauncherLookItemList(): LiveData<List<LauncherLookItem>> = withContext(ioDispatcher) {
        // toLookItems runs on each new emission from the DAO, not once in this call.
        launcherLookDao.observeLauncherLooks().map { it.toLookItems() }
    }


    /**
     * Replaces the stored launcher looks.
     */
    suspend fun saveLauncherLooks(launcherLookList: List<LauncherLook>) = withContext(ioDispatcher) {
        try {
            launcherLookDao.apply {
                clearLauncherLooks()
                // Conversion happens after the clear, so an exception here leaves the stored looks
                // cleared. That exception is only logged.
                val launcherLookBeans= launcherLookList.toLookBeans()
                insertLauncherLooks(launcherLookBeans)
            }
        } catch (e: Exception) {
            Log.errorWithThrowable("LauncherLookLocalDataSource", "saveLauncherLooks() error!", e)
        }
    }

    companion object
}
