/*
 * Runs the photo editor's bottom toolbar, which groups feature panels into item types (beautify,
 * edit, retouch, makeup, accessory) behind a two-tab TabLayout and switches between them by
 * sliding and fading the shared bottom bar container. Entry clicks go through enterPanelActions:
 * group entries take a hide or show animation, set the view model's selectedType, then queue the
 * group's content through runWhenReady. Session-backed panels go through futures whose callbacks
 * are wrapped in an activity guard. The view model's selectedType is the shared state read by tab
 * selection, switchToItemType, logging and the panel-to-group lookup. onActivityCreated must
 * initialise the lateinit views before anything touches the tabs or back button.
 */
package com.torletro.youcammakeup.regrouping

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import com.torletro.youcammakeup.activity.WebViewerExActivity
import com.torletro.youcammakeup.clflurry.YMKAllFeaturesClicksEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.ImageSessionUtils
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel.ItemType
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.ParamConfig
import com.torletro.youcammakeup.utility.ViewAnimationUtils.AnimationListenerAdapter
import com.torletro.youcammakeup.widgetpool.panel.ng.accessory.ZenvaRia
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.PlainMenuItem
import com.google.android.material.tabs.TabLayout
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import futures.FutureUtils
import locale.LanguageCode
import java.io.File
import kotlin.jvm.internal.Ref
import app.multilayer.IntentLauncher

/**
 * Replaces the base toolbar's layout and panel routing with the grouped menu, and overrides each
 * lock or restrict state with its own mix of enabled toolbar, visible items and clickable tabs.
 */
class MakeupMenuBottomToolbarRegrouping : MakeupMenuBottomToolbar() {

    companion object

    /**
     * Shared duration in milliseconds for every translate and alpha step built by the four slide
     * helpers below.
     */
    private val animationDuration = 350L
    /**
     * The lateinit views are set in setupTabLayout and findBackButton, so touching them before
     * onActivityCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var bottomTab: TabLayout
    /**
     * Found in the activity's view hierarchy, not this fragment's, and it is the view every slide
     * animation runs on.
     */
    private lateinit var bottomBarContainer: View
    private lateinit var backButton: View

    /**
     * These four listeners are built from classes that receive this fragment, and they are
     * registered in registerPanelActions.
     */
    private val reshapeClickListener: View.OnClickListener = ReshapeButtonListener(this)
    private val valsavelClickListener: View.OnClickListener = ValsavelButtonListener(this)
    private val effectsClickListener: View.OnClickListener = ValsavelPanelListener(this)
    private val peltaRelClickListener: View.OnClickListener = BeautyPanelListener(this)

    /**
     * The lambda listeners forward to methods of this class, so the same method runs from a click
     * and from a programmatic entry.
     */
    private val retouchClickListener = View.OnClickListener { onRetouchClicked(it) }
    private val makeupClickListener = View.OnClickListener { onMakeupClicked(it) }
    private val accessoryClickListener = View.OnClickListener { onAccessoryEntryClicked(it) }
    private val aiAgentClickListener = View.OnClickListener { openBeautyAgent(it) }

    override fun getLayoutResId(): Int {
        return R.layout.bottom_toolbar_main_menu
    }

    /**
     * Runs from onActivityCreated and again from enableToolbar, so each call writes the same keys
     * over the base class's entries in enterPanelActions.
     */
    override fun registerPanelActions() {
        super.registerPanelActions()
        enterPanelActions[PanelType.AI_AGENT] = aiAgentClickListener
        enterPanelActions[PanelType.RETOUCH] = retouchClickListener
        enterPanelActions[PanelType.MAKEUP] = makeupClickListener
        enterPanelActions[PanelType.ACCESSORY] = accessoryClickListener
        enterPanelActions[PanelType.RESHAPE] = reshapeClickListener
        enterPanelActions[PanelType.EFFECTS] = effectsClickListener
        enterPanelActions[PanelType.HAIR_DYE] = peltaRelClickListener
        enterPanelActions[PanelType.VALSAVEL] = valsavelClickListener

        val activity = editActivity
        if (activity != null && activity.intent != null) {
            // Opens retouch once after a home-screen pick: the extra is cleared before the
            // runnable is posted, so later calls from enableToolbar find it false and do nothing.
            if (activity.intent.getBooleanExtra("HOME_OPEN_RETOUCH_AFTER_PICK", false)) {
                activity.findViewById<View>(android.R.id.content)?.let { view ->
                    retouchClickListener?.let {
                        activity.intent.putExtra("HOME_OPEN_RETOUCH_AFTER_PICK", false)
                        // Posting to the content view defers the opening until the current setup
                        // call has returned.
                        view.post(HomeOpenRetouchRunnable(it))
                    }
                }
            }
        }
    }

