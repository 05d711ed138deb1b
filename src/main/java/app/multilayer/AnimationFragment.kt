/*
 * Hosts the animation room inside the edit activity: onCreateView inflates the layout, then
 * onActivityCreated calls showPanel, which adds a MultiLayerPage to viewerLayout, puts a
 * MultiLayerPanel in bottomPanelRegion and links the two in syncCurrentPage. The effect and
 * sticker list is built once by openEffectList and cached, and its item callbacks reach the page's
 * photoEditView according to listFunction. currentPage and currentPanel are lateinit and only
 * assigned inside showPanel, so members that read them throw if called before it has run.
 * onDestroy resets the shared StatusManager modes and AnimatedHelper, then returns the activity to
 * its default panels.
 */
package app.multilayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.feature.EffectFragment
import app.feature.ResourceCallback
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel
import com.torletro.youperfect.widgetpool.panel.addphotopanel.OnStickerChangeListener
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import app.colorpicker.TaskProvider
import app.databinding.AnimatedEffectMainBaseBinding
import app.ui.DeviceCheck
import androidx.core.graphics.Insets as InsetsInfo
import page.BasePageFragment
import java.io.FileNotFoundException

/**
 * The animation (multi-layer) room: its page and layer panel, and the effect and sticker list's callbacks (a tapped
 * item of the list is put on the page's photo).
 */
class AnimationFragment : BaseDialogFragment(), ResourceCallback, OnStickerChangeListener {
    companion object {}

    /** The effect and sticker list that Effects and Add sticker open, made on first use. */
    private var effectList: EffectFragment? = null

    /** What the open list adds: EFFECT lays a chosen item over the whole photo, STICKER adds it as a sticker. */
    private var listFunction = MultiLayerPanel.Function.STICKER

    /**
     * Non-null only from onCreateView until onDestroyView; the binding getter below throws a
     * NullPointerException outside that window.
     */
    private var _binding: AnimatedEffectMainBaseBinding? = null

    /**
     * Assigned in onCreateView; showPanel and showAnimationPage read it, so they must run after
     * the view is created.
     */
    private lateinit var rootView: View

    /**
     * Set by showAnimationPage, while currentPanel is set by showPanel; reading either one first
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var currentPage: Fragment
    private lateinit var currentPanel: MultiLayerPanel

    /**
     * Null when the host is not an EditViewActivity or ConditionalGuards reports it dead, so every
     * activity call made through it is skipped in that case.
     */
    private val editViewActivity: EditViewActivity?
        get() {
            return if (activity is EditViewActivity && ConditionalGuards.isActivityAlive(activity)) {
                activity as EditViewActivity
            } else {
                null
            }
        }

    val binding: AnimatedEffectMainBaseBinding
        get() = _binding!!

    /**
     * Removes this fragment through the activity's fragment manager, with the slide-to-bottom
     * animation unless DeviceCheck disables animations; without an activity nothing is committed
     * and the activity calls are skipped too.
     */
    fun closePanel() {
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        if (!DeviceCheck.isAnimationDisabled() && transaction != null) {
            transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
        }

        transaction?.remove(this)?.commit()
        editViewActivity?.refreshSessionState()
        editViewActivity?.resetToolbarState()
    }

    fun showPanel(bundle: Bundle?, featureRoomId: MultiLayerPanel.EntryRoom) {
        val layerPanel = MultiLayerPanel()
        layerPanel.setRootView(rootView)
        layerPanel.arguments = bundle
        // currentPanel is assigned before the page is created, so syncCurrentPage can link both
        // once the page exists.
        currentPanel = layerPanel
        // Runs before syncCurrentPage because it is what assigns currentPage.
        showPanelWithHeight(layerPanel.panelHeight, bundle)
        addPanel(layerPanel)
        syncCurrentPage()
    }

    /**
     * The two checks are independent: a BasePageFragment page gets the panel attached, and a
     * MultiLayerPage page becomes the panel's photo-edit and edit listener.
     */
    fun syncCurrentPage() {
        if (currentPage is BasePageFragment) {
            (currentPage as BasePageFragment).attachChild(currentPanel)
        }
        if (currentPage is MultiLayerPage) {
            currentPanel.setPhotoEditListener(currentPage as MultiLayerPage)
            currentPanel.setEditListener(currentPage as MultiLayerPage)
        }
    }

    fun resetPanel() {
        currentPanel.closeColorPicker()
    }

    fun addPanel(layerPanel: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        // replace swaps out any panel already in bottomPanelRegion, so only one panel is shown
        // there.
        transaction.replace(R.id.bottomPanelRegion, layerPanel)
        transaction.commit()
    }

    fun showAnimationPage(bundle: Bundle?, panelHeight: Int) {
        // The spacer's bottom margin equals the panel height, for example 300 px for a 300 px
        // panel, which keeps the page area clear of the bottom panel.
        binding.emptyPanel.visibility = View.VISIBLE
        val layoutParams = binding.emptyPanel.layoutParams as RelativeLayout.LayoutParams
        layoutParams.bottomMargin = panelHeight
        binding.emptyPanel.layoutParams = layoutParams

        val transaction = childFragmentManager.beginTransaction()
        val animationPage = MultiLayerPage(null)
        val root = rootView.findViewById<View>(R.id.animationPlayContainer)
        val rotateRoot = rootView.findViewById<View>(R.id.animationTakePhotoView)
        // The containers and the helper are set before commit, so the page already has them when
        // its lifecycle starts.
        animationPage.effectContainer = root
        animationPage.rotateRoot = rotateRoot
        animationPage.editorHelper = this
        animationPage.arguments = bundle
        // add, not replace: each call stacks another page in viewerLayout, and currentPage points
        // to the newest one.
        transaction.add(R.id.viewerLayout, animationPage)
        transaction.commit()
        currentPage = animationPage
    }

