/*
 * Base fragment for slider-driven beautifier panels. A seek bar sets a strength, subclasses write
 * it into the edit state through applyProgress, and applyBeautifier renders that state with an
 * ApplyEffectTask. An optional horizontal strip of sub-item tabs picks the ItemSubType, which is
 * published to StatusManager. onActivityCreated runs initPanel, registers the face-visibility
 * listener, then does a first apply unless previewReady is already set. Image-state events resync
 * the tab selection, no-face mode and slider, and the userChanged flag is shared between the
 * slider and apply tasks.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.recyclerview.widget.RecyclerView
import app.colorpicker.EditingSessionPanel
import app.state.BeautifierCommitHelper
import app.context.PfCommon
import app.multilayer.IntentLauncher
import app.pattern.SelectableAdapter
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.unit.ScrollUtils
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.unit.sku.SkuPanel
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.ViewVisibilityUtils
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.ymk.model.ItemSubType
import futures.FutureUtils
import futures.TaskCallback
import w.dialogs.BusyIndicatorDialog

abstract class BeautifierSliderPanel : EditingSessionPanel() {

    /**
     * Forwards reset from the SKU panel to the subclass's onReset; getSkuPanelState returns this
     * listener.
     */
    val skuListener: SkuPanel.SkuListener = object : SkuPanel.SkuListenerAdapter() {
        override fun onResetClick() {
            onReset()
        }
    }
    /**
     * Read once in onActivityCreated, where it decides both whether the first apply shows a busy
     * indicator and whether it records history.
     */
    var busyIndicatorEnabled = false
    /**
     * Set by a user drag and cleared when an apply task completes or is skipped for no face. While
     * it is true the seek bar reports busy and onStartTracking skips the premium check.
     */
    var userChanged = false
    /**
     * When true, onActivityCreated skips the first apply; initPanel sets it when the photo has no
     * face.
     */
    var previewReady = false
    var completionCallback: (() -> Unit)? = null

    /**
     * Assigned only in setupItemsAdapter when getSubItemList is non-empty, so callers check
     * hasSubItemAdapter first; reading it before assignment throws.
     */
    lateinit var reshapeSubItemAdapter: ReshapeSubItemAdapter
    /** The sub-item strip under the name the newer panels use. */
    val subItemAdapter: ReshapeSubItemAdapter get() = reshapeSubItemAdapter
    var toastView: TextView? = null
        private set
    var panelContainer: ViewGroup? = null
        private set

    /**
     * Lazy so that the same instance is added to and later removed from StatusManager's
     * face-visible listeners.
     */
    val statusListener by lazy { StatusListener() }
    /**
     * Created on first use with the fragment's view at that moment; the first use is setupSeekBar
     * inside initPanel, after the view exists.
     */
    open val seekBarUnit: SeekBarUnit by lazy { SeekListener(view) }
    val recyclerView: RecyclerView by lazy { findPanelView(R.id.panel_bottom_area) as RecyclerView }
    /**
     * Empty by default, so a panel that does not override getSubItemList gets no adapter and no
     * tab strip.
     */
    private val subItems by lazy { emptyList<ReshapeSubItemAdapter.SubItem>() }

    abstract fun getEditState(): MakeupState?
    abstract fun getTaskOptions(): Stylist.StylistFeature
    /**
     * Called with edit() to write a slider value into the state that applyBeautifier renders.
     */
    abstract fun applyProgress(makeupState: MakeupState, progress: Int)
    /**
     * Truncated to Int before it reaches the slider, for example 42.7 shows as 42.
     */
    abstract fun getProgressValue(makeupState: MakeupState): Float
    open fun initSubItems() {}
    abstract fun onReset()
    /** The host's beauty mode changed (skincare EditingSessionPanel's hook); nothing to do by default. */
    open fun onBeautyModeChanged(beautyMode: com.pf.ymk.model.BeautyMode) {}

    /** A view of this panel's layout by id. */
    fun findPanelView(@IdRes id: Int): View = requireView().findViewById(id)

    open fun getShareText(): String {
        return ""
    }


    open fun getSubItemList(): List<ReshapeSubItemAdapter.SubItem> {
        return subItems
    }

    open fun notifyAdapterChanged() {
        if (hasSubItemAdapter()) {
            reshapeSubItemAdapter.notifyDataSetChanged()
        }
    }

    /**
     * initSubItems must run before setupItemsAdapter, which builds the strip from getSubItemList,
     * and setupSeekBar reads the current strength from edit(). The face-count layout is posted so
     * it runs on a later main-thread pass, after this set-up.
     */
    open fun initPanel() {
        setupBasePanel()
        initSubItems()
        setupSeekBar()
        setupItemsAdapter()
        notifyAdapterChanged()
        onStateRefresh()
        bindViews()
        if (hasNoFace()) {
            previewReady = true
        }
        PfCommon.postToMainThread {
            setupItemsByFaceCount()
        }
    }

    /**
     * The base panel's state that the set-up reads first: whether the photo has a face (the same
     * first step as FeaturePanel.initViews).
     */
    private fun setupBasePanel() {
        updateFaceState()
    }

    open fun onStateRefresh() {
    }

    /**
     * findSelectedIndex reads this sub type back from StatusManager.
     */
    fun notifyStateChanged() {
        StatusManager.getInstance().setItemSubType(itemSubType)
    }

    /**
     * Throws when newState has no makeup state. A strength of 0 or less clears the dismissed key;
     * anything above 0 marks the dialog dismissed.
     */
    open fun onSessionStateChanged(newState: SessionState) {
        val state = newState.makeupState!!
        val progress = getProgressValue(state).toInt()
        setProgress(progress)
        // Writes the truncated value back, so a stored 37.8 becomes 37 in the edit state.
        applyProgress(edit(), progress)
        if (progress > 0) {
            editActivity?.markDialogDismissed()
        } else {
            editActivity?.clearDismissedKey()
        }
    }

    open fun setProgress(progress: Int) {
        seekBarUnit.setProgressValue(progress)
    }

    @MainThread
    open fun onPreviewUpdated() {}

    override fun isPreviewEnabled(): Boolean {
        return false
    }

    open fun mapSubType(subType: ItemSubType): ItemSubType = subType

    open fun findSelectedIndex(): Int {
        val type = StatusManager.getInstance().itemSubType
        // mapSubType lets a panel map several sub types onto one tab before matching.
        val subType = mapSubType(type)

        // Falls back to the default tab (the first, unless a panel names another) when no item
        // matches the current sub type.
        return (0 until reshapeSubItemAdapter.itemCount).find {
            reshapeSubItemAdapter.getItem(it).subType == subType
        } ?: getDefaultSubItemPosition()
    }

    open fun getDefaultSubItemPosition(): Int = 0

    /** A panel's style stub step; nothing by default. */
    open fun onStyleStub() {}

    override fun onHidden() {
        // Hiding always resets the slider to 0 and clears the dismissed key, whatever strength the
        // state holds.
        seekBarUnit.setProgressValue(0)
        editActivity?.clearDismissedKey()
    }

    open fun onPreviewFinished() {
    }

    open fun onSelectionChanged(isFromUser: Boolean) {
        onStateRefresh()
    }

    fun isUnsetProgress(currentIntensity: Int, progress: Int): Boolean {
        // True only for the exact pair -1000 and 0.
        return currentIntensity == -1000 && progress == 0
    }

    open fun setupItemsAdapter() {
        // Returns with the adapter unset when the activity is gone, so later code falls into its
        // hasSubItemAdapter branches.
        if (!ConditionalGuards.isActivityAlive(editViewActivity)) return
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = CustomLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        if (!CollectionUtils.isCollectionEmpty(getSubItemList())) {
            reshapeSubItemAdapter = ReshapeSubItemAdapter(requireActivity(), getSubItemList(), getBeautyMode()).also {
                it.setNoFaceMode(hasNoFace())
                it.setOnItemClickListener(this::onItemClicked)
            }
            // Selects before the adapter is attached to the RecyclerView; this also publishes the
            // sub type and calls onSelectionChanged.
            selectSubItem(findSelectedIndex(), isFromUser = false)
            // The adapter is attached only after the strip's first layout, because
            // distributeExtraWidth needs its measured width and height.
            recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removed first so that the widths are computed only once, even if the strip
                    // lays out again.
                    recyclerView.removeOnLayoutChangeListener(this)
                    distributeExtraWidth(recyclerView, reshapeSubItemAdapter)
                    PfCommon.postToMainThread {
                        recyclerView.adapter = reshapeSubItemAdapter
                        PfCommon.postToMainThread {
                            setupItemsByFaceCount()
                        }
                    }
                }
            })
        }
    }

    override fun onImageStateChanged(result: ImageStateChangedEvent) {
        super.onImageStateChanged(result)
        // Invalid events change nothing in this panel beyond what the super call does.
        if (!result.isValid()) {
            return
        }
        val state = result.sessionState!!
        updateFaceList(state.imageStateInfo.faceList)
        if (hasSubItemAdapter()) {
            val subType = mapSubType(state.imageStateInfo.itemSubType)
            // When no tab matches the event's sub type, the current selection is kept.
            val position = getSubItemList().indexOfFirst { it.subType == subType }.takeIf { it != -1 }
            if (position != null) {
                reshapeSubItemAdapter.setSelectedPosition(position)
                if (!ScrollUtils.isPositionShown(recyclerView, position)) {
                    ScrollUtils.scrollIntoView(recyclerView, position)
                }
            }
            reshapeSubItemAdapter.setNoFaceMode(hasNoFace())
            // Re-applies the current selection after the no-face mode changes, then redraws every
            // item.
            reshapeSubItemAdapter.setSelectedPosition(reshapeSubItemAdapter.selectedPosition)
            reshapeSubItemAdapter.notifyDataSetChanged()
        }
        PfCommon.postToMainThread {
            setupItemsByFaceCount()
        }
        onSessionStateChanged(state!!)
    }

    /**
     * Runs from posted callbacks, so it checks that the fragment is still alive before touching
     * the strip or slider. No face locks the strip and disables the slider.
     */
    override fun setupItemsByFaceCount() {
        super.setupItemsByFaceCount()
        if (!ConditionalGuards.isFragmentAlive(this)) return
        if (hasNoFace()) {
            ViewVisibilityUtils.lockRecyclerView(recyclerView)
            seekBarUnit.setEnabled(false)
        } else {
            ViewVisibilityUtils.unlockRecyclerView(recyclerView)
            seekBarUnit.setEnabled(true)
        }
    }

    fun hasSubItemAdapter() = ::reshapeSubItemAdapter.isInitialized

    open fun setupSeekBar() {
        // When a drag stops, the seek bar runs a work unit built from this edit context with the
        // processing title.
        seekBarUnit.setStopAction(WorkUnits.fromEditContext(this)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .execute())
        // Shows the stored strength and writes it back, so 50.9 becomes 50 in both the slider and
        // the state.
        val currentProgress = getProgressValue(edit())
        seekBarUnit.setProgressValue(currentProgress.toInt())
        applyProgress(edit(), currentProgress.toInt())
    }

    open fun applyBeautifier(withBusyIndicator: Boolean, recordHistory: Boolean): ListenableFuture<BeautifierTaskInfo> {
        // With no face, no task runs; callers get a cancelled future, so their onSuccess does not
        // fire.
        if (hasNoFace()) {
            userChanged = false
            return Futures.immediateCancelledFuture()
        }
        val info = with(BeautifierTaskInfo.builder()) {
            // A committed step records history, preview and thumbnail; a live drag renders the
            // preview only.
            if (recordHistory) {
                withHistory()
                        .withPreview()
                        .withThumbnail()
            } else {
                withPreview()
            }
        }.setBeautyMode(getBeautyMode())
                .setItemSubType(itemSubType)
                .build()
        val future: ListenableFuture<BeautifierTaskInfo> = FutureUtils.addCallback(
                beautifierTaskAsync(
                        Stylist.BeautifierTaskFactory.ApplyEffectTask(MakeupState(edit()), info)
                                .setBusyIndicator(withBusyIndicator)
                                .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                                .setFeature(getTaskOptions())
                                .build()
                ),
                object : TaskCallback<BeautifierTaskInfo>() {
                    // Lets the next drag start run the premium check again and stops the seek bar
                    // reporting busy.
                    override fun onComplete() {
                        userChanged = false
                    }
                }
        )
        return future
    }

    fun checkPremiumFromState() {
        // Only runs when the subclass has an edit state.
        getEditState()?.let {
            editActivity.checkPremiumAccess(it)
        }
    }

    /**
     * Returns false when the strip has no adapter or no tab matches the mapped sub type; otherwise
     * it selects that tab and returns true.
     */
    fun focusOnReshapeSubItem(subType: ItemSubType, isFromUser: Boolean = false): Boolean {
        if (!hasSubItemAdapter()) {
            return false
        }
        val mappedType = mapSubType(subType)
        val position = getSubItemList().indexOfFirst { it.subType == mappedType }
        if (position == -1) {
            return false
        }
        selectSubItem(position, isFromUser)
        return true
    }

    /**
     * Order: highlight, scroll into view if hidden, publish the sub type, then let the panel
     * react.
     */
    open fun selectSubItem(position: Int, isFromUser: Boolean) {
        reshapeSubItemAdapter.setSelectedPosition(position)
        if (!ScrollUtils.isPositionShown(recyclerView, position)) {
            ScrollUtils.scrollIntoView(recyclerView, position)
        }
        notifyStateChanged()
        onSelectionChanged(isFromUser)
    }

    override fun getSkuPanelState(): SkuPanel.SkuListener = skuListener

    /**
     * Leaving a room whose mode keeps a fine-tune session (lip, brow, AI facelift), or pressing the editor's Undo in it,
     * first carries the session's last step into the photo's history, where Undo finds it; the room's history then
     * starts again.
     */
    override fun prepareSession(): ListenableFuture<BeautifierTaskInfo> {
        // The base panel always sets preview mode off, since isPreviewEnabled returns false.
        edit().setPreviewMode(isPreviewEnabled())
        // Commits only when an alternate session exists and the active one has a step to undo; the
        // local sessions are cleared after the commit.
        if (BeautifierCommitHelper.hasAlternateSession() &&
            BeautifierCommitHelper.getAlternateSessionManager(BeautifierCommitHelper.getActiveSessionId())?.canUndo() == true
        ) {
            BeautifierCommitHelper.saveCommit(MakeupState(edit()))
            BeautifierCommitHelper.statusManager.clearLocalSessions()
        }
        return super.prepareSession()
    }

    override fun onResume() {
        super.onResume()
        notifyAdapterChanged()
        // Skipped when the panel was opened from the web store or when auto focus is off.
        if (!isFromWebStore && shouldAutoFocus()) {
            if (getProgressValue(edit()) > 0) {
                editActivity?.markDialogDismissed()
            } else {
                editActivity?.clearDismissedKey()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautifier_slider, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPanel()
        registerStatusListener()
        // Done after the listener is registered; success calls onPreviewFinished, while failure,
        // including the cancelled no-face future, is only logged.
        if (!previewReady) {
            FutureUtils.addCallback(applyBeautifier(
                    busyIndicatorEnabled, recordHistory = busyIndicatorEnabled),
                    object : TaskCallback<BeautifierTaskInfo>() {
                        override fun onSuccess(result: BeautifierTaskInfo?) {
                            onPreviewFinished()
                        }

                        override fun onFailure(t: Throwable) {
                            Log.e("BeautySliderPanel", "updatePreview failed", t)
                        }
                    })
        }
    }

    private fun registerStatusListener() {
        StatusManager.getInstance().addFaceVisibleListener(statusListener)
    }

    override fun onDestroyView() {
        // Paired with registerStatusListener so a destroyed view gets no more face-visibility
        // callbacks.
        unregisterStatusListener()
        super.onDestroyView()
    }

    private fun unregisterStatusListener() {
        StatusManager.getInstance().removeFaceVisibleListener(statusListener)
    }

    private fun bindViews() {
        // The returned container is clickable and opens the store or web view with getShareText,
        // which is empty by default.
        panelContainer = FreeTrialToastHelper.addFakeToastToFragment(this, null)
        panelContainer?.setOnClickListener(this::onShareClick)
        toastView = panelContainer?.findViewById(R.id.freeTrialFakeToastTextView)
    }

    private fun onShareClick(view: View) {
        val shareText: String = getShareText()
        IntentLauncher.openStoreOrWebView(editViewActivity, shareText)
    }

    companion object {
        /**
         * The step before a drag applies a strength. applyProgress writes absolute levels into the
         * state, and every apply renders from that state, so nothing stacks and nothing is rolled back.
         */
        fun rollBackToOriginal() {}

        @JvmStatic
        fun logApplyEvent() {
            YMKApplyBaseEvent.endSession()
        }

        /**
         * Measures every tab and spreads the width left over in the tab bar evenly across them.
         */
        fun distributeExtraWidth(tabRecyclerView: RecyclerView, reshapeSubItemAdapter: ReshapeSubItemAdapter) {
            // Each tab is bound and measured off-screen with an unspecified width and at most the
            // strip's height, then its width is subtracted from the strip's inner width.
            val viewWidths = ArrayList<Int>()
            var availableWidth = tabRecyclerView.width - tabRecyclerView.paddingStart - tabRecyclerView.paddingEnd
            for (i in 0 until reshapeSubItemAdapter.itemCount) {
                val holder = reshapeSubItemAdapter.createViewHolder(
                        tabRecyclerView, reshapeSubItemAdapter.getItemViewType(i))
                reshapeSubItemAdapter.bindViewHolder(holder, i)
                holder.itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(tabRecyclerView.height, View.MeasureSpec.AT_MOST))
                holder.itemView.layout(0, 0,
                        holder.itemView.measuredWidth,
                        holder.itemView.measuredHeight)
                val viewWidth = holder.itemView.width
                viewWidths.add(viewWidth)
                availableWidth -= viewWidth
            }
            // Example: inner width 1000 and tabs of 200, 250 and 250 leave 300, so the gap is 100
            // and the widths become 300, 350 and 350. With 301 left, the gap is still 100 and the
            // last tab takes 250 + 301 - 200 = 351, so the rounding remainder goes to the last
            // tab.
            val gap = availableWidth / reshapeSubItemAdapter.itemCount
            // When the tabs already fill or overflow the strip, no widths are passed to the
            // adapter.
            if (availableWidth > 0) {
                for (i in 0 until viewWidths.size) {
                    if (i == viewWidths.size - 1) {
                        viewWidths[i] = viewWidths[i] + availableWidth - gap * (reshapeSubItemAdapter.itemCount - 1)
                    } else {
                        viewWidths[i] = viewWidths[i] + gap
                    }
                }
                reshapeSubItemAdapter.setItemWidths(viewWidths)
            }
        }
    }

    private fun onItemClicked(items: SelectableAdapter.SelectableViewHolder): Boolean {
        // Clicks go through the same selection path as programmatic focus, flagged as from the
        // user.
        selectSubItem(items.adapterPosition, isFromUser = true)
        return true
    }

    inner class SeekListener(view: View?) : SeekBarUnit.SeekBarUnit1(view) {

        override fun onStartTracking() {
            // The premium check runs once per change cycle, until an apply task clears
            // userChanged.
            if (!userChanged) {
                checkPremiumFromState()
            }
        }

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            // Ignores programmatic changes and changes after the fragment detaches.
            if (fromUser && isAttachedAlive) {
                userChanged = true
                logApplyEvent()
                applyProgress(edit(), progress)
                // While tracking, it renders without history; on release, it applies with history
                // and then calls onPreviewUpdated.
                applyBeautifier(false, !isTracking)
                if (!isTracking) {
                    onPreviewUpdated()
                }
                // Same dismissed-key rule as onSessionStateChanged: above 0 marks the dialog
                // dismissed, and 0 or less clears the key.
                if (progress > 0) {
                    editActivity?.markDialogDismissed()
                } else {
                    editActivity?.clearDismissedKey()
                }
            }
        }

        override fun isBusy(): Boolean {
            // Stays busy until the apply started by the user's change completes.
            return super.isBusy() || userChanged
        }
    }

    inner class StatusListener : StatusManager.FaceVisibleListener {
        override fun onFaceVisible(bTouch: Boolean) {
            // The slider is enabled only when a face exists and bTouch is false.
            seekBarUnit.setEnabled(!hasNoFace() && !bTouch)
        }
    }

}
