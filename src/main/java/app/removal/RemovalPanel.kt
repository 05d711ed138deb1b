package app.removal

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.multilayer.BaseDialogFragment
import featureflags.FeatureFlags
import app.removal2.RemovalFragment
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youperfect.kernelctrl.ContentAwareFill
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ActivityState
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import app.ui.DeviceCheck
import androidx.core.graphics.Insets as InsetsInfo
import editor.EditPage

/**
 * A panel that handles removal interactions
 */
class RemovalPanel : BaseDialogFragment() {

    /**
     * Root view
     */
    private lateinit var rootView: View

    /**
     * Current page
     */
    lateinit var currentPage : EditPage

    /**
     * Listener for fill state
     */
    private val listener : ContentAwareFill.FillStateListener =  object: ContentAwareFill.FillStateListener {

        // A fill in progress makes the top and bottom blocking views catch clicks, so toolbar
        // actions cannot run mid-fill.
        override fun onStart() {
            setBlockingClickable(false)
        }

        // Fill finished, so the blocking views stop catching clicks again.
        override fun onEnd() {

            setBlockingClickable(true)
        }

        override fun onStateChanged(undoable: Boolean, redoable: Boolean) {
        }
    }

    /**
     * Set "proper" bottom margin to layout
     *
     * @param layoutId layout identifier
     * @param panelHeight panel height
     */
    private fun setLayoutBottomMargin(@IdRes layoutId: Int, panelHeight: Int) {
        // The layout must have MarginLayoutParams; any other params type makes this cast throw.
        val l = rootView.findViewById<View>(layoutId)
        val params = l.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = panelHeight
        // Reassigning the params is what triggers a relayout; mutating the margin alone may not be
        // picked up.
        l.layoutParams = params
    }

    /**
     * Helper method for acquiring current valid edit activity
     *
     * @return Nullable instance of edit activity
     */
    private val editActivity : EditViewActivity? get() {
        // Null when the host is not an EditViewActivity or is finishing or destroyed, so callers
        // skip activity calls.
        val a = activity
        return if (a is EditViewActivity && ActivityState.isActivityAlive(a)) a else null
    }

    /**
     * Helper method for showing a given panel.
     *
     * @param newPanel New panel to be shown
     */
    private fun showPanel(newPanel: Fragment) {
        val m = childFragmentManager
        val t = m.beginTransaction()

        // Replace new panel to bottom panel region
        t.replace(R.id.bottomPanelRegion, newPanel)
        // The transaction is committed asynchronously, so the new panel is not attached when this
        // returns.
        t.commit()
    }

    /**
     * Show remove page
     *
     * @param panelHeight Panel height
     */
    private fun showPageAt(panelHeight: Int, arg: Bundle?) {
        showPage(arg, panelHeight)
    }

    /**
     * Show remove page
     *
     * @param arg Argument
     * @param panelHeight Panel height
     */
    private fun showPage(arg: Bundle?, panelHeight: Int) {
        // Set the page's bottom margin
        setLayoutBottomMargin(R.id.viewerLayout, panelHeight)
        // The compare view gets the same margin so it lines up with the viewer above the panel.
        setLayoutBottomMargin(R.id.compareView, panelHeight)

        // Show page
        val fm = childFragmentManager
        val t = fm.beginTransaction()
        val page = EditPage()
        page.arguments = arg
        // The page is added, not replaced, so each call stacks another EditPage in the viewer
        // layout.
        t.add(R.id.viewerLayout, page)
        t.commit()

        // Hold reference
        currentPage = page
    }

    /**
     * Set the clickability of the blocking views
     *
     * @param enable true to let the blocking views pass clicks, false to make them catch clicks
     */
    private fun setBlockingClickable(enable: Boolean) {
        // The flag is inverted: enable=true makes the views non-clickable, so clicks pass through
        // them.
        rootView.findViewById<View>(R.id.topBarBlockingView).isClickable = !enable
        rootView.findViewById<View>(R.id.bottomBarBlockingView).isClickable = !enable
    }

    /**
     * set whether page is hidden
     *
     * @param bHide true if hide, false otherwise
     */
    fun setPageHidden(bHide : Boolean) {
        val v = if (bHide) View.INVISIBLE else View.VISIBLE
        // INVISIBLE keeps the page's space in the layout, unlike GONE, so the surrounding layout
        // does not shift.
        currentPage.pageView.visibility = v
    }

