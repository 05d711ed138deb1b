/*
 * Saves launcher looks through LauncherLookLocalDataSource on the app's LauncherDatabase DAO and
 * reads them back as launcher look items through LiveData. A second save must replace the first,
 * and each item's thumbnail and its edit and live modes must come from the saved look.
 */
package com.torletro.youcammakeup.data.bc.local

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.torletro.youcammakeup.database.LauncherDatabase
import com.torletro.youcammakeup.network.dto.nonbc.LauncherLook
import kotlinx.coroutines.runBlocking
import launcher.LauncherLookItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherLookLocalDataSourceTest {

    private val source = LauncherLookLocalDataSource(LauncherDatabase.getInstance(RuntimeEnvironment.getApplication()).getLauncherDao())

    /**
     * Every look has type "look" and a thumbnail URL built from its GUID; its two flags are true
     * then false, which the asserts read back as editMode and liveMode.
     */
    private fun look(guid: String) = LauncherLook("look", guid, "name $guid", "desc", "https://thumb/$guid", true, false)

    /** Runs the main looper until the LiveData's background query has delivered a list. */
    private fun LiveData<List<LauncherLookItem>>.await(): List<LauncherLookItem> {
        var value: List<LauncherLookItem>? = null
        val observer = Observer<List<LauncherLookItem>> { value = it }
        // Observed forever because no lifecycle owner exists here; removed again before returning.
        observeForever(observer)
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 seconds, idling the main looper so the background query's result is
        // delivered. If nothing arrives, value!! throws.
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        removeObserver(observer)
        return value!!
    }

    @Test
    fun savedLooksReplaceTheStoredOnesAndComeBackAsLookItems() = runBlocking {
        source.saveLauncherLooks(listOf(look("old")))
        source.saveLauncherLooks(listOf(look("a"), look("b")))

        // Sorted by GUID so the order the rows come back in does not matter.
        val items = source.getLauncherLookItemList().await().sortedBy { it.guid }
        // "old" is gone, so the second save replaced the stored looks rather than adding to them.
        assertEquals(listOf("a", "b"), items.map { it.guid })
        assertEquals("https://thumb/a", items[0].thumbnailURL)
        assertEquals(true, items[0].editMode)
        assertEquals(false, items[0].liveMode)
    }
}