    /**
     * Order matters: the tabs and their listener must exist before selectTabFromIntent selects a
     * tab, and findBackButton must set backButton before any show path calls showBackButton or
     * hideBackButton.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupTabLayout()
        registerPanelActions()
        findBackButton()
        bindFaqButton()

        selectTabFromIntent()
    }

    /**
     * Picks the lobby tab from the view model: EDIT gives the edit tab, and any other type, or a
     * missing view model, gives beautify. The same choice is written into the deep link as
     * Tab=Edit or Tab=Beautify, with OpenNewChat=true. Nothing happens when editActivity is null.
     */
    private fun openBeautyAgent(view: View) {
        editActivity?.let { activity ->
            PreferenceHelper.setEditPageBeautyAgentNewIconShown(true)
            val tabPosition =
                if (getViewModel()?.selectedType == ItemType.EDIT) {
                    YMKPageViewFeatureRoomEvent.LobbyTab.edit
                } else {
                    YMKPageViewFeatureRoomEvent.LobbyTab.beautify
                }
            val lobbyTabVal = if (tabPosition == YMKPageViewFeatureRoomEvent.LobbyTab.edit) "Tab=Edit" else "Tab=Beautify"
            IntentLauncher.startBeautyAgentWithoutParams(
                activity,
                AIHelper.EntrySource.photo_edit,
                StatusManager.getSharedInstance().imageId,
                "ymk://action/beautyAgent?${lobbyTabVal}&OpenNewChat=true",
                tabPosition
            )
        }
    }

    /**
     * The view argument is unused, so this can also be called directly; it marks the retouch
     * new-icon as seen and asks the tutorial panel for the retouch tutorial.
     */
    fun onRetouchClicked(view: View) {
        showRetouchPanel()
        PreferenceHelper.setEditPageRetouchNewIconShown(true)
        editActivity?.tutorialPanel?.showRetouchTutorial()
    }

    fun onMakeupClicked(view: View){
        this.showMakeupPanel()
    }

    /**
     * Fully locked: toolbar disabled, no items visible, and neither tab can be clicked.
     */
    override fun lockToolbar() {
        setToolbarEnabled(false)
        setVisibleItems(emptyMap())
        setFirstTabClickable(false)
        setSecondTabClickable(false)
    }

    /**
     * Unlike the locking states, this does not call setVisibleItems and instead re-registers the
     * panel actions before making both tabs clickable again.
     */
    override fun enableToolbar() {
        setToolbarEnabled(true)
        registerPanelActions()
        setFirstTabClickable(true)
        setSecondTabClickable(true)
    }

    /**
     * Same as lockToolbar except that the second tab stays clickable.
     */
    override fun disableToolbarForPanel() {
        setToolbarEnabled(false)
        setVisibleItems(emptyMap())
        setFirstTabClickable(false)
        setSecondTabClickable(true)
    }

    /**
     * Leaves only the reshape entry visible and both tabs blocked; restrictToRetouch below does
     * the same for retouch.
     */
    override fun restrictToReshape() {
        setToolbarEnabled(false)
        setVisibleItems(mapOf(PanelType.RESHAPE to reshapeClickListener))
        setFirstTabClickable(false)
        setSecondTabClickable(false)
    }

    override fun restrictToRetouch() {
        setToolbarEnabled(false)
        setVisibleItems(mapOf(PanelType.RETOUCH to retouchClickListener))
        setFirstTabClickable(false)
        setSecondTabClickable(false)
    }

    /**
     * getTabAt returns null for a missing index, so these setters do nothing when the tab does not
     * exist.
     */
    fun setSecondTabClickable(clickable: Boolean) {
        bottomTab.getTabAt(1)?.view?.isClickable = clickable
    }

    fun setFirstTabClickable(clickable: Boolean) {
        bottomTab.getTabAt(0)?.view?.isClickable = clickable
    }

