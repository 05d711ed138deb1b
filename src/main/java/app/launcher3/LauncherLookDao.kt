/*
 * Room access to launcher looks: bulk insert and delete-all as suspend calls, plus a LiveData
 * query of every row that updates when the table changes.
 */
package app.launcher3

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.launcher4.DatabaseLauncherLook

@Dao
interface LauncherLookDao {
    @Insert
    suspend fun insertLauncherLooks(launcherLookList: List<DatabaseLauncherLook>)

    @Query("SELECT * from LauncherLooks")
    fun observeLauncherLooks(): LiveData<List<DatabaseLauncherLook>>

    @Query("DELETE from LauncherLooks")
    suspend fun clearLauncherLooks()
}
