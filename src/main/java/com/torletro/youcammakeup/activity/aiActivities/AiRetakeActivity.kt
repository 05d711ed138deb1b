/*
 * Configures FaceSwapActivity for AI retake. It supplies the route name, the feature type tag and
 * the page-view event, and starts a FaceSwapHelper. onCreate marks the retake new-icon preference
 * as shown before the base setup runs.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.os.Bundle
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.utility.FaceSwapHelper
import com.pf.ymk.model.YMKFeatures
import io.reactivex.Single

class AiRetakeActivity : FaceSwapActivity() {
    private val mainPage = "aiRetakeMain"
    private val entryType = "TYPE_AI_RETAKE"

    companion object;

    override val mainRoute: String
        get() = mainPage

    override val featureType: String
        get() = entryType

    /**
     * Builds the helper from the inherited imageBuffer, entrySource and deeplink, registers this
     * activity for UI actions, and returns the helper's source-path Single to the base class.
     */
    override fun startHelper(): Single<String> {
        aiHelper = FaceSwapHelper(imageBuffer, entrySource, this, deeplink)
        aiHelper?.setUiAction(this)
        return aiHelper!!.getSourcePathObservable()
    }

    override fun trackPageView() {
        logPageView(YMKFeatures.EventFeature.AiRetake, YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        PreferenceHelper.setEditPageAiRetakeNewIconShown(true)
        super.onCreate(savedInstanceState)
    }
}
