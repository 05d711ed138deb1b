/*
 * Supplies the look keys of a favorites-only list: it always reports delete mode and emits the
 * stored favorite look guids after reversing that list in place.
 */
package com.torletro.youcammakeup.camera.panel.paging

import com.torletro.youcammakeup.camera.LiveCamController
import com.torletro.youcammakeup.template.PanelDataCenter
import io.reactivex.Single

class FavoriteLookAdapter
constructor(panelController: BasePagingPanel, cameraCtrl: LiveCamController) : LookEffectAdapter<LookEffectItem.BaseLookItem>(panelController, cameraCtrl) {

    override fun isDeleteMode(): Boolean = true

    override fun fetchLookKeys(): Single<List<String>> {
        return PanelDataCenter.getFavoriteLookGuids()
                .map { lookGUIDs ->
                    lookGUIDs.reverse()
                    lookGUIDs
                }
    }
}