    /**
     * Shows the beautify group at the given tab index. The first block sets BEAUTIFY before
     * selecting tab 0. When that changes tabs, the tab listener finds the type already matching,
     * skips its reset, and calls setItemTypeAt again with position 0. The third block queues this
     * same call again through runWhenReady with identical arguments and shows a back button that
     * closes all panels.
     */
    fun showPanelInternal(position: Int = 0, afterShow: (() -> Unit)? = null) {
        showWithAnimation(
            {
                setItemTypeAt(ItemType.BEAUTIFY, position)
                bottomTab.selectTab(bottomTab.getTabAt(0))
                hideBackButton()
            },
            {
                afterShow?.invoke()
                ImageSessionUtils.finishShow()
            },
            {
                runWhenReady {
                    showPanelInternal(position = position, afterShow = afterShow)
                }
                showBackButton { closeAllPanels() }
            })
    }

    /**
     * The hide path ends with ImageSessionUtils.notifyShown, while the show paths end with
     * finishShow. It also logs the makeup group click against the tab that is selected at that
     * moment.
     */
    fun showMakeupPanel(afterShow: (() -> Unit)? = null) {
        hideWithAnimation(
            {
                showMakeupList()
            },
            {
                afterShow?.invoke()
                logPromotionClick(YMKAllFeaturesClicksEvent.PromotionFeature.MAKEUP_GROUP)
                ImageSessionUtils.notifyShown()
            })
    }

    /**
     * Same shape as showPanelInternal, but the show step selects tab 1 and EDIT instead of tab 0
     * and BEAUTIFY.
     */
    fun showEditPanel(afterShow: (() -> Unit)?) {
        showWithAnimation(
            {
                applyEditLayout()
            },
            {
                afterShow?.invoke()
                ImageSessionUtils.finishShow()
            },
            {
                runWhenReady {
                    showEditPanel(afterShow = afterShow)
                }
                showBackButton { closeAllPanels() }
            })
    }


    /**
     * Clears and hides the back button directly, with the same effect as hideBackButton.
     */
    private fun applyEditLayout() {
        setItemTypeAt(ItemType.EDIT)
        bottomTab.selectTab(bottomTab.getTabAt(1))
        backButton.setOnClickListener(null)
        backButton.visibility = View.GONE
    }

    fun showAccessoryWithAnimation(afterShow: (() -> Unit)?) {
        hideWithAnimation({
            showAccessoryList()
        }, {
            finishShowAccessory(afterShow)
        })
    }

    /**
     * Sets MAKEUP at position 0, then queues showMakeupPanelContent. That method goes through
     * showPanelInternal, whose show step sets the type to BEAUTIFY.
     */
    private fun showMakeupList() {
        setItemTypeAt(ItemType.MAKEUP)
        runWhenReady { showMakeupPanelContent() }
        showBackButton { closeAllPanels() }
    }

    /**
     * After the hide animation, notifyRetouchGroupShown adds a tutorial scroll listener to the tab
     * controller each time this runs.
     */
    fun showRetouchPanel(afterShow: (() -> Unit)? = null) {
        hideWithAnimation({
            showRetouchList()
        }, {
            notifyRetouchGroupShown(afterShow)
        })
    }

    /**
     * Both content helpers open index 0 and differ only in their after-show step: the retouch one
     * also dismisses the tutorial before the layout is applied.
     */
    fun showMakeupPanelContent() {
        showPanelInternal(0) {
            applyToolbarLayout()
        }
    }

    fun showRetouchContent() {
        showPanelInternal(0) {
            dismissTutorialAndLayout()
        }
    }

    fun dismissTutorialAndLayout() {
        editActivity?.tutorialPanel?.dismissTutorial()
        applyToolbarLayout()
    }

    /**
     * Slots one to three are shown and the fourth is GONE. The fifth is INVISIBLE when
     * FaceDataUnit reports no faces, so it keeps its space in the layout but cannot be seen.
     */
    fun applyToolbarLayout() {
        val paramConfig = ParamConfig.ParamConfigBuilder()
            .setFirst(View.VISIBLE)
            .setSecond(View.VISIBLE)
            .setThird(View.VISIBLE)
            .setFourth(View.GONE)
            .setFifth(
                if (FaceDataUnit.hasNoFaces())
                    View.INVISIBLE else View.VISIBLE
            ).build()
        editActivity.applyVisibilityState(paramConfig)
    }

    /**
     * When the regrouping panel already exists, the mode goes straight to that panel and nothing
     * else runs. Otherwise the throttler is locked, the activity guard and canEnterMode are
     * checked, and ReshapeSessionCallback runs only while the guard is still active.
     */
    fun applyBeautyMode(beautyMode: BeautyMode? = null, itemSubType: ItemSubType? = null) {
        val regroupingPanel = editActivity.regroupingPanel
        if (regroupingPanel != null) {
            regroupingPanel.selectBeautyMode(beautyMode, itemSubType)
            return
        }
        throttler.lock()
        val activity = editActivity
        val guard = ConditionalGuards.activityCondition(activity)
        if (!guard.isActive) return

        if (!canEnterMode()) return

        FutureUtils.addCallback(future, ConditionalGuards.guardActionCallback(guard, ReshapeSessionCallback(guard, activity, this, beautyMode, itemSubType)))
    }

