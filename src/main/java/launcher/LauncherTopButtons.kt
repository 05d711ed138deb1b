package launcher

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ResourceUtils

//  Top buttons
//  Top Premium subscription button: only shown when nothing is purchased, for YMK and not for China stores
//  Top Shop: kept hidden
//  Top Setting: always visible
val buttons: List<LauncherTopButton> = run {
    // Top premium button
    val iconDescription = ResourceUtils.getString(R.string.launcher_go_premium)
    // Evaluated once, when this top-level list is first initialised; a later purchase does not
    // hide the premium button until the process restarts.
    val isVisible = !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina
    val premiumSubscriptionButton = LauncherTopButton(0, "premium_icon", R.drawable.image_selector_launcher_subscription_entry, iconDescription, isVisible)
    val shopIconDescription = ResourceUtils.getString(R.string.launcher_go_shop)
    // Shop stays hidden by its hard-coded false flag.
    val shopButton = LauncherTopButton(1, "shop", R.drawable.image_selector_shop_more_looks_download_button, shopIconDescription, false)
    val settingIconDescription = ResourceUtils.getString(R.string.launcher_go_setting)
    val settingButton = LauncherTopButton(2, "setting", R.drawable.btn_setting_n, settingIconDescription, true)
    // Ids 0, 1, 2 are the diff keys, so each must stay distinct; list order is the display order.
    mutableListOf(premiumSubscriptionButton, shopButton, settingButton)
}
