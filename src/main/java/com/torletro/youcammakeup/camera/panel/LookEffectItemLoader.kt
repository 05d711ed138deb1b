package com.torletro.youcammakeup.camera.panel

import androidx.annotation.NonNull

import com.torletro.youcammakeup.camera.LiveCamController
import com.torletro.youcammakeup.template.PanelDataCenter
import io.reactivex.Single

class LookEffectItemLoader(@NonNull panel: LookEffectPanel, cameraCtrl: LiveCamController) :
    EffectDataConverter<LookEffectItem.BaseLookItem>(panel, cameraCtrl) {

    override fun loadItems(): Single<List<LookEffectItem.BaseLookItem>> {
        return PanelDataCenter.getMakeupCamFavoriteLookGuids()
            .map(::toLookItems)
    }

    override fun isLookEffect(): Boolean {
        return true
    }

    companion object {
        /**
         * Items come out ordered by GUID string, not in their stored favorite order.
         */
        private fun toLookItems(lookGUIDs: MutableList<String>): List<LookEffectItem.BaseLookItem> {
            // Sorts the given list in place before building the items.
            lookGUIDs.sort()
            return lookGUIDs
                .map { LookEffectItem.PathLookItem(it) }
        }
    }
}
