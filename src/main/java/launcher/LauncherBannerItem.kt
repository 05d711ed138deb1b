package launcher

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import com.torletro.youcammakeup.ui.launcher.LauncherCounltyStatus

/**
 * One launcher banner as the screens show it, built from a stored ad unit item; a banner made
 * by the app itself gives only its id.
 */
data class LauncherBannerItem(
    val adUnitID: String,
    val adUnitItemID: String = "",
    val endDate: Long = 0L,
    val queen: Boolean = false,
    val actionURL: String = "",
    val weight: Int = 0,
    val minAppVersion: String = "",
    val adImageURL: String = "",
    val lastModified: Long = 0L,
    val type: String = "",
    val order: Int = 0,
    val bannerTitle: String = "",
    val featureName: String = "",
    val bannerImageList: BannerImageListDto? = null,
    val isPremium: Boolean = false
) {
    /** The ad unit item's id, under which the launcher's trackers report it. */
    val id: String get() = adUnitItemID

    /** Whether this item's show and click were reported to the Minerix tracker yet. */
    val minerixShowEvent = MutableLiveData(LauncherCounltyStatus.NEW)
    val minerixClickEvent = MutableLiveData(LauncherCounltyStatus.NEW)

    companion object {
        /** Rows are the same ad unit item when their ids match; rebound when any field differs. */
        val diffCallback = object : DiffUtil.ItemCallback<LauncherBannerItem>() {
            override fun areItemsTheSame(oldItem: LauncherBannerItem, newItem: LauncherBannerItem) =
                oldItem.adUnitItemID == newItem.adUnitItemID

            override fun areContentsTheSame(oldItem: LauncherBannerItem, newItem: LauncherBannerItem) =
                oldItem == newItem
        }
    }
}
