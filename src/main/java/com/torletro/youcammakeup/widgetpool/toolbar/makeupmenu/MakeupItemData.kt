package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.MakeupMode
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType

/**
 * One entry of MakeupMenuItemManager's table: icon, title, modes, panel type and badge states. It is
 * made into the menu's rows on demand: a top-level row, a row inside a group, or a group header.
 * Tinted entries use the tinted row layout, untinted ones keep the icon's own colours. Group
 * headers carry no panel type (NONE).
 */
class MakeupItemData(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    val makeupMode: MakeupMode = MakeupMode.UNDEFINED,
    val beautyMode: BeautyMode = BeautyMode.UNDEFINED,
    val panelType: PanelType = PanelType.NONE,
    val showAd: Boolean = false,
    val isTinted: Boolean = true,
    val indicator: MakeupMenuItem.StateProvider = MakeupMenuItem.DefaultStateProvider(),
    val operation: YMKSavingPageEvent.Operation? = null,
    val groupItemClickListener: MakeupGroupItem.GroupClickListener? = null,
) {
    fun toMakeupItem(clickListener: View.OnClickListener? = null): PlainMenuItem =
        PlainMenuItem(iconRes, titleRes, clickListener, makeupMode, beautyMode, showAd, panelType, isTinted, indicator)

    fun toSubItem(clickListener: View.OnClickListener? = null): SubItem =
        SubItem(iconRes, titleRes, clickListener, beautyMode, ItemSubType.NONE, panelType, isTinted, indicator)

    fun toGroupItem(): MakeupGroupItem =
        MakeupGroupItem(iconRes, titleRes, makeupMode, operation, groupItemClickListener, indicator)
}
