/*
 * Checks the list diff callback for launcher ad items. Rows match by item id alone, whatever their
 * unit id. A copy of an item counts as unchanged, while an item built afresh from the same
 * arguments does not, so equal arguments alone don't make contents the same.
 */
package banner

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherADUnitItemTest {

    /**
     * One placeholder image set is shared by every item the helper builds.
     */
    private val images = BannerImages("", "", "", "", "", "", "", "", "")

    private fun item(unitId: String, itemId: String) = LauncherADUnitItem(
        adUnitID = unitId, adUnitItemID = itemId, endDate = 0L, actionURL = "ymk://a", weight = 1,
        minAppVersion = "1.0", adImageURL = "", lastModified = 0L, type = "banner", order = 0,
        bannerTitle = "", featureName = "", bannerImages = images, isPremium = false
    )

    @Test
    fun rowsAreMatchedByItemIdAndRebuiltForFreshStatusHolders() {
        val callback = LauncherADUnitItem.diffCallback
        val old = item("unit1", "item1")

        assertTrue(callback.areItemsTheSame(old, item("unit2", "item1")))
        assertFalse(callback.areItemsTheSame(old, item("unit1", "item2")))
        assertTrue(callback.areContentsTheSame(old, old.copy()))
        assertFalse(callback.areContentsTheSame(old, item("unit1", "item1")))
    }
}
