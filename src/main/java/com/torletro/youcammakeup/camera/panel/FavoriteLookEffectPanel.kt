/*
 * Look panel for favorite looks. It reports itself as the favorite panel and always keeps item
 * selection off. On every resume it counts the favorites by source and logs a tab-show event with
 * the counts. Counting happens inside the flatMap, and the result is observed on the main thread.
 * The subscription goes to addDisposable so the panel can dispose it.
 */
package com.torletro.youcammakeup.camera.panel

import android.os.Bundle

import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent
import com.torletro.youcammakeup.template.PanelDataCenter
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * panel for Makeup CAM favorite looks.
 */
class FavoriteLookEffectPanel : LookEffectPanel() {

    /**
     * Views are set up only after the parent's activity-created work has finished.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    override fun isFavoritePanel(): Boolean {
        return true
    }

    override fun setItemSelectionEnabled(enabled: Boolean) {
        // Always passes false to the parent, whatever is requested.
        super.setItemSelectionEnabled(false)
    }

    /**
     * Counts are reloaded on every resume, so each resume logs one tab-show event.
     */
    override fun onResume() {
        super.onResume()
        loadFavoriteCounts()
    }

    fun loadFavoriteCounts() {
        // favorite looks count includes PF looks + my looks.
        PanelDataCenter.getMakeupCamFavoriteLookGuids()
            .flatMap { guids: List<String> ->
                var pfLookTotal = 0
                // Example: 5 guids, of which 2 are CUSTOM, give LookCounts(5, 3, 2).
                var myLookTotal = 0
                for (guid in guids) {
                    // YMKPrimitiveData.SourceType.CUSTOM => my looks
                    if (PanelDataCenter.getLookAssertWorkerThread(guid).getSourceType() == YMKPrimitiveData.SourceType.CUSTOM) {
                        myLookTotal++
                    } else {
                        pfLookTotal++
                    }
                }
                // The total is the list size, so it always equals pfLookTotal plus myLookTotal.
                Single.just(LookCounts(guids.size, pfLookTotal, myLookTotal))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { counts: LookCounts ->
                    Log.d(TAG, "getMakeupCamFavoriteLookGuids succeed with favoriteTotal: ${counts.favoriteTotal}, pfLookTotal: ${counts.pfLookTotal}, myLookTotal: ${counts.myLookTotal}")
                    // The mode and tab category are read from liveCamCtrl when the result arrives,
                    // not when loading started.
                    YMKLiveCamEvent(YMKLiveCamEvent.Operation.TAB_PAGE_SHOW, liveCamCtrl.getMode(), liveCamCtrl.getTabCategory())
                        .setLookCounts(counts.favoriteTotal, counts.pfLookTotal, counts.myLookTotal)
                        .send()
                },
                { e: Throwable ->
                    Log.e(TAG, "getMakeupCamFavoriteLookGuids error: ", e)
                }
            ).let(::addDisposable)
    }

    /**
     * Holder passing the three counts from the flatMap to the subscriber.
     */
    inner class LookCounts(val favoriteTotal: Int, val pfLookTotal: Int, val myLookTotal: Int)

    companion object {
        private const val TAG = "FavoriteLookEffectPanel"
    }
}
