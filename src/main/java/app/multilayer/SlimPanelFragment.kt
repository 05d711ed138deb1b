/*
 * Runs a slim-editing dialog panel inside the photo editing activity. onCreateView inflates a
 * themed layout and creates the bottom bar fragment, then onActivityCreated builds a SlimPanelImpl
 * child fragment, sizes and adds an EditPage viewer above it, and places the bottom bar in the
 * activity's container. Most user actions are passed to slimPanel or to the EditViewActivity. The
 * activity is looked up again on every call and skipped when it is not alive. Closing and
 * destroying the panel restore the activity's panels and reset the shared beauty and makeup modes
 * to UNDEFINED.
 */
package app.multilayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.ViewAnimations
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.ralmevik.camerapalette.CameraTheme
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ActivityState
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import app.shape.SlimPanelImpl
import app.ui.DeviceCheck
import java.lang.ref.WeakReference
import androidx.core.graphics.Insets as InsetsInfo
import viewer.EditPage

class SlimPanelFragment : BaseDialogFragment() {

    /**
     * These properties are set in onCreateView and initPanel. Reading one before then throws
     * UninitializedPropertyAccessException. currentPage is set only in attachViewerPage.
     */
    lateinit var rootView: View
    lateinit var bottomBarFragment: SlimBottomBarFragment
    lateinit var slimPanel: SlimPanelImpl
    lateinit var currentPage: EditPage

    /**
     * The lookup runs on first access, which is in onActivityCreated, after rootView exists.
     */
    private val customToast: TextView by lazy {
        rootView.findViewById<TextView>(R.id.customToast)
    }

