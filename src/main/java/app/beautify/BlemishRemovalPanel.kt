/*
 * Drives the blemish-removal switch panel and keeps its free-trial toast in step with the switch
 * and the remaining cloud exports. The base FeaturePanel calls the hooks defined here. The toast
 * container is shown only while the switch is on and hasRemainingCloudExports holds, and
 * initViews, applyMakeupState, setPanelActivated and onResume each recompute it. The flagged value
 * on MakeupState records whether the effect is applied. Between onActivityCreated and onDestroy
 * the panel is registered as a free-trial usage listener.
 */
package app.beautify

import android.os.Bundle
import android.view.View
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

class BlemishRemovalPanel : FeaturePanel(), PremiumFeatureFreeTrialUtils.FreeTrialUsageListener {
    private fun showRemainingCount(usageCount: Int) {
        // The toast text is built from the count passed in, which initViews takes from
        // remainingFreeTrials.
        freeTrialTextView?.text = FreeTrialToastHelper.getTryoutToastText(usageCount)
    }

    override fun getBeautyMode() = BeautyMode.BLEMISH_REMOVAL

    override val featureOption: Stylist.StylistFeature
        get() = Stylist.getInstance().blemishRemovalFeature

    /**
     * A null state, or one whose getFlagged returns null, counts as no state; a flag of false
     * still counts as a state.
     */
    override fun hasMakeupState(makeupState: MakeupState?) = makeupState?.getFlagged() != null

    override val editingButtonVisibility: Int
        get() = View.INVISIBLE

    override val freeTrialMessage: String?
        get() = IAPWebStoreHelper.getStringByKey("photoedit_blemish_free_try_message")

    // region EditingSessionPanel
    override fun onUsageCountChange(feature: PremiumFeatureFreeTrialUtils.FreeTrialFeature, usageCount: String) {
        // This only logs the change; the toast text is not refreshed here.
        Log.debug("BlemishRemovalPanel", "onUsageCountChange(): feature = " + feature.name +
                ", count = " + usageCount)
    }

    override fun initViews() {
        super.initViews()
        // This runs after super.initViews, which binds containerView. With no cloud exports left,
        // the toast is hidden instead of filled.
        if (!BeautifyFreeTrial.hasRemainingCloudExports()) {
            containerView?.visibility = View.GONE
        } else {
            showRemainingCount(BeautifyFreeTrial.remainingFreeTrials)
        }
    }

    override fun buildTaskInfo(): BeautifierTaskInfo {
        return BeautifierTaskInfo.builder().withViewEngineUpdate().reloadOriginal().withThumbnail().build()
    }

    override fun logPageView() {
        YMKPageViewFeatureRoomEvent.Builder()
                .feature(YMKFeatures.EventFeature.BlemishRemoval)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send()
    }

    override fun applyMakeupState(makeupState: MakeupState?, bApply: Boolean) {
        makeupState?.apply {
            setFlagged(bApply)
        }

        // Toast visibility changes only when a state was given; with a null state the container
        // keeps its current visibility.
        if (makeupState != null) {
            containerView?.visibility = if (bApply && BeautifyFreeTrial.hasRemainingCloudExports()) View.VISIBLE else View.GONE
        }
    }

    override fun setPanelActivated(activated: Boolean) {
        super.setPanelActivated(activated)
        containerView?.visibility = if (activated && BeautifyFreeTrial.hasRemainingCloudExports()) View.VISIBLE else View.GONE
    }

    override fun onPanelShown() {
        // This gates on purchase, package and store region but not on isBlemishUnset. The preview
        // carries the raw blemishStatus as its limit.
        if (!IAPInfo.getInstance().hasPurchased()
                && PackageUtils.isYmk()
                && !StoreProvider.CURRENT.isChina) {
            val info = IAPStruct.PayloadPreviewInfo().apply {
                type = "Blemish"
                limit_times = CloudExportHelper.blemishStatus
                sourceType = "photoedit_blemish_panel"
                backAction = "hide"
            }
            editActivity.handleIapPreview(info)
        }
    }

    override fun resetPanel(makeupState: MakeupState?) {
        makeupState?.setFlagged(false)
        setPanelActivated(false)
    }

    override fun applyMakeupSetting(makeupState: MakeupState?) {
        // Mirrors the stored flag onto the switch; a null state leaves the switch untouched.
        makeupState?.let { setPanelActivated(it.getFlagged()) }
    }

    override fun onMakeupModeChanged(newMode: BeautyMode) {
        // Entering this panel's own beauty mode turns the switch off.
        if (newMode == getBeautyMode()) {
            setPanelActivated(false)
        }
    }
    // endregion

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        PremiumFeatureFreeTrialUtils.addFreeTrialUsageListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the add in onActivityCreated, ending usage callbacks for this instance.
        PremiumFeatureFreeTrialUtils.removeFreeTrialUsageListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on resume from the current export status and switch state, since either may
        // differ from when the panel was paused.
        containerView?.visibility =
                if (BeautifyFreeTrial.hasRemainingCloudExports() && switchControl.isOn) View.VISIBLE
                else View.GONE
    }
}
