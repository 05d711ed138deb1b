/*
 * Runs a dialog panel that applies the effect from DradeZoRemovalHelper to the editing bitmap,
 * shows the result in an embedded EditPage, and swaps in a CompareView while the compare button is
 * held. onCreateView inflates the layout and builds the bottom bar, and onViewCreated then
 * installs the panels, compare button, free-trial toast and face panels and makes exitFragment the
 * activity's back action. The helper is built on the first setFeatureEnabled call and sends
 * rendered bitmaps back through updateCurView, which pushes them into ViewEngine and reloads the
 * viewer. Global state in StatusManager and the host EditViewActivity is reset in onDestroy.
 */
package com.torletro.youcammakeup

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.multilayer.BaseDialogFragment
import app.multilayer.DradeZoBottomBarFragment
import app.dradezo.DradeZoRemovalHelper
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.NoFaceDetectedPanelEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutFeatureEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.CloudSettingUtils
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.ViewAnimations
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader
import compareview.CompareView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import app.ui.DeviceCheck
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import androidx.core.graphics.Insets as InsetsInfo
import page.PageCallback
import viewanim.applyClickAnimation
import viewer.EditPage
import w.dialogs.AlertDialog

/**
 * editingImage is kept for the fragment's lifetime and handed to the helper when initDradeZoHelper
 * first builds it.
 */