    private fun checkRemovalEntitlement() {
        // The premium button is shown only while the removal feature flag is on.
        if (!FeatureFlags.isRemovalFlagOn()) {
            return
        }

        showPremiumButton("photoedit_removal_button")
    }

    fun isRemovalEnabled() : Boolean {
        // Retrieve the capability of feature
        val cbl = StatusManager.getSharedInstance().isLegacyEnabled()

        return cbl
    }

    fun exitEdit() {
        val activity = editActivity;
        if (activity != null) {
            activity.showDefaultPanels()
            activity.refreshImageState()
            activity.resetToolbarState()
            activity.scheduleCloseTimeout()
        }
        // The transaction stays null when the fragment is detached, and then nothing is removed.
        var transaction : FragmentTransaction? = null
        getActivity()?.let {
            transaction = it.supportFragmentManager?.beginTransaction()
        }
        // The slide animation is skipped on devices with animations disabled; removal still
        // happens.
        if (!DeviceCheck.isAnimationDisabled() && transaction != null) {
            transaction!!.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
        }
        if (transaction != null) {
            transaction!!.remove(this)?.commit()
        }
    }

    private fun onRemovalBtnClick() {
        Log.debug("RemovalPanel", "[onRemovalBtnClick] enter")

        // Create removal panel
        val panel = RemovalFragment()

        // Set root view
        panel.setRootView(rootView)

        // Show page
        showPageAt(panel.brushSizeDp, null)

        // Show panel
        showPanel(panel)

        // Set listener
        panel.contentAwareFill.stateListener = listener
        Log.debug("RemovalPanel", "[onRemovalBtnClick] leave")
    }

    /**
     * Set up a touch blocker for the given view. Block all touch events
     *
     * @param v View to block touch event
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchBlocker(v: View) {
        // Returning true consumes every touch, so touches never reach views behind the panel.
        v.setOnTouchListener { _, _ -> true }
    }

    fun showIapDialog(onIapCancel : Runnable?) {
        editActivity?.postWithCallback(onIapCancel, true)
    }

    /** A tip clicked in the removal page: its key ("..._free_try_message") is the store's source, as the other free-trial tips open it. */
    fun handleTip(key: String?) {
        openStore(key)
    }

    fun showPayloadPreview(payloadPreviewInfo : PayloadPreviewInfo) {
        editActivity?.handleIapPreview(payloadPreviewInfo)
    }

    override fun onApplyWindowInsets(
        v: View,
        systemBarInsets: InsetsInfo,
        originalInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Insets are returned untouched, so this panel adds no padding for the system bars.
        return originalInsets
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Trigger click event directly
        onRemovalBtnClick()
        YMKPageViewFeatureRoomEvent.newBuilder()
            .setFeature(YMKFeatures.EventFeature.Removal)
            .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.edit).send()
        checkRemovalEntitlement()

        var previewInfo = PayloadPreviewInfo();
        previewInfo.type = "Removal"
        previewInfo.sourceType = "photoedit_removal_panel"
        previewInfo.backAction = "hide"
        // The remaining removal count from CloudExportHelper is passed as the preview limit.
        previewInfo.limit_times = CloudExportHelper.removalStatus
        showPayloadPreview(previewInfo)

        // The beauty mode is cleared after setup; onDestroy clears it again along with the makeup
        // mode.
        Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Retrieve root view
        val p = inflater.inflate(R.layout.removal_panel_main, container, false)
        rootView = p

        // Set up touch blocker
        setTouchBlocker(p)

        // Hold reference of widgets
        premiumButton = rootView.findViewById<View>(R.id.premiumButtonContainer)
        shineView = rootView.findViewById<View>(R.id.premiumShine)

        return p
    }

    override fun onDestroy() {
        super.onDestroy()

        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)

        // Reset edit view activity's editor
        val a = editActivity
        // The editor is reset only while the activity is still alive; otherwise this step is
        // skipped.
        if (a != null) { a.resetEditor() }
    }

    override fun onResume() {
        super.onResume()

        // Hide premium if get IAP
        if (IAPInfo.getInstance().hasPurchased()) {
            // The button is hidden only when it is showing, so repeated resumes after purchase do
            // nothing.
            val v = premiumButton
            if (v != null && v.visibility == View.VISIBLE) {
                hidePremiumButton()
            }
        }
    }

    companion object
}
