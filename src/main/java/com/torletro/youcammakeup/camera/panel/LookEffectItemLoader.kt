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
         * Items come out newest favorite first, as the other favorite lists show them.
         */
        private fun toLookItems(lookGUIDs: MutableList<String>): List<LookEffectItem.BaseLookItem> {
            // The data center gives the oldest favorite first; reversed in place before building the items.
            lookGUIDs.reverse()
            return lookGUIDs
                .map { LookEffectItem.PathLookItem(it) }
        }
    }
}
