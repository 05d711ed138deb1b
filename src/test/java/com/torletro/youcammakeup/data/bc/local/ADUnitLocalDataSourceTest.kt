/*
 * Stores BC ad unit rows through ADUnitLocalDataSource on the app's BCDatabase DAO and reads them
 * back as launcher banner items. Each read is a LiveData, and await idles the main looper until a
 * list arrives. The tests check that reads filter by unit name and respect the count limit, that
 * null titles and feature names come back as empty strings, and that each save replaces everything
 * stored before.
 */
package com.torletro.youcammakeup.data.bc.local

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.bcad.model.DatabaseBCADUnitBannerImageList
import app.bcad.model.DatabaseBCADUnitItem
import com.torletro.youcammakeup.database.BCDatabase
import kotlinx.coroutines.runBlocking
import launcher.LauncherBannerItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ADUnitLocalDataSourceTest {

    /**
     * Uses the shared app database, so a save here replaces rows any earlier test left behind.
     */
    private val source = ADUnitLocalDataSource(BCDatabase.getInstance(RuntimeEnvironment.getApplication()).editorChoiceDao)

    /**
     * Only the unit, item id and title vary; every other field is fixed, and the banner image
     * list's ninth value is the "v43" checked below.
     */
    private fun item(unit: String, itemId: String, title: String?) = DatabaseBCADUnitItem(
        unit, itemId, 99L, true, "ymk://action/$itemId", 2, "1.0", "https://img/$itemId", 5L, "image", 1,
        title, null, DatabaseBCADUnitBannerImageList("b169", "b209", "b43", "s169", "s209", "s43", "v169", "v209", "v43")
    )

    /** Runs the main looper until the LiveData's background query has delivered a list. */
    private fun LiveData<List<LauncherBannerItem>>.await(): List<LauncherBannerItem> {
        var value: List<LauncherBannerItem>? = null
        val observer = Observer<List<LauncherBannerItem>> { value = it }
        // observeForever needs no lifecycle owner, which lets the test receive values outside any
        // activity.
        observeForever(observer)
        val end = System.currentTimeMillis() + 5000
        // Waits at most 5 seconds. If no list comes in time, value stays null and the !! below
        // throws.
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        removeObserver(observer)
        return value!!
    }

    @Test
    fun savedUnitsComeBackAsBannerItemsOfTheAskedUnits() = runBlocking {
        source.saveAdUnits(listOf(item("retouch", "r1", "Title"), item("featured", "f1", null), item("retouch", "r2", null)))

        // Sorted by id because the test does not rely on the order rows come back in.
        val banners = source.getAdUnits(listOf("retouch"), 10).await().sortedBy { it.adUnitItemID }
        assertEquals(listOf("r1", "r2"), banners.map { it.adUnitItemID })
        assertEquals("Title", banners[0].bannerTitle)
        // A missing title or feature name becomes an empty string.
        assertEquals("", banners[1].bannerTitle)
        assertEquals("", banners[1].featureName)
        assertEquals("v43", banners[0].bannerImageList!!.video4to3)
        assertEquals(true, banners[0].queen)
        // With a limit of 1, only one banner comes back even though two units each hold rows.
        assertEquals(1, source.getAdUnits(listOf("retouch", "featured"), 1).await().size)
    }

    @Test
    fun savingAgainReplacesEveryStoredUnit() = runBlocking {
        source.saveAdUnits(listOf(item("retouch", "old", null)))
        source.saveAdUnits(listOf(item("featured", "new", null)))

        // The second save removed the retouch row, leaving only the featured one.
        assertEquals(0, source.getAdUnits(listOf("retouch"), 10).await().size)
        assertEquals(listOf("new"), source.getAdUnits(listOf("featured"), 10).await().map { it.adUnitItemID })
    }
}
