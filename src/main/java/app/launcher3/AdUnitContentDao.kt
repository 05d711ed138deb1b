/*
 * Room access to ad unit content: a bulk insert, a delete-all, and a live query by unit IDs.
 */
package app.launcher3

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.bcad.model.DatabaseBCADUnitItem

@Dao
interface AdUnitContentDao {

    @Insert
    suspend fun insertAdUnitContent(adUnitContent: List<DatabaseBCADUnitItem>)

    /**
     * Lowest priority value comes first, capped at limit; LiveData re-emits on table changes.
     */
    @Query("SELECT * from adUnitContent where adUnitId IN ( :adUnitId ) ORDER BY priority ASC LIMIT :limit")
    fun observeAdUnitContent(adUnitId: List<String>, limit: Int): LiveData<List<DatabaseBCADUnitItem>>

    @Query("DELETE from adUnitContent")
    suspend fun clearAdUnitContent()
}