    /** The room's effect and sticker list on the page's view, opened for function (EFFECT or STICKER). */
    fun openEffectList(view: GLPhotoEditView, function: MultiLayerPanel.Function): EffectFragment {
        // Updated on every call, even when the cached list is returned, so hasFileForGuid follows
        // the most recent function; a cached list keeps the view and panel it was first built
        // with.
        listFunction = function
        return effectList ?: EffectFragment(view).also {
            it.rootFragment = this
            it.multiLayerPanel = currentPanel
            it.animationStickClicker = this
            it.stickerChangeListener = this
            effectList = it
        }
    }

    override fun onStickerClick(position: Int) {
        effectList?.onStickerItemClick(position)
    }

    /** A long press shows the removable items' delete marks. */
    override fun onStickerLongClick(position: Int) {
        effectList?.setRemoveMode(true)
    }

    /**
     * The chosen item's file (path) is put on the photo: over the whole photo as its animation effect for Effects, else
     * as a new sticker. False when there is no such file.
     */
    override fun hasFileForGuid(path: String, guid: String): Boolean {
        // Without a MultiLayerPage or its photoEditView the item cannot be applied, so the result
        // is false.
        val view = (currentPage as? MultiLayerPage)?.photoEditView ?: return false
        return try {
            if (listFunction == MultiLayerPanel.Function.EFFECT) {
                // An effect counts as added only when addAnimationEffect returns non-null.
                view.addAnimationEffect(path, guid, null) != null
            } else {
                // The current sticker count and that count plus one are passed, for example 3 and
                // 4 when three stickers already exist.
                val count = view.animationStickerCount
                view.addAnimationSticker(path, count, count + 1, guid, null)
                effectList?.onStickerAdded(guid)
                true
            }
        } catch (e: FileNotFoundException) {
            false
        }
    }

    /** A sticker removed from the list is taken off the photo. */
    override fun onGuidChosen(guid: String) {
        (currentPage as? MultiLayerPage)?.photoEditView?.removeAnimationByGuid(guid)
    }

    /** With no removable sticker left, the list leaves its remove mode. */
    override fun onReset() {
        effectList?.setRemoveMode(false)
    }

    fun showIapPage(onIapCancel: Runnable?) {
        // The cancel runnable is handed to the activity together with the true flag.
        editViewActivity?.postWithCallback(onIapCancel, true)
    }

    fun showPanelWithHeight(panelHeight: Int, bundle: Bundle?) {
        showAnimationPage(bundle, panelHeight)
    }

    fun previewPayload(payloadPreviewInfo: PayloadPreviewInfo) {
        editViewActivity?.handleIapPreview(payloadPreviewInfo)
    }

    override fun onApplyWindowInsets(v: View, systemBarInsets: InsetsInfo, originalInsets: WindowInsetsCompat): WindowInsetsCompat {
        // The insets are returned unchanged; this fragment neither consumes them nor pads for
        // them.
        return originalInsets
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val topToolBar = editViewActivity?.topToolBar
        // The toolbar gets a provider whose task future is already complete with a null result.
        topToolBar?.setTaskProvider(NullTaskProvider())
        val bundle = Bundle()
        // Both flags are read by the MultiLayerPanel through its arguments.
        bundle.putBoolean("KEY_STICKER_LAYER", true)
        bundle.putBoolean("KEY_ENTER_ANIMATION", true)
        showPanel(bundle, MultiLayerPanel.EntryRoom.ANIMATION)

        // Records a page-view event for the animation feature on the edit lobby tab.
        YMKPageViewFeatureRoomEvent.Builder().feature(YMKFeatures.EventFeature.Animation)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.edit).send()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = AnimatedEffectMainBaseBinding.inflate(inflater, container, false)
        rootView = binding.root

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        val manager = AnimatedHelper

        // The ids are checked before manager.reset() below, which comes later in this method.
        if (manager.getPrimaryId().length == 0 && manager.getSecondaryId().length == 0) {
            editViewActivity?.clearDismissedKey()
        }

        // Clears the shared makeup and beauty modes so that other rooms start from UNDEFINED.
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)
        manager.reset()
        editViewActivity?.showDefaultPanels()
        editViewActivity?.resetEditor()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        editViewActivity?.hideFaqLobby()
        // The activity's pan-zoom view is pointed back at the current session's image and redrawn
        // once this room's view is gone.
        editViewActivity?.panZoomView?.run {
            setImageId(StatusManager.getSharedInstance().getCurrentSession().imageId)
            refresh()
        }
        // Cleared after super.onDestroyView, so binding must not be used from here on.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        editViewActivity?.refreshSubscriptionReminder()
    }

    class NullTaskProvider : TaskProvider {
        override fun provideTask(): ListenableFuture<BeautifierTaskInfo> {
            val settableFuture = SettableFuture.create<BeautifierTaskInfo>()
            // The future is completed with null at creation, so listeners added later run at once.
            settableFuture.set(null)
            return settableFuture
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Redraws the activity's pan-zoom view as soon as this room's view exists.
        editViewActivity?.panZoomView?.refresh()
    }
}
