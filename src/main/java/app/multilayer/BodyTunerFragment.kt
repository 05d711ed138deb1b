/*
 * Hosts the body tuner editor as a dialog fragment. After the activity is created it builds a
 * single-layer panel from the current UI face, adds a viewer page above it and puts the panel in
 * the bottom region. It then hands the panel to the page when the page is a BasePageFragment. The
 * view binding exists only between onCreateView and onDestroyView. hideBodyTuner restores the edit
 * activity's panels and removes this fragment, and onDestroy resets the shared makeup and beauty
 * modes.
 */
package app.multilayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.databinding.BodyTunerMainBinding
import app.preferences.AppSettings
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youperfect.widgetpool.panel.addphotopanel.BaseLayerPanel
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.BodyTunerSingleLayerPanel
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import com.torletro.youcammakeup.abtest.ABTestController
import androidx.core.graphics.Insets as InsetsInfo
import page.BasePageFragment
import app.ui.bodytuner.BodyTunerFragment as BodyTunerViewerFragment

class BodyTunerFragment : BaseDialogFragment() {
    /**
     * Set in onCreateView and passed to the panel in showBodyTunerPanel, so that method needs
     * onCreateView to have run first; onActivityCreated keeps that order.
     */
    lateinit var rootView: View
    /**
     * Evaluated on every read: null unless the host is an EditViewActivity that ConditionalGuards
     * reports alive, so each editor call below is skipped when detached or hosted elsewhere.
     */
    private val editActivity: EditViewActivity?
        get() {
            val activity = this.activity
            return if (activity is EditViewActivity && ConditionalGuards.isActivityAlive(activity)) {
                activity
            } else {
                null
            }
        }
    /**
     * Assigned only in showViewer; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var currentPage: Fragment
    private var _binding: BodyTunerMainBinding? = null

    /**
     * Assigned only in showBodyTunerPanel, so resetPanel before that call throws.
     */
    private lateinit var currentPanel: BaseLayerPanel
    /**
     * Pages that are not BasePageFragment never receive the panel; both currentPage and
     * currentPanel must already be assigned.
     */
    private fun notifyCurrentPanel() {
        val current = currentPage
        if (current is BasePageFragment) {
            current.attachChild(currentPanel)
        }
    }

    /**
     * Replace drops whatever fragment held bottomPanelRegion; committing with state loss avoids an
     * exception after state is saved, but the change can be lost on restore.
     */
    private fun showPanel(adjustPanel: Fragment) {
        val ft = childFragmentManager.beginTransaction()
        ft.replace(R.id.bottomPanelRegion, adjustPanel)
        ft.commitAllowingStateLoss()
    }

    /**
     * The bottom margin keeps the viewer above the panel, e.g. a panel height of 300 gives a
     * margin of 300. The cast needs a RelativeLayout parent. Because the page is added rather than
     * replaced, a second call stacks another viewer and currentPage tracks the newest.
     */
    private fun showViewer(viewBundle: Bundle?, viewerBottomMargin: Int) {
        getBinding().viewerLayout.setVisibility(View.VISIBLE)
        val params = getBinding().viewerLayout.getLayoutParams() as RelativeLayout.LayoutParams
        params.bottomMargin = viewerBottomMargin
        getBinding().viewerLayout.setLayoutParams(params)
        val tfc = childFragmentManager.beginTransaction()
        val adjustPage = BodyTunerViewerFragment()
        adjustPage.setParentPanel(this)
        adjustPage.setArguments(viewBundle)
        tfc.add(R.id.viewerLayout, adjustPage)
        tfc.commitAllowingStateLoss()
        currentPage = adjustPage
    }

    /**
     * Forwards to showViewer with the two arguments swapped into its order.
     */
    private fun showViewerInPanel(viewerBottomMargin: Int, viewBundle: Bundle?) {
        showViewer(viewBundle, viewerBottomMargin)
    }

    /**
     * Editor UI is restored only when an editor exists and is still alive. If the fragment is
     * detached, activity is null, ft is null and nothing is removed. featureName is cleared in
     * every case.
     */
    fun hideBodyTuner() {
        val editor = editActivity
        if (editor != null) {
            if (ConditionalGuards.isActivityAlive(activity)) {
                editor.showDefaultPanels()
                editor.refreshImageState()
                editor.resetToolbarState()
                editor.scheduleCloseTimeout()
            }
        }

        val fm = activity?.supportFragmentManager
        val ft = fm?.beginTransaction()
        // Low-end devices get the removal without enter/exit animations.
        if (!ABTestController.isLowEndDevice()) {
          ft?.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
        }
        ft?.remove(this)?.commitAllowingStateLoss()

        BodyTunerSingleLayerPanel.featureName = ""
    }

    /**
     * The panel gets its root view and face data before it is shown; its height is read before it
     * is attached, and the viewer receives no arguments.
     */
    fun showBodyTunerPanel() {
        val uiFace = FaceDataUnit.getCurrentUiFace()
        val adjustPanel = BodyTunerSingleLayerPanel()
        adjustPanel.setRootView(this.rootView)
        adjustPanel.setFaceData(uiFace)
        currentPanel = adjustPanel
        showViewerInPanel(adjustPanel.getPanelHeight(), null)
        showPanel(adjustPanel)
        notifyCurrentPanel()
    }

    /**
     * Throws NullPointerException outside the onCreateView to onDestroyView window.
     */
    fun getBinding(): BodyTunerMainBinding {
        return _binding!!
    }

    fun resetPanel() {
        currentPanel.resetPanel()
    }

    /**
     * Passes the runnable and true to the editor's postWithCallback; without a live editor the
     * runnable is never handed on.
     */
    fun openIapWithCancel(onIapCancel: Runnable?) {
        val editor = editActivity
        if (editor != null) {
            editor.postWithCallback(onIapCancel, true)
        }
    }

    fun showPayloadPreview(payloadPreviewInfo: IAPStruct.PayloadPreviewInfo) {
        val editor = editActivity
        if (editor != null) {
            editor.handleIapPreview(payloadPreviewInfo)
        }
    }

    /**
     * Returns the insets unchanged, so systemBarInsets has no effect here.
     */
    override fun onApplyWindowInsets(
        v: View,
        systemBarInsets: InsetsInfo,
        originalInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        return originalInsets
    }

    /**
     * Runs after onCreateView, so rootView and the binding exist when the panel is built.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showBodyTunerPanel()
        YMKPageViewFeatureRoomEvent.Builder()
            .setFeature(YMKFeatures.EventFeature.BodyTuner)
            .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()

        showPremiumButton("photoedit_body_tuner_button")
        Stylist.applyBeautyMode(BeautyMode.UNDEFINED)
        AppSettings.markBodyTileNew()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = BodyTunerMainBinding.inflate(inflater, container, false)
        rootView = _binding!!.root

        return rootView
    }

    /**
     * The shared StatusManager modes are reset even when no editor is attached; resetEditor runs
     * only for a live editor.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Set makeup mode to undefined
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)
        val editor = editActivity
        if (editor != null) {
            if (ConditionalGuards.isActivityAlive(editor)) {
                editor.resetEditor()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        editActivity?.hideFaqLobby()
        // Cleared after super so later getBinding calls fail fast instead of touching a dead view.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // The premium button is hidden only when a purchase exists and it is currently visible;
        // premiumButton may be null.
        if (IAPInfo.getInstance().hasPurchased()) {
            if (premiumButton?.visibility == View.VISIBLE) {
                hidePremiumButton()
            }
        }

        editActivity?.refreshSubscriptionReminder()
    }

    companion object {
    }
}
