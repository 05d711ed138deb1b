/*
 * Drives the teeth-whitener slider panel through BeautifierSliderPanel hooks. It tracks free
 * trials, uses one on each state refresh, and shows their count in a toast. The panel container is
 * visible only while the whitening strength is positive and cloud quota remains. Edits write the
 * strength into a MakeupState, and a purchase preview appears for users who have not bought.
 */
package app.dradezo

import android.view.View
import android.widget.TextView
import androidx.annotation.MainThread
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.ToastUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.BeautifierSliderPanel
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import app.state.BeautifierCommitHelper

class TeethWhitenerPanel : BeautifierSliderPanel() {
    /**
     * Computed on first access and then cached, so trials used later in the session do not change
     * this value.
     */
    val MaxProgress: Lazy<Int> = lazy { computeMaxProgress() }

    // Allowed free trials minus those already used
    private fun computeMaxProgress(): Int {
        // With a status of 5 and a used count of "2" this gives 3; a non-numeric count makes
        // parseInt throw NumberFormatException.
        return CloudExportHelper.teethWhitenStatus - Integer.parseInt(PremiumFeatureFreeTrialUtils.getTrialUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.TEETH_WHITENER))
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.TEETH_WHITENER
    }

    /**
     * Does nothing when the toast view is absent.
     */
    private fun showProgressText(canUseNum: Int) {
        val v: TextView? = toastView
        if (v != null) {
            v.text = FreeTrialToastHelper.getTryoutToastText(canUseNum)
        }
    }

    override fun initSubItems() {

    }

    override fun initPanel() {
        super.initPanel()
        // Warns with a toast when the current face is not flagged, yet the panel still opens.
        if (!FaceDataUnit.isCurrentFaceFlagged()) {
            ToastUtils.showToastResIdWithDuration(R.string.no_teeth_detected, 0)
        }
        // Eligible users see their remaining trials, while others have the container hidden.
        if (TeethWhitenerFeature.isEligible()) {
            showProgressText(TeethWhitenerFeature.getRemainingFreeTrials())
        } else {
            val v: View? = panelContainer
            if (v != null) {
                v.setVisibility(View.GONE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val lastState: AbstractMakeupState = BeautifierCommitHelper.getLastMakeupState()
        // Resyncs visibility with the last committed teeth-whitener strength each time the panel
        // resumes.
        updatePanelVisibility(lastState.getTeethWhitener())
    }

    override fun onStateRefresh() {
        // Uses up one free trial on every state refresh.
        PremiumFeatureFreeTrialUtils.useFreeTrial(BeautyMode.TEETH_WHITENER)
    }

    override fun onReset() {
        YMKPageViewFeatureRoomEvent.Builder().feature(YMKFeatures.EventFeature.TeethWhitener)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send()
    }

    override fun onHidden() {
        super.onHidden()
        // Passing 0 always yields GONE, whatever the quota.
        updatePanelVisibility(0f)
    }

    @MainThread
    override fun onPreviewUpdated() {
        // The preview shows only when all three checks pass; limit_times carries the total trial
        // allowance, not the remaining count.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()) {
            val payload: IAPStruct.PayloadPreviewInfo = IAPStruct.PayloadPreviewInfo()
            payload.type = "TeethWhiten"
            payload.sourceType = "photoedit_teeth_whitener_panel"
            payload.backAction = "hide"
            payload.limit_times = CloudExportHelper.teethWhitenStatus
            getEditActivity().handleIapPreview(payload)
        }
    }

    override fun getEditState(): MakeupState? {
        val state: MakeupState = MakeupState()
        // The default edit state applies the full strength of 100.
        state.setTeethWhiten(100f)
        return state
    }

    override fun getTaskOptions(): Stylist.StylistFeature {
        return Stylist.getInstance().teethWhitenerFeature
    }

    override fun getShareText(): String {
        val shareMsg: String? = IAPWebStoreHelper.getStringByKey("photoedit_teeth_whitener_free_try_message")
        // A missing message yields an empty string rather than null.
        return shareMsg ?: ""
    }

    override fun getProgressValue(makeupState: MakeupState): Float {
        // Negative stored values are reported as 0, so -1 becomes 0.
        return if (makeupState.getTeethWhitener() >= 0) makeupState.getTeethWhitener() else 0f
    }

    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        makeupState.setTeethWhiten(progress.toFloat())
        // Visibility is refreshed after every slider change, so a progress of 0 hides the
        // container.
        updatePanelVisibility(makeupState.getTeethWhitener())
    }

    fun updatePanelVisibility(strength: Float) {
        val panelContainer: View? = this.panelContainer
        if (panelContainer != null) {
            val visibility: Int =
                if (strength > 0 && TeethWhitenerFeature.hasCloudQuota()) View.VISIBLE else View.GONE
            panelContainer.visibility = visibility
        }
    }
}
