package launcher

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
)