    private fun adjustViewMarginBottom(viewId: Int, height: Int) {
        val targetView = rootView.findViewById<View>(viewId)
        (targetView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = height
        // Assigning the same params object back makes the view apply the changed margin through a
        // new layout pass.
        targetView.layoutParams = targetView.layoutParams
    }

    /**
     * Returns null when the host is not an EditViewActivity or is no longer alive, so every ?.
     * call below does nothing in that case.
     */
    private fun getEditActivity(): EditViewActivity? {
        val activity = activity
        return if (activity is EditViewActivity) {
            activity.takeIf { ActivityState.isActivityAlive(activity) }
        } else null
    }

    /**
     * The slim panel goes through the child fragment manager into this fragment's own region.
     */
    private fun replacePanelInit(fragment: Fragment) {
        childFragmentManager.beginTransaction().apply {
            replace(R.id.bottomPanelRegion, fragment)
            commit()
        }
    }

    /**
     * This uses the activity's manager, so the fragment lands in a container of the activity, not
     * of this fragment.
     */
    private fun replaceFragment(viewId: Int, fragment: Fragment) {
        activity?.supportFragmentManager?.beginTransaction()?.apply {
            replace(viewId, fragment)
            commit()
        }
    }

    /**
     * Both the viewer and the compare view get a bottom margin equal to the panel height. For
     * example, a mentionSize of 300 sets both margins to 300 px. Each call adds a new EditPage.
     */
    private fun attachViewerPage(height: Int) {
        adjustViewMarginBottom(R.id.viewerLayout, height)
        adjustViewMarginBottom(R.id.compareView, height)
        childFragmentManager.beginTransaction().apply {
            val editPage = EditPage()
            add(R.id.viewerLayout, editPage)
            commit()
            // commit() is asynchronous, so the page's view may not exist yet. setPageHidden
            // therefore treats pageView as nullable.
            currentPage = editPage
        }
    }

    private fun attachBottomBar() {
        val fragment = bottomBarFragment
        replaceFragment(R.id.slimBottomBarRegion, fragment)
    }

    fun applySlimEdit() {
        slimPanel.saveShapeAsync()
    }


    fun setPageHidden(bHide: Boolean) {
        val visiable = if (bHide) View.INVISIBLE else View.VISIBLE
        val view = currentPage.pageView
        view?.let { it.visibility = visiable }
    }

    /**
     * The activity's default panels and toolbar are restored first. Then this fragment is removed
     * from the activity's manager, sliding out unless animations are disabled.
     */
    fun closePanel() {
        val editActivity = getEditActivity()
        editActivity?.apply {
            showDefaultPanels()
            refreshImageState()
            resetToolbarState()
            scheduleCloseTimeout()
        }

        val activity = activity
        activity?.supportFragmentManager?.let {
            val transaction = it.beginTransaction()
            if (!DeviceCheck.isAnimationDisabled()) {
                transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
            }
            transaction.remove(this).commit()
        }
    }

    /**
     * With a beauty agent target, back navigation is handed to the activity and the panel is not
     * removed here. Otherwise, including when the activity is gone, closePanel runs.
     */
    fun closeWithConfirm() {
        getEditActivity()?.takeIf {
            it.hasBeautyAgentTarget()
        }?.also {
            it.handleBackNavigation()
        } ?: closePanel()
    }

    /**
     * This follows the same pattern as closeWithConfirm, but applies and exports the image
     * instead.
     */
    fun closeWithRevert() {
        getEditActivity()?.takeIf {
            it.hasBeautyAgentTarget()
        }?.also {
            it.applyAndExportImage()
        } ?: closePanel()
    }

    /**
     * The panel gets its root view and callback before its mentionSize is read. setPanelHeight
     * then attaches the viewer before the panel fragment is added.
     */
    fun initPanel() {
        slimPanel = SlimPanelImpl()
        slimPanel.apply {
            setRootView(this@SlimPanelFragment.rootView)
            setParentCallback(this@SlimPanelFragment)
            // The qualifier sends the call to this fragment's setPanelHeight, not to any member of
            // the same name on the panel.
            this@SlimPanelFragment.setPanelHeight(mentionSize)
            replacePanelInit(this)
        }
        attachBottomBar()
    }

    fun showSlimPanel() {
        // Showing and hiding differ only in the flag passed to applyUndoRedo.
        slimPanel.applyUndoRedo(true)
    }

    fun resetSlimPanel() {
        slimPanel.applyIfNeeded()
    }

    fun selectBrush(brushIndex: Int) {
        slimPanel.setWarpStrength(true, brushIndex)
    }

    fun showIapPrompt(onIapCancel: Runnable?) {
        getEditActivity()?.postWithCallback(onIapCancel, true)
    }

    fun setPanelHeight(panelHeight: Int) {
        attachViewerPage(panelHeight)
    }

    fun hideSlimPanel() {
        slimPanel.applyUndoRedo(false)
    }

    // Insets are passed through unchanged.
    override fun onApplyWindowInsets(
        v: View,
        systemBarInsets: InsetsInfo,
        originalInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        return originalInsets
    }

    fun updateUndoRedo(canUndo: Boolean, canRedo: Boolean, canApply: Boolean) {
        bottomBarFragment.state.updateButtonStates(canUndo, canRedo, canApply)
    }

    fun launchIapPreview() {
        // The preview opens only for unpurchased users of this package outside the China store.
        // Its remaining-use limit comes from CloudExportHelper.slimStatus.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()) {
            val info = PayloadPreviewInfo().apply {
                type = "Slim"
                sourceType = "photoedit_manual_slim_panel"
                backAction = "hide"
                limit_times = CloudExportHelper.slimStatus
            }
            getEditActivity()?.handleIapPreview(info)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView, so rootView and bottomBarFragment already exist.
        initPanel()

        YMKPageViewFeatureRoomEvent.builder()
            .feature(YMKFeatures.EventFeature.Slim)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()

        Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED)
        ViewAnimations.flashView(customToast)
        hidePremiumButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(CameraTheme.slimLayout(inflater.context), container, false)
        rootView.findViewById<TextView>(R.id.topbarTextView).text = getString(R.string.beautifier_slim)

        // The bottom bar holds this fragment only through a WeakReference.
        bottomBarFragment = SlimBottomBarFragment(WeakReference(this))
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shared modes are cleared before the editor is reset.
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)

        getEditActivity()?.resetEditor()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getEditActivity()?.hideFaqLobby()
    }

    override fun onResume() {
        super.onResume()
        // Purchase status is checked again on every resume, so a completed purchase hides the
        // premium button.
        if (IAPInfo.getInstance().hasPurchased()) {
            hidePremiumButton()
        }
        getEditActivity()?.refreshSubscriptionReminder()
    }

    companion object
}