class DradeZoRemovalFragment(val editingImage: Bitmap) : BaseDialogFragment() {
    /**
     * Resolves the download-hint view, which showDownloadProgress toggles; the no-face panel
     * itself is looked up by R.id.noFaceFoundPanel elsewhere. Both lazy views read rootView, so
     * first access must come after onCreateView.
     */
    val noFaceFoundPanel: View by lazy { rootView.findViewById<View>(R.id.double_chin_removal_download_hint_view) }
    private val customToastView: TextView by lazy { rootView.findViewById<TextView>(R.id.customToast) }
    /**
     * Any finger going down adds a fresh CompareView, and any finger lifting removes it, even
     * while another finger is still down. Other events such as moves fall through to performClick
     * and are not consumed.
     */
    val compareTouchListener = View.OnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                addCompareView()
                mCompareBtn.isPressed = true
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                removeCompareView()
                mCompareBtn.isPressed = false
                true
            }
            else -> {
                v.performClick()
                false
            }
        }
    }

    /**
     * Filled through addSubscription and cleared in onDestroy.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Assigned in onCreateView; addBottomBar and setCompareEnabled both need it set first.
     */
    lateinit var bottomBar: DradeZoBottomBarFragment
    private var compareView: CompareView? = null
    /**
     * Set by addEditPage during setupPanels; setCompareViewHidden, viewerInfo and updateCurView
     * throw if they run before that.
     */
    private lateinit var currentPage: EditPage
    private lateinit var rootView: View
    private var freeTrialView: View? = null
    /**
     * Set in setupCompareButton from onViewCreated, which runs before onResume reads
     * isCompareButtonEnabled.
     */
    private lateinit var mCompareBtn: View
    /**
     * Stays null until setFeatureEnabled first runs, so the onResume and onDestroy calls on it are
     * null-safe.
     */
    var dradeZoHelper: DradeZoRemovalHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.independent_flutter_base_layout, container, false)
        rootView.findViewById<TextView>(R.id.topbarTextView).text = getString(R.string.beautifier_double_chin_removal)
        // The bottom bar holds this fragment only through a weak reference.
        bottomBar = DradeZoBottomBarFragment(WeakReference(this))
        return rootView
    }

    override fun onDestroy() {
        dradeZoHelper?.releaseBitmaps()

        // Clears the makeup and beauty modes so the editor does not keep this feature's mode after
        // the panel closes.
        StatusManager.getInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getInstance().beautyMode = BeautyMode.UNDEFINED

        subscriptions.clear()
        // Passing false clears FLAG_SECURE on builds where setScreenshotProtection acts at all.
        setScreenshotProtection(false)
        updateFreeTrialView(false, null)
        super.onDestroy()
        // Runs after super.onDestroy, and only if the host is still an alive EditViewActivity.
        editActivity?.resetEditor()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        editActivity?.hideFaqLobby()
    }

    override fun onResume() {
        super.onResume()
        // The compare button is enabled only while the effect is on, so the trial toast comes back
        // on resume only when the trial is active and the effect is applied.
        updateFreeTrialView(DradeZoRemovalHelper.isFreeTrialActive() && isCompareButtonEnabled, dradeZoHelper?.getRemainingTrialText())

        if (IAPInfo.getInstance().hasPurchased()) {
            hidePremiumButton()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupPanels must come first because it adds the EditPage and bottom bar;
        // setupFreeTrialView needs this.view, which exists only from this callback onward.
        setupPanels()
        setupNoFacePanelClick()
        setupCompareButton()
        setupFreeTrialView()
        updateFaceFoundPanels()
        showPremiumButton("photoedit_body_tuner_button")

        YMKPageViewFeatureRoomEvent.builder()
                .faceCount(StatusManager.getInstance().faceCount)
                .feature(YMKFeatures.EventFeature.DradeZoRemoval)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send()

        Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED)

        // Routes the activity's back handling to exitFragment.
        setBackRunnable { exitFragment() }
    }

    fun setCompareViewHidden(bHide: Boolean) {
        // INVISIBLE keeps the viewer's layout space, so restoring it causes no relayout jump.
        val visibility = if (bHide) View.INVISIBLE else View.VISIBLE

        currentPage.viewer?.also {
            it.visibility = visibility
        }
    }

    fun setupCompareButton() {
        mCompareBtn = rootView.findViewById(R.id.featureRoomCompareBtn)
        mCompareBtn.setOnTouchListener(compareTouchListener)
        // Starts disabled; setFeatureEnabled and setCompareEnabled turn it on once the effect is
        // applied.
        mCompareBtn.isEnabled = false
    }

    fun initDradeZoHelper() {
        // The helper calls back into updateCurView with each bitmap it renders.
        dradeZoHelper = DradeZoRemovalHelper(::updateCurView, this, editingImage)
    }

    private fun setupFreeTrialView() {
        freeTrialView = FreeTrialToastHelper.addFakeToastToFragment(this, this.view)
        // Tapping the trial toast opens the store with this source tag.
        freeTrialView?.setOnClickListener { openStore("photoedit_double_chin_free_try_message") }
    }

    fun setupPanels() {
        showPanelLayout(panelHeight)
        addBottomBar()
    }

    fun addBottomBar() {
        replaceFragment(R.id.slimBottomBarRegion, bottomBar)
    }

    /**
     * Visibility needs both an active trial and enable. The text changes only when enable is true
     * and message is non-null, so disabling keeps the previous text.
     */
    fun updateFreeTrialView(enable: Boolean, message: String?) {
        freeTrialView?.visibility = if (DradeZoRemovalHelper.isFreeTrialActive() && enable) View.VISIBLE else View.GONE
        if (enable && message != null) {
            freeTrialView?.findViewById<TextView>(R.id.freeTrialFakeToastTextView)?.text = message
        }
    }

    val isCompareButtonEnabled: Boolean
        get() = mCompareBtn.isEnabled

    /**
     * Keeps the compare button and both switch states on the bottom bar in step.
     */
    fun setCompareEnabled(enable: Boolean) {
        mCompareBtn.isEnabled = enable
        bottomBar.controller.setSwitchState(enable)
        bottomBar.setSwitchOn(enable)
    }

    private val isFaceDetected: Boolean
        get() = FaceDataUnit.needsFaceReset()

    val isFeatureUnlocked: Boolean
        get() = EditViewActivity.getBeautyModes().contains(BeautyMode.DOUBLE_CHIN_REMOVAL) && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina


    fun setFeatureEnabled(enable: Boolean) {
        if (dradeZoHelper == null) {
            initDradeZoHelper()
        }

        // Only enabling needs the network. Offline, it shows a retry dialog and returns before the
        // event, the toast and applyOrRevert run, while disabling still goes ahead offline.
        if (!YMKNetworkAPI.isNetworkAvailable() && enable) {
            showErrorMessage(R.string.network_not_available, true)
            return
        }

        YMKTryoutFeatureEvent.FeatureEventBuilder("double_chin")
                .setSource(YMKTryoutFeatureEvent.TryOutSource.Lobby)
                .send()

        updateFreeTrialView(enable, dradeZoHelper?.getRemainingTrialText())
        mCompareBtn.isEnabled = enable
        dradeZoHelper?.applyOrRevert(enable, true)
        // FLAG_SECURE is requested only while the effect is on and isFeatureUnlocked holds;
        // turning the effect off asks to clear it.
        setScreenshotProtection(isFeatureUnlocked && enable)
        val activity = activity
        if (activity is EditViewActivity)
            // Enabling marks the activity's dialog as dismissed and disabling clears that key.
            if (enable) activity.markDialogDismissed() else activity.clearDismissedKey()
    }

    /**
     * There are three outcomes. Without saveToGlobal it just exits. With saveToGlobal and
     * isFeatureUnlocked it only posts a null IAP cancel action and stays open. Otherwise it
     * exports the result, runs detection and exits in that callback.
     */
    fun saveImage(saveToGlobal: Boolean) {
        if (saveToGlobal) {
            if (isFeatureUnlocked) {
                setIapCancelAction(null)
            } else {
                // The busy indicator opens before the result checks, so both branches below close
                // it before exiting.
                val editUnit = getEditUnit()
                val image = StatusManager.getInstance().getImageState(StatusManager.getInstance().imageId)
                val helper = dradeZoHelper
                if (image != null && helper != null && helper.getResultBitmap() != null) {
                    val buf = ImageBufferWrapper(helper.getResultBitmap())
                    val path = helper.exportEditingImage(helper.getImageId(), buf)
                    val bitmap = helper.getResultBitmap()!!
                    helper.runDetection(path, bitmap) {
                        editUnit?.close()
                        exitEditor()
                    }
                } else {
                    editUnit?.close()
                    // With no image state, helper or result bitmap, it skips export and exits at
                    // once.
                    exitEditor()
                }
            }
        } else {
            exitEditor()
        }
    }

    private fun setScreenshotProtection(enable: Boolean) {
        // Acts only on Google Play builds that are not Ymk4b; other builds leave the window flags
        // untouched.
        if (!PackageUtils.isNotGooglePlay() && !PackageUtils.isYmk4b()) {
            // When the test config allows screenshots, the flags are left as they are.
            if (TestConfigHelper.getInstance().isEnableScreenshot()) {
                return
            }
            // Purchasers always get FLAG_SECURE cleared, whatever enable says.
            if (IAPInfo.getInstance().hasPurchased()) {
                Log.w("DradeZoRemovalFragment", "setScreenshotProtection, subscribed, early return.")
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                return
            }
            // The flag is added only when the cloud setting is on and enable is true; otherwise it
            // is cleared.
            if (CloudSettingUtils.isScreenshotProtectEnabled() && enable) {
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    private fun updateFaceFoundPanels() {
        // Returns early when the fragment is no longer alive, so no views are touched.
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        // The tap-to-add-face hint is hidden in every case.
        rootView.findViewById<View>(R.id.tapToAddFace).visibility = View.GONE
        if (isFaceDetected) {
            setNoFaceFoundVisibility(View.VISIBLE)
        } else {
            setNoFaceFoundVisibility(View.GONE)
        }
    }

    private fun setNoFaceFoundVisibility(visibility: Int) {
        val view = rootView.findViewById<View>(R.id.noFaceFoundPanel)
        view?.visibility = visibility
    }

    private fun setupNoFacePanelClick() {
        val noFaceFoundPanel = rootView.findViewById<View>(R.id.noFaceFoundPanel)
        // Each tap on the no-face panel sends a SHOW analytics event after the click animation.
        applyClickAnimation(noFaceFoundPanel, this) { NoFaceDetectedPanelEvent(NoFaceDetectedPanelEvent.Operation.SHOW).send() }
    }

    override fun onApplyWindowInsets(v: View, systemBarInsets: InsetsInfo, originalInsets: WindowInsetsCompat): WindowInsetsCompat {
        // Returns the insets unchanged and ignores systemBarInsets.
        return originalInsets
    }

    private fun replaceFragment(originalFragmentId: Int, newFragment: Fragment) {
        // Uses the activity's fragment manager rather than childFragmentManager. With no activity,
        // nothing is committed.
        val transaction = activity?.supportFragmentManager?.beginTransaction()

        transaction?.replace(originalFragmentId, newFragment)
        transaction?.commit()
    }

    fun showPanelLayout(panelHeight: Int) {
        // The viewer and compare containers both get a bottom margin of panelHeight so the bottom
        // bar does not cover them, and only then is the EditPage added.
        setLayoutBottomMargin(R.id.viewerLayout, panelHeight)
        setLayoutBottomMargin(R.id.compareView, panelHeight)
        addEditPage()
    }

    private fun exitFragment() {
        val editActivity = editActivity

        // Resets the beauty mode and refreshes the activity's image, toolbar and views before the
        // fragment is removed.
        StatusManager.getInstance().beautyMode = BeautyMode.UNDEFINED

        editActivity?.refreshImageState()
        editActivity?.resetToolbarState()
        editActivity?.scheduleCloseTimeout()
        editActivity?.restorePanelLayout()
        editActivity?.refreshViews()

        val transaction = activity?.supportFragmentManager?.beginTransaction()
        // The slide-out animation is skipped when animations are disabled. The fragment is
        // removed either way.
        if (!DeviceCheck.isAnimationDisabled()) {
            transaction?.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
        }
        transaction?.remove(this)?.commit()
    }

    fun setLayoutBottomMargin(@IdRes layoutId: Int, panelHeight: Int) {
        val compareView = rootView.findViewById<View>(layoutId)
        // The view's layoutParams must be MarginLayoutParams or the cast throws; assigning them
        // back triggers a relayout.
        val cParms = compareView.layoutParams as ViewGroup.MarginLayoutParams
        cParms.bottomMargin = panelHeight
        compareView.layoutParams = cParms
    }

    private fun addEditPage() {
        val transaction = childFragmentManager.beginTransaction()
        val editPage = EditPage()

        transaction.add(R.id.viewerLayout, editPage)
        transaction.commit()

        // commit is asynchronous, so currentPage is set before the EditPage has attached and
        // created its viewer.
        currentPage = editPage
    }

    fun removeCompareView() {
        // Returns at once when no compare view is showing, so repeated release events do nothing.
        val compareView = compareView ?: return

        val transaction = childFragmentManager.beginTransaction()

        compareView.release()
        transaction.remove(compareView)

        try {
            // commitAllowingStateLoss lets removal go through after state is saved. If it still
            // throws, the reference is kept and the error only logged.
            transaction.commitAllowingStateLoss()
            this.compareView = null
        } catch (e: Exception) {
            Log.debugWithThrowable("DradeZoRemovalFragment", "Compare exception", e)
        }

        // Makes the EditPage viewer visible again after the compare view is gone.
        setCompareViewHidden(false)
    }

    fun addCompareView() {
        val transaction = childFragmentManager.beginTransaction()

        // Each call builds a new CompareView and replaces whatever is in the container.
        compareView = CompareView()
        transaction.replace(R.id.compareView, compareView!!)

        transaction.commit()
    }

    val panelHeight: Int
        get() = ResourceUtils.getDimensionPixels(R.dimen.t100dp)

    fun showErrorMessage(@StringRes content: Int, canRetry: Boolean) {
        // Posts to the UI thread so callers on background threads can show the dialog.
        activity?.runOnUiThread {
            if (canRetry) {
                // retry / ok
                AlertDialog.ThemedBuilder(activity as Activity)
                        .setNoTitleStyle()
                        .setMessage(content)
                        .setPositiveButton(R.string.more_retry) { dialog: DialogInterface?, wich: Int ->
                            setFeatureEnabled(true)
                            // Retry calls setFeatureEnabled(true) again, which shows this dialog
                            // again if still offline; compare is enabled only when the network is
                            // now up.
                            if (YMKNetworkAPI.isNetworkAvailable()) {
                                setCompareEnabled(true)
                            }
                        }
                        .setNegativeButton(R.string.dialog_Ok) { dialog: DialogInterface?, wich: Int ->
                            setFeatureEnabled(false)
                            // OK turns the effect off and disables compare.
                            setCompareEnabled(false)
                        }
                        .show()
            } else {
                // only ok
                AlertDialog.ThemedBuilder(activity as Activity)
                        .setNoTitleStyle()
                        .setMessage(content)
                        .setPositiveButton(R.string.dialog_Ok) { dialog: DialogInterface?, which: Int -> setCompareEnabled(false) }
                        .show()
            }
        }
    }

    /**
     * Opens a busy indicator and returns its session; the caller must close it.
     */
    fun getEditUnit(): BusySession? = editActivity?.showBusyIndicator()

    // Shows the busy indicator and the download hint; the returned callback hides both.
    fun showDownloadProgress(): () -> Unit {
        val busySession = editActivity?.showBusyIndicator(0L, 0)
        noFaceFoundPanel.visibility = View.VISIBLE
        // The returned callback closes the busy session and hides the hint again, so it should be
        // called once the download ends.
        return {
            busySession?.close()
            noFaceFoundPanel.visibility = View.GONE
        }
    }

    fun setIapCancelAction(onIapCancel: Runnable?) {
        // Hands the runnable, possibly null, to the activity's postWithCallback.
        editActivity?.postWithCallback(onIapCancel, true)
    }

    val viewerInfo: PageCallback.ViewerState
        get() = currentPage.showMasterGetViewerInfo()

    fun setToastText(text: String) {
        customToastView.text = text
        ViewAnimations.flashView(customToastView)
    }

    /**
     * The buffer for the current image id must be replaced before the reloads. curView is reloaded
     * with forceReload under the viewer role, then cachedImage with default options.
     */
    fun updateCurView(bitmap: Bitmap) {
        val engine = ViewEngine.getInstance()
        engine.setImageBuffer(StatusManager.getInstance().imageId, ImageBufferWrapper(bitmap))

        val option = ImageLoader.LoadOptions()
        option.forceReload = true
        option.taskParam = ViewEngine.TaskParam(ViewEngine.TaskRole.ROLE_SV_VIEWER)
        currentPage.viewer.loadBuffer(ImageLoader.BufferName.curView, option)
        currentPage.viewer.loadBuffer(ImageLoader.BufferName.cachedImage, ImageLoader.LoadOptions())
    }

    /**
     * Null when the host is not an EditViewActivity or is no longer alive, which makes every
     * activity call through it a no-op then.
     */
    private val editActivity: EditViewActivity?
        get() {
            val activity = activity
            return if (activity is EditViewActivity && ConditionalGuards.isActivityAlive(activity)) {
                activity
            } else {
                null
            }
        }

    private fun exitEditor() {
        val editActivity = editActivity
        // Exiting goes through the activity's back lock.
        editActivity?.tryLockBack()
    }

    private fun setBackRunnable(backRunnable: Runnable) {
        editActivity?.addRunnableToGate(backRunnable)
    }

    fun showIapPreview() {
        // Skipped for purchasers, non-Ymk packages and the China store, the same conditions as
        // isFeatureUnlocked apart from the beauty-mode check.
        if (IAPInfo.getInstance().hasPurchased() || !PackageUtils.isYmk() || StoreProvider.CURRENT.isChina) {
            return
        }
        val previewInfo = PayloadPreviewInfo()
        previewInfo.type = "DradeZo"
        previewInfo.sourceType = "photoedit_double_chin_panel"
        previewInfo.backAction = "hide"
        // The limit comes from CloudExportHelper.dradeZoStatus.
        previewInfo.limit_times = CloudExportHelper.dradeZoStatus

        editActivity?.handleIapPreview(previewInfo)
    }

    companion object {}

    override fun addSubscription(subscription: Disposable?) {
        // A null subscription throws NullPointerException from the non-null assertion.
        subscriptions.add(subscription!!)
    }
}