    /**
     * Expands the LOOK entry with NONE subtype, then runs the base class's expandForLook as the
     * after-expand step.
     */
    override fun expandForLook(complateTask: Runnable?) {
        expandPanel(BeautyMode.LOOK, ItemSubType.NONE) { super.expandForLook(complateTask) }
    }

    /**
     * Retouch counterpart of showMakeupList: sets RETOUCH, queues showRetouchContent and shows a
     * back button that closes all panels.
     */
    fun showRetouchList() {
        setItemTypeAt(ItemType.RETOUCH)
        runWhenReady { showRetouchContent() }
        showBackButton { closeAllPanels() }
    }

    fun showValsavelPanel() {
        // Returns early when a valsavel panel already exists so it is not opened twice.
        if (editActivity.findValsavelPanel() != null) return

        // The guard is checked here and again inside the callback, because saveSessionThen can
        // finish later through a future, after the activity may have gone.
        throttler.lock()
        val activity = editActivity
        val guard = ConditionalGuards.activityCondition(activity)
        if (!guard.isActive) return

        // The valsavel session callback is attached only after a local session exists for the
        // current image.
        saveSessionThen {
            if (!guard.isActive) return@saveSessionThen

            FutureUtils.addCallback(
                    future,
                    ConditionalGuards.guardActionCallback(guard, ValsavelSessionCallback(guard, activity, this))
            )
        }
    }

    fun showAccessoryList() {
        setItemTypeAt(ItemType.ACCESSORY)
        runWhenReady { showAccessoryContent() }
        showBackButton { closeAllPanels() }
    }

    /**
     * enableBackOnly and disableBack differ only in whether the back button can be clicked; both
     * keep the toolbar enabled with no items and both tabs blocked.
     */
    override fun enableBackOnly() {
        setBackButtonClickable(true)
        setToolbarEnabled(true)
        setVisibleItems(emptyMap())
        setFirstTabClickable(false)
        setSecondTabClickable(false)
    }

    override fun disableBack() {
        setBackButtonClickable(false)
        setToolbarEnabled(true)
        setVisibleItems(emptyMap())
        setFirstTabClickable(false)
        setSecondTabClickable(false)
    }

    fun setBackButtonClickable(clickable: Boolean) {
        backButton.isClickable = clickable
    }

    fun showAccessoryContent() {
        // The tab index is the view model's selectedPosition plus 4, for example 2 gives 6; a
        // missing view model gives 0 + 4 = 4.
        val position = (getViewModel()?.selectedPosition ?: 0) + 4
        val fragment = editActivity.supportFragmentManager.findFragmentById(R.id.featurePanelContainer)
        // When an ZenvaRia is already in the container, the refresh waits for that panel's
        // future instead of re-running the show animation.
        if (fragment is ZenvaRia) {
            val future = fragment.future
            FutureUtils.addCallback(future, RefreshCallback(this, position))
        } else {
            showPanelInternal(position = position)
        }
    }

