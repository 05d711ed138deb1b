/*
 * Models one launcher advertisement entry with its display data and two observable tracking states
 * that start at NEW. It also supplies a DiffUtil callback so list adapters can compute changes
 * between item lists.
 */
package banner

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import com.torletro.youcammakeup.ui.launcher.LauncherCounltyStatus

/**
 * The model of a launcher item dto and it's meta data(e.g. showed or clicked)
 */
data class LauncherADUnitItem(
    val adUnitID: String,
    val adUnitItemID: String,
    val endDate: Long,
    val queen: Boolean = false,
    val actionURL: String,
    val weight: Int,
    val minAppVersion: String,
    val adImageURL: String,
    val lastModified: Long,
    val type: String,
    val order: Int,
    val bannerTitle: String,
    val featureName: String,
    val bannerImages: BannerImages,
    val isPremium: Boolean,
    val minerixShowEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW),
    val minerixClickEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW)
) {
    companion object {
        /**
         * Stateless callback object created once and shared by every caller.
         */
        val diffCallback = object : DiffUtil.ItemCallback<LauncherADUnitItem>() {
            // Items with equal adUnitItemID count as the same row even if other fields differ, and
            // areContentsTheSame then decides whether that row is redrawn.
            override fun areItemsTheSame(oldItem: LauncherADUnitItem, newItem: LauncherADUnitItem) =
                oldItem.adUnitItemID == newItem.adUnitItemID

            // Uses data-class equality over all properties, including the minerix event holders.
            override fun areContentsTheSame(oldItem: LauncherADUnitItem, newItem: LauncherADUnitItem) =
                oldItem == newItem
        }
    }
}
