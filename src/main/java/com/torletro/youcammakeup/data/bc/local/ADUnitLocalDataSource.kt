/*
 * Stores ad unit content through a DAO, running each call on the injected dispatcher, which
 * defaults to IO. Reads give a LiveData of stored rows turned into banner items. A save replaces
 * all stored content.
 */
package com.torletro.youcammakeup.data.bc.local

import app.bcad.model.DatabaseBCADUnitItem
import app.bcad.model.toDomainItems
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.pf.common.utility.Log
import app.launcher3.AdUnitContentDao
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import launcher.LauncherBannerItem

/**
 * Concrete implementation of a data source as a db.
 */
class ADUnitLocalDataSource(
    private val bcADUnitContentDao: AdUnitContentDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {

    /**
     * Observes the list of units.
     */
    suspend fun getAdUnits(adUnitIDs: List<String>, limit: Int): LiveData<List<LauncherBannerItem>> = withContext(ioDispatcher) {
        bcADUnitContentDao
            .observeAdUnitContent(adUnitIDs,  limit).map { it.toDomainItems() }
    }

    /**
     * Save the content items.
     */
    suspend fun saveAdUnits(adUnit: List<DatabaseBCADUnitItem>)  = withContext(ioDispatcher) {
        // An exception from clearing or inserting is logged and swallowed, so callers see no
        // failure.
        try {
            bcADUnitContentDao.apply {
                // Clearing first makes the save a full replacement rather than a merge with older
                // rows.
                clearAdUnitContent()
                insertAdUnitContent(adUnit)
            }
        } catch (e: Exception) {
            Log.errorCallSite(e)
        }
    }
}