    /**
     * Setting a new listener replaces the previous one, so only the last onBack passed here runs
     * on a click.
     */
    private fun showBackButton(onBack: () -> Unit) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { onBack.invoke() }
    }

    private fun hideBackButton() {
        backButton.setOnClickListener(null)
        backButton.visibility = View.GONE
    }

    /**
     * Writes the type and moves the tab controller to the position; with no view model neither
     * step happens.
     */
    fun setItemTypeAt(itemType: ItemType, position: Int = 0) {
        getViewModel()?.let { model ->
            model.selectedType = itemType
            panelController.tabController.selectTabIndex(position)
        }
    }

    /**
     * A different type runs that group's show method, which runs afterShow after its animation.
     * The current type runs afterShow at once. A null view model only logs, and afterShow never
     * runs. expandPanel relies on this to select an item in either case.
     */
    fun switchToItemType(type: ItemType, afterShow: (() -> Unit)?) {
        getViewModel()?.run {
            if (selectedType != type) {
                when (type) {
                    ItemType.EDIT -> showEditPanel(afterShow)
                    ItemType.BEAUTIFY -> showPanelInternal(afterShow = afterShow)
                    ItemType.RETOUCH -> showRetouchPanel(afterShow)
                    ItemType.MAKEUP -> showMakeupPanel(afterShow)
                    ItemType.ACCESSORY -> showAccessoryWithAnimation(afterShow)
                }
            } else {
                afterShow?.invoke()
            }
        } ?: run {
            Log.error("MakeupMenuBottomToolbarRegrouping", "ViewModel is null")
        }
    }

    /**
     * Returns the editor to a neutral state: edit flags cleared, makeup and beauty modes set to
     * UNDEFINED (the makeup change notifies listeners) and the activity unlocked. It runs before
     * every bar animation and on tab changes that switch type.
     */
    private fun resetEditorState() {
        editActivity?.clearEditFlags()
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, true)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)

        editActivity.setLocked(false)
    }

    fun showTabBar(b: (() -> Unit)? = null) {
        // If the tab bar is already visible the callback runs immediately and no slide-in starts.
        if (bottomTab.visibility == View.VISIBLE) {
            b?.invoke()
            return
        }

        // The tab becomes VISIBLE when the slide starts, so it is drawn while it moves in. The
        // distance is the tab's height, but the animation runs on bottomBarContainer.
        val translateAnimation = createTabSlideIn(object : AnimationListenerAdapter() {
            override fun onAnimationStart(animation: Animation) {
                bottomTab.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                b?.invoke()
            }
        })
        bottomBarContainer.startAnimation(translateAnimation)
    }

    /**
     * Here GONE is set only when the slide ends, so the tab stays drawn until it has moved out,
     * and the callback runs after that.
     */
    fun hideTabBar(b: (() -> Unit)?) {
        // If the tab bar is already gone the callback runs immediately and no slide-out starts.
        if (bottomTab.visibility == View.GONE) {
            b?.invoke()
            return
        }

        val translateAnimation = createTabSlideOut(object : AnimationListenerAdapter() {
            override fun onAnimationEnd(animation: Animation) {
                bottomTab.visibility = View.GONE
                b?.invoke()
            }
        })
        bottomBarContainer.startAnimation(translateAnimation)
    }

    /**
     * Uses the slide-out set, wrapping duringShowing and the after-show listener into
     * ShowBottomTabAnimationListener. Through subscribeAndRun, the first block resets the editor
     * state and starts the animation, and the second block runs afterSubscribed.
     */
    private fun showWithAnimation(
        duringShowing: () -> Unit,
        afterShow: (() -> Unit)?,
        afterSubscribed: (() -> Unit)?
    ) {
        val showAniConfirm = ShowAnimationEndListener(afterShow)
        val bottomTabAni = createBarSlideOut(
            ShowBottomTabAnimationListener(duringShowing, this@MakeupMenuBottomToolbarRegrouping, showAniConfirm)
        )

        subscribeAndRun({ startBottomBarAnimation(bottomTabAni) }, { afterSubscribed?.invoke() })
    }

    /**
     * Same build as showWithAnimation with the hide listeners, but the animation is started from
     * runAfterHide, and there is no after-subscribe step.
     */
    fun hideWithAnimation(duringHiding: () -> Unit, afterShow: (() -> Unit)?) {
        val hideAniConfirm = HideAnimationEndListener(afterShow)
        val bottomTabAni = createBarSlideOut(
            HideBottomTabAnimationListener(duringHiding, this@MakeupMenuBottomToolbarRegrouping, hideAniConfirm)
        )

        runAfterHide { startBottomBarAnimationOnHide(bottomTabAni) }
    }

    /**
     * Slides up from one container height below to its resting place while fading in. The listener
     * is on the translate child, not the set. This builder also starts the set on
     * bottomBarContainer itself before returning it. A container of height 0 gives no movement,
     * only the fade.
     */
    private fun createBarSlideIn(animationListener: AnimationListenerAdapter?): AnimationSet {
        val animationSet = AnimationSet(true)
        val translateAnimation: Animation = TranslateAnimation(
            0.0f,
            0.0f,
            bottomBarContainer.height.toFloat(),
            0.0f
        )
        // AnimationSet(true) shares one interpolator between the translate and alpha children.
        translateAnimation.duration = animationDuration

        val alpha = AlphaAnimation(0f, 1f)
        alpha.duration = animationDuration

        translateAnimation.setAnimationListener(animationListener)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alpha)
        bottomBarContainer.startAnimation(animationSet)
        return animationSet
    }

    /**
     * Moves down by the container's height while fading out, and the caller starts it. The
     * listener sits on the set, so it fires once for the whole set. Without fillAfter, the view
     * draws back at its place when the set ends unless a listener changes it.
     */
    private fun createBarSlideOut(animationListener: AnimationListenerAdapter?): AnimationSet {
        val animationSet = AnimationSet(true)
        val translateAnimation: Animation = TranslateAnimation(
            0.0f,
            0.0f,
            0.0f,
            bottomBarContainer.height.toFloat()
        )
        translateAnimation.duration = animationDuration

        val alpha = AlphaAnimation(1f, 0f)
        alpha.duration = animationDuration

        animationSet.addAnimation(translateAnimation)

        animationSet.addAnimation(alpha)
        animationSet.setAnimationListener(animationListener)

        return animationSet
    }

    private fun notifyRetouchGroupShown(afterShow: (() -> Unit)?) {
        panelController.tabController.addTabListener(TutorialScrollListener(this))
        afterShow?.invoke()
        logPromotionClick(YMKAllFeaturesClicksEvent.PromotionFeature.RETOUCH_GROUP)
        ImageSessionUtils.notifyShown()
    }

    /**
     * The tab slides move only, with no alpha step, by the tab's height; if the tab has not been
     * laid out, its height is 0 and the slide does not move.
     */
    private fun createTabSlideIn(animationListener: AnimationListenerAdapter): AnimationSet {
        val animationSet = AnimationSet(true)
        val translateAnimation: Animation = TranslateAnimation(
            0.0f,
            0.0f,
            bottomTab.height.toFloat(),
            0.0f
        )
        translateAnimation.duration = animationDuration

        animationSet.addAnimation(translateAnimation)
        animationSet.setAnimationListener(animationListener)
        return animationSet
    }

    private fun createTabSlideOut(animationListener: AnimationListenerAdapter?): AnimationSet {
        val animationSet = AnimationSet(true)
        val translateAnimation: Animation = TranslateAnimation(
            0.0f,
            0.0f,
            0.0f,
            bottomTab.height.toFloat()
        )
        translateAnimation.duration = animationDuration
        animationSet.addAnimation(translateAnimation)
        animationSet.setAnimationListener(animationListener)
        return animationSet
    }

    /**
     * Accessory end step: afterShow runs first, then notifyShown is called. Unlike the makeup and
     * retouch paths, nothing is logged.
     */
    fun finishShowAccessory(afterShow: (() -> Unit)?) {
        afterShow?.invoke()
        ImageSessionUtils.notifyShown()
    }

    /**
     * The FAQ button lives in the activity layout. It is hidden here but still gets its click
     * handler, so if it is shown elsewhere it opens the FAQ. A layout without it is skipped.
     */
    private fun bindFaqButton() {
        val faqButton = editActivity.findViewById<View>(R.id.lobby_relayout_faq)
        if (faqButton != null) {
            faqButton.visibility = View.GONE
            faqButton.setOnClickListener {
                openFaq()
            }
        }
    }

    private fun findBackButton() {
        // requireView throws IllegalStateException if the fragment's view does not exist yet.
        backButton = requireView().findViewById(R.id.back_button)
        hideBackButton()
    }

    private fun selectTabFromIntent() {
        // Bundle.getInt gives 0 when the key is missing, and ?: 0 covers a null intent or extras.
        // An index with no tab makes getTabAt return null, so nothing is selected.
        selectTabAt(activity?.intent?.extras?.getInt("TAB_POSITION") ?: 0)
    }

    fun selectTabAt(tabPosition: Int) {
        bottomTab.getTabAt(tabPosition)?.select()
    }

    /**
     * Opens the FAQ page in WebViewerExActivity, passing the language-specific URL from faqLabel,
     * top bar style 2 and the localized FAQ title.
     */
    fun openFaq() {
        val url = faqLabel
        val intent =
                Intent(activity, WebViewerExActivity::class.java)
            .putExtra("RedirectUrl", url)
            .putExtra("TopBarStyle", 2)
        intent.putExtra("Title", editActivity.getString(R.string.setting_faq))
        editActivity.startActivity(intent)
    }

    private val faqLabel: String
        get() {
            // Maps LanguageCode to a string resource. For example, "jpn" gives the jpn string,
            // "ptb" and "ptg" share the pt string, "nld" uses the det string, and any unknown code
            // falls back to enu.
            val resId = when (LanguageCode.getCode()) {
                "chs" -> R.string.lobby_relayout_faq_chs
                "cht" -> R.string.lobby_relayout_faq_cht
                "deu" -> R.string.lobby_relayout_faq_deu
                "enu" -> R.string.lobby_relayout_faq_enu
                "esp" -> R.string.lobby_relayout_faq_esp
                "fra" -> R.string.lobby_relayout_faq_fra
                "ind" -> R.string.lobby_relayout_faq_ind
                "ita" -> R.string.lobby_relayout_faq_ita
                "jpn" -> R.string.lobby_relayout_faq_jpn
                "kor" -> R.string.lobby_relayout_faq_kor
                "mal" -> R.string.lobby_relayout_faq_mal
                "nld" -> R.string.lobby_relayout_faq_det
                "ptb", "ptg" -> R.string.lobby_relayout_faq_pt
                "rus" -> R.string.lobby_relayout_faq_rus
                "tha" -> R.string.lobby_relayout_faq_tha
                "trk" -> R.string.lobby_relayout_faq_trk
                else -> R.string.lobby_relayout_faq_enu
            }
            return editActivity.getString(resId)
        }

    override fun resetMode() {
        setMode(MakeupMode.UNDEFINED, BeautyMode.UNDEFINED)
    }

    /**
     * Registers the selection listener, blocks long clicks and tooltips on tabs 0 and 1, and looks
     * up the bar container.
     */
    private fun setupTabLayout() {
        bottomTab = requireView().findViewById(R.id.makeupMenuTab)
        bottomTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab counts as position 0, and ItemType.byValue turns the position into
                // the group type.
                val selected = tab?.position ?: 0
                val itemType = ItemType.byValue(selected)

                // The type comparison must come before setItemTypeAt below, which would otherwise
                // make them always equal. A real change queues resetEditorState through
                // runAfterHide.
                if (getViewModel()?.selectedType != itemType) {
                    runAfterHide { resetEditorState() }
                }
                setItemTypeAt(itemType)
                if (ItemType.EDIT == itemType) {
                    editActivity?.tutorialPanel?.showEditTutorial()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        disableTabLongClick(bottomTab.getTabAt(0))
        disableTabLongClick(bottomTab.getTabAt(1))

        bottomBarContainer = editActivity.findViewById<View>(R.id.makeupMenuBottomToolbar)
    }

    private fun disableTabLongClick(tab: TabLayout.Tab?) {
        tab?.view?.apply {
            isLongClickable = false
            tooltipText = ""
        }
    }

    /**
     * These two starters have identical bodies: each resets the editor state just before the bar
     * animation starts.
     */
    private fun startBottomBarAnimation(set: AnimationSet) {
        resetEditorState()
        bottomBarContainer.startAnimation(set)
    }

    private fun startBottomBarAnimationOnHide(set: AnimationSet) {
        resetEditorState()
        bottomBarContainer.startAnimation(set)
    }

    private fun onAccessoryEntryClicked(view: View) {
        showAccessoryWithAnimation {
            applyToolbarLayout()
        }
    }

    /**
     * Safe cast: any other view model type, or none, yields null, and every caller treats that as
     * a missing view model.
     */
    private fun getViewModel(): MakeupMenuBottomToolbarRegroupingViewModel? = viewModel as? MakeupMenuBottomToolbarRegroupingViewModel?

    fun getCurrentItemType(): ItemType? = getViewModel()?.selectedType

    /** The group the view model is on (the editor's isEditableMenuActive). */
    fun getModelItemType(): ItemType? = getViewModel()?.selectedType

    /** The guide's end: the group's list shows, then afterShow runs. */
    fun selectItem(type: ItemType, afterShow: (() -> Unit)?) = switchToItemType(type, afterShow)

    override fun initViewModel() {
        // The view model is built with the base class's openDialogs.
        viewModel = MakeupMenuBottomToolbarRegroupingViewModel(openDialogs)
    }

    /**
     * Runs onSuccess only once a local session exists for the current image. It returns without
     * calling onSuccess when there is no activity or the activity is not alive. It calls onSuccess
     * synchronously when a session already exists. Otherwise onSuccess is passed to
     * LocalSessionInitCallback, after a forced beautifier setting has been submitted.
     */
    private fun saveSessionThen(onSuccess: Runnable) {
        val activity = editActivity ?: return
        if (!ConditionalGuards.isActivityAlive(activity)) return
        val statusManager = StatusManager.getSharedInstance()
        val imageId = statusManager.imageId

        if (statusManager.hasLocalSession(imageId)) {
            onSuccess.run()
            return
        }

        val preSavedBusySession = activity.busySession
        // An ObjectRef holds the file name so the callback can read what the dump block wrote. If
        // the buffer is null or the dump throws, the element is never set.
        val configFileName = Ref.ObjectRef<String>()

        // Dump buffer to local session
        ViewEngine.getInstance().getBuffer(imageId)?.run {
            try {
                val imageFilePath = ImageBufferHelper.dumpImageDataToFile(this, StatusManager.getGlobalSessionPath())
                configFileName.element = File(imageFilePath).name
            } catch (e: Exception) {
                Log.errorWithThrowable("MakeupMenuBottomToolbarRegrouping", "Failed to dump current ViewEngine buffer for local session", e)
            }
        }

        // The current beautifier settings are wrapped into a new BeautifySetting and submitted
        // forced; the resulting future drives LocalSessionInitCallback.
        val beautySetting = BeautifierEditCenter.getInstance().currentSettings.run {
            BeautifySetting(this)
        }
        val future = BeautifierManager.getInstance().submitBeautifierSettingForced(beautySetting)

        FutureUtils.addCallback(future, LocalSessionInitCallback(
            preSavedBusySession,
            statusManager,
            imageId,
            configFileName,
            activity,
            onSuccess))
    }

    override fun showItemForMode(makeupMode: MakeupMode?, beautyMode: BeautyMode?, itemSubType: ItemSubType?) {
        // Valsavel is excluded here because it opens through showValsavelPanel rather than the
        // reshape path.
        if (RegroupingReshapePanel.isSupportedMode(beautyMode) && beautyMode != BeautyMode.VALSAVEL) {
            // expandPanel gets NONE when the subtype is null, but applyBeautyMode receives the
            // original itemSubType, which may still be null.
            val paramSubType = itemSubType ?: ItemSubType.NONE
            expandPanel(beautyMode!!, paramSubType) { applyBeautyMode(beautyMode, itemSubType) }
        } else {
            super.showItemForMode(makeupMode, beautyMode, itemSubType)
        }
    }

    /**
     * Maps the mode and subtype to a panel type and then to its group. It switches to that group,
     * then selects the matching entry. For example, LIP_ART maps to MAKEUP.
     */
    override fun expandPanel(beautyMode: BeautyMode, itemSubType: ItemSubType, afterExpand: Runnable?) {
        val panelType = MakeupMenuBottomToolbar.getPanelType(beautyMode, itemSubType)
        switchToItemType(getItemTypeForPanel(panelType)) { expandPanelIfPresent(afterExpand, panelType) }

    }

    private
    fun expandPanelIfPresent(runnable: Runnable?, panelType: PanelType) {
        // Picks the first PlainMenuItem with this panel type. If none matches, nothing is
        // selected, but the runnable still runs.
        val matchedItem = panelController.currentItems.find { it is PlainMenuItem && it.panelType == panelType }
        matchedItem?.let { selectItemIndex(panelController.indexOf(it)) }
        runnable?.run()
    }

    override fun logPromotionClick(promotionFeature: YMKAllFeaturesClicksEvent.PromotionFeature?) {
        // Both log methods tag the event with the group of the currently selected tab, not the
        // view model's type.
        YMKAllFeaturesClicksEvent.ClicksBuilder(promotionFeature).setLobbyTab(getSelectedItemType()).send()
    }

    override fun logEventFeatureClick(eventFeature: YMKFeatures.EventFeature?) {
        YMKAllFeaturesClicksEvent.ClicksBuilder(eventFeature).setLobbyTab(getSelectedItemType()).send()
    }

    fun getSelectedItemType(): ItemType {
        // Reads the selected tab's index; for example, tab 1 gives ItemType.byValue(1).
        return ItemType.byValue(bottomTab.selectedTabPosition)
    }

    fun getItemTypeForPanel(panelType: PanelType): ItemType {
        // LIP_ART always maps to MAKEUP, before the view model is consulted.
        if (panelType == PanelType.LIP_ART) {
            return ItemType.MAKEUP
        }
        // Walks ItemType.entries in declaration order, and the return inside the inline forEach
        // leaves the whole method with the first group whose panel list contains the type. A null
        // view model, or no match, falls through to BEAUTIFY.
        getViewModel()?.let { viewModel ->
            ItemType.entries.forEach { type ->
                viewModel.getPanelTypes(type).let {
                    if (it.contains(panelType)) {
                        return type
                    }
                }
            }
        }
        return ItemType.BEAUTIFY
    }
}
