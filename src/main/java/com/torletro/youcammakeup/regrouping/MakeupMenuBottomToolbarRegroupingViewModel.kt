package com.torletro.youcammakeup.regrouping

import android.app.Dialog
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupMenuItemManager
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.PlainMenuItem
import java.lang.ref.WeakReference

/**
 * The regrouped edit menu's state: which group of items the bottom toolbar shows, and which panel types each
 * group holds (built by MakeupMenuItemManager). The toolbar's open dialogs are handed in with it.
 */
class MakeupMenuBottomToolbarRegroupingViewModel(val openDialogs: Collection<WeakReference<Dialog>>?) {

    /** The menu groups; BEAUTIFY and EDIT are the toolbar's two tabs, in tab order. */
    enum class ItemType {
        BEAUTIFY, EDIT, RETOUCH, MAKEUP, ACCESSORY;

        companion object {
            /** The group of a tab position; an unknown position reads as the first tab. */
            @JvmStatic
            fun byValue(position: Int): ItemType = entries.getOrElse(position) { BEAUTIFY }
        }
    }

    var selectedType: ItemType = ItemType.BEAUTIFY

    private val itemManager = MakeupMenuItemManager(null)

    /** The panel types the group lists, in menu order. */
    fun getPanelTypes(type: ItemType): List<PanelType> = when (type) {
        ItemType.BEAUTIFY -> itemManager.createAllItems().filterIsInstance<PlainMenuItem>().map { it.panelType }
        ItemType.EDIT -> itemManager.retouchPanelTypes()
        ItemType.RETOUCH -> itemManager.skinPanelTypes()
        ItemType.MAKEUP -> itemManager.lookPanelTypes()
        ItemType.ACCESSORY -> itemManager.zenvaRiaTypes()
    }
}
