/*
 * Checks on Robolectric that the launcher DAO keeps one row when two looks share an id. The table
 * is cleared, two looks with id 7 go in through separate insert calls, and the rows are then read
 * back through the DAO's LiveData query, with the main looper pumped until the observer has
 * received a list.
 */
package com.torletro.youcammakeup.database

import android.os.Looper
import androidx.lifecycle.Observer
import app.launcher4.DatabaseLauncherLook
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherDatabaseTest {

    /**
     * Name and thumbnail are built from guid, so two looks differ only by guid and by the id
     * passed last, which defaults to 0.
     */
    private fun look(guid: String, id: Long = 0) =
        DatabaseLauncherLook("look", guid, "name $guid", "desc", "https://thumb/$guid", true, false, id)

    /** Waits on the main looper until the LiveData's background query has delivered a list. */
    private fun observed(): List<DatabaseLauncherLook> {
        val dao = LauncherDatabase.getInstance(RuntimeEnvironment.getApplication()).getLauncherDao()
        var value: List<DatabaseLauncherLook>? = null
        val live = dao.observeLauncherLooks()
        val observer = Observer<List<DatabaseLauncherLook>> { value = it }
        live.observeForever(observer)
        // The query gets up to five seconds; the main looper is idled every 10 ms so the posted
        // result can reach the observer, and if nothing arrives assertNotNull fails instead of the
        // test hanging.
        val end = System.currentTimeMillis() + 5000
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        live.removeObserver(observer)
        assertNotNull(value)
        return value!!
    }

    @Test
    fun aLookWithAnExistingIdReplacesThatRow() = runBlocking {
        val dao = LauncherDatabase.getInstance(RuntimeEnvironment.getApplication()).getLauncherDao()
        dao.clearLauncherLooks()
        dao.insertLauncherLooks(listOf(look("old", 7)))
        // This look reuses id 7, so the expected list holds only "new"; a second row in the result
        // would mean the insert added a row instead of replacing one.
        dao.insertLauncherLooks(listOf(look("new", 7)))

        assertEquals(listOf("new"), observed().map { it.guid })
    }
}
