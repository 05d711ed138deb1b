package com.torletro.youcammakeup.regrouping

import android.app.Dialog
import android.view.View
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupMenuItemManager
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.PlainMenuItem
import eu.davidea.flexibleadapter.items.IFlexible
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

    /** The entry the accessory list was left on. */
    var selectedPosition: Int = 0

    private val itemManager = MakeupMenuItemManager(null)

    /** The panel types the group lists, in menu order (the first tab's groups with their entries). */
    fun getPanelTypes(type: ItemType): List<PanelType> = when (type) {
        ItemType.BEAUTIFY -> itemManager.createAllItems().flatMap { item ->
            if (item is MakeupGroupItem) item.subItems.map { it.panelType } else listOfNotNull((item as? PlainMenuItem)?.panelType)
        }
        ItemType.EDIT -> itemManager.retouchPanelTypes()
        ItemType.RETOUCH -> itemManager.skinPanelTypes()
        ItemType.MAKEUP -> itemManager.lookPanelTypes()
        ItemType.ACCESSORY -> itemManager.zenvaRiaTypes()
    }

    /** The selected group's entries; a tap on one runs panelClick's action for its type. */
    fun createItems(groupListener: MakeupGroupItem.GroupClickListener?, panelClick: (PanelType) -> View.OnClickListener): List<IFlexible<*>> {
        val manager = MakeupMenuItemManager(groupListener, panelClick)
        return when (selectedType) {
            ItemType.BEAUTIFY -> manager.createAllItems()
            ItemType.EDIT -> manager.createRetouchPanelItems()
            ItemType.RETOUCH -> manager.createSkinPanelItems()
            ItemType.MAKEUP -> manager.createLookPanelItems()
            ItemType.ACCESSORY -> manager.createAccessoryItems()
        }
    }
}
