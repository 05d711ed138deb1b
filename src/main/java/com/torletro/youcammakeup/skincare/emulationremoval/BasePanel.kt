/*
 * An abstract editing panel where a slider sets an effect's intensity on the edit state and
 * re-renders a preview, and a horizontal strip of sub-item tabs picks which sub-type StatusManager
 * records. onActivityCreated runs initViews, which sets up the slider, the tab strip and the
 * toast. It then registers the face-visibility listener and may start a first preview. Each user
 * slider change goes through SliderCallback, which sets previewInProgress, writes the intensity
 * and calls applyPreview; the completion callback of applyPreview clears the flag, and isBusy
 * reads it meanwhile. Subclasses supply stylistStage, getIntensity, applyIntensity and
 * makeupState, and image-state changes feed back into the slider through onSessionStateChanged.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import app.pattern.SelectableAdapter
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.ScrollUtils
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.unit.sku.SkuPanel
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.ReshapeSubItemAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import app.context.PfCommon
import futures.FutureUtils
import futures.TaskCallback
import kotlin.jvm.JvmStatic
import app.multilayer.IntentLauncher
import w.dialogs.BusyIndicatorDialog

abstract class BasePanel : EditingSessionPanel() {
    companion object {
        /**
         * Ends the YMKApplyBaseEvent session; the slider callback calls it on every user change
         * before writing the new intensity.
         */
        @JvmStatic
        fun logApplyEvent() {
            YMKApplyBaseEvent.endSession()
        }

        /**
         * Measures each tab at its natural width with a throwaway view holder, then spreads the
         * strip's spare width over the tabs. For example, with 1000 available and tabs of 200, 250
         * and 300, 250 is left over and the default share is 83, so the widths become 283, 333 and
         * 384, which add up to exactly 1000.
         */
        fun distributeItemWidths(
            tabRecyclerView: RecyclerView,
            reshapeSubItemAdapter: ReshapeSubItemAdapter
        ) {
            val itemWidths = ArrayList<Int>()

            // Calculate the remaining width and the default width of each item.
            val availableWidth: Int = tabRecyclerView.width - tabRecyclerView.paddingStart - tabRecyclerView.paddingEnd
            var widthToAdd = availableWidth

            for (i in 0 until reshapeSubItemAdapter.itemCount) {
                // These holders are never attached; the width spec is UNSPECIFIED so content
                // decides it, and the height is capped at the strip's height.
                val viewHolder = reshapeSubItemAdapter.createViewHolder(
                    tabRecyclerView,
                    reshapeSubItemAdapter.getItemViewType(i)
                )
                reshapeSubItemAdapter.bindViewHolder(viewHolder, i)
                viewHolder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(
                        tabRecyclerView.height,
                        View.MeasureSpec.AT_MOST
                    )
                )
                // Calling layout makes itemView.width equal the measured width, because the width
                // is 0 before layout.
                viewHolder.itemView.layout(
                    0,
                    0,
                    viewHolder.itemView.measuredWidth,
                    viewHolder.itemView.measuredHeight
                )
                val itemWidth = viewHolder.itemView.width
                itemWidths.add(itemWidth)
                widthToAdd -= itemWidth
            }
            // Integer division, so the remainder is left for the last tab.
            val defaultWidth: Int = widthToAdd / reshapeSubItemAdapter.itemCount

            // Distribute the remaining width to each item.
            if (widthToAdd > 0) {
                for (i in itemWidths.indices) {
                    if (i == itemWidths.size - 1)
                        // The last tab takes whatever the equal shares leave over, so the widths
                        // add up to exactly the available width.
                        itemWidths[i] += widthToAdd - defaultWidth * (reshapeSubItemAdapter.itemCount - 1)
                    else
                        itemWidths[i] += defaultWidth
                }
                reshapeSubItemAdapter.setItemWidths(itemWidths)
            }
        }
    }

    /**
     * One lazy instance, so the listener that unregisterStatusListener removes is the same one
     * that was added.
     */
    val touchHandler: TouchHandler by lazy { TouchHandler() }
    /**
     * Assigned in setupRecyclerView; check hasAdapter before touching it from callbacks that can
     * run earlier.
     */
    lateinit var reshapeSubItemAdapter: ReshapeSubItemAdapter

    /**
     * True from a user slider change until the future of applyPreview completes; while it is set,
     * the slider reports busy and onStartTracking skips applyMakeupState.
     */
    private var previewInProgress = false
    /**
     * When true, onActivityCreated does not start the first preview.
     */
    private var previewSkipped = false
    /**
     * Used only for the first preview, as both its busy-indicator flag and its record-history
     * flag.
     */
    private var withBusyIndicator = false

    var toastContainer: ViewGroup? = null
        private set
    var freeTrialToastTextView: TextView? = null
        private set
    /**
     * Built from the fragment's view on first access, so it must not be read before the view
     * exists.
     */
    open val seekBarUnit: SeekBarUnit by lazy { SliderCallback(view) }

    /**
     * Empty by default; subclasses override it to supply the tabs.
     */
    open val subItems: List<ReshapeSubItemAdapter.SubItem> by lazy { listOf<ReshapeSubItemAdapter.SubItem>() }
    /**
     * A lazy lookup and cast; the first access must come after the view is inflated.
     */
    val tabRecyclerView: RecyclerView by lazy {
        this.findEditView(R.id.panel_bottom_area) as RecyclerView
    }

    /**
     * Logs a page view whenever the SKU panel is shown; getSkuPanelState hands it out.
     */
    private val skuPanelListener: SkuPanel.SkuListener = object : SkuPanel.SkuListenerAdapter() {
        override fun onShown() {
            logPageView()
        }
    }

    abstract val stylistStage: Stylist.StylistFeature

    /**
     * Callers truncate the result with toInt before it reaches the slider, so 37.8 becomes 37.
     */
    abstract fun getIntensity(makeupState: MakeupState): Float
    abstract fun applyIntensity(makeupState: MakeupState, progress: Int)

    abstract val makeupState: MakeupState?

    private fun registerStatusListener() {
        StatusManager.getSharedInstance().addFaceVisibleListener(touchHandler)
    }

    private fun unregisterStatusListener() {
        StatusManager.getSharedInstance().removeFaceVisibleListener(touchHandler)
    }

    private fun onToastClick(anchor: View) {
        IntentLauncher.openStoreOrWebView(getEmulationActivity(), shareText)
    }

    /**
     * Returns true to the adapter's select filter once the selection has been handled.
     */
    private fun onSubItemSelected(holder: SelectableAdapter.SelectableViewHolder): Boolean {
        selectSubItem(holder.adapterPosition)
        return true
    }

    /**
     * Marks the tab, scrolls only when it is off-screen, records the sub-type in StatusManager,
     * then refreshes the preview, in that order.
     */
    fun selectSubItem(position: Int) {
        reshapeSubItemAdapter.setSelectedPosition(position)
        if (!ScrollUtils.isPositionShown(tabRecyclerView, position))
            ScrollUtils.scrollIntoView(tabRecyclerView, position)
        updateStatusState()
        refreshState()
    }

    /**
     * Looks for the tab whose subType matches StatusManager's current item sub-type and falls back
     * to the first tab when none match.
     */
    fun findSelectedIndex(): Int {
        for (i in 0 until reshapeSubItemAdapter.itemCount)
            if (reshapeSubItemAdapter.getSubItem(i).subType == StatusManager.getSharedInstance().itemSubType)
                return i
        return 0
    }

    override fun shouldHideCompare(): Boolean = false

    override fun runDefaultApply(): ListenableFuture<BeautifierTaskInfo> {
        // The hide-compare flag is set on the edit state before the default apply runs.
        edit().setHideCompare(shouldHideCompare())
        return super.runDefaultApply()
    }

    open fun refreshAdapterState() {
        // onResume can arrive before the adapter exists, or after setupRecyclerView returned early
        // for a dead activity.
        if (!hasAdapter())
            return
        reshapeSubItemAdapter.notifyDataSetChanged()
    }

    open fun refreshState() {
        onPreviewRefresh()
    }

    /** Shows or hides the panel's compare button. */
    fun setCompareVisible(visible: Boolean) {
        compareButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    open fun onPreviewRefresh() {}

    fun updateStatusState() {
        StatusManager.getSharedInstance().itemSubType = getItemSubType()
    }

    /**
     * The slider is set up first; setupRecyclerView then selects a tab, which already triggers
     * refreshState, and the toast comes last.
     */
    open fun initViews() {
        setupSeekBar()
        setupRecyclerView()
        refreshAdapterState()
        onPreviewRefresh()
        initToastViews()
    }

    fun initToastViews() {
        toastContainer = FreeTrialToastHelper.addFakeToastToFragment(this, null)
        toastContainer?.setOnClickListener { v -> onToastClick(v) }
        freeTrialToastTextView = toastContainer?.findViewById<TextView>(R.id.freeTrialFakeToastTextView)
    }

    open fun setupSeekBar() {
        // The slider's stop action is a busy work unit showing the processing message.
        seekBarUnit.stopAction = WorkUnits.fromEmulationHost(this)
            .setMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build()
        val seekBar = seekBarUnit.seekBar
        // Assumes the progress drawable is a LayerDrawable; the background and progress layers get
        // the same bar drawable.
        val background: LayerDrawable = seekBar.progressDrawable as LayerDrawable
        background.setDrawableByLayerId(
            android.R.id.background,
            SeekBarUnit.createBarDrawable(-1020791)
        )
        background.setDrawableByLayerId(
            android.R.id.progress,
            SeekBarUnit.createBarDrawable(-1020791)
        )
        seekBar.progressDrawable = background


        // The stored intensity is truncated and written back with applyIntensity, so the state
        // holds the integer value the slider shows.
        val intensity = getIntensity(edit())
        seekBarUnit.setProgressValue(intensity.toInt())
        applyIntensity(edit(), intensity.toInt())
    }

    fun setupRecyclerView() {
        // Returns without creating the adapter when the activity is gone; hasAdapter covers that
        // case.
        if (!ConditionalGuards.isActivityAlive(getEmulationActivity())) return
        tabRecyclerView.itemAnimator = null
        reshapeSubItemAdapter = ReshapeSubItemAdapter(requireActivity(), subItems, myBeautyMode()).also {
            it.setSelectFilterForAll { holder: SelectableAdapter.SelectableViewHolder? ->
                this.onSubItemSelected(
                    holder!!
                )
            }
        }
        // The selection is made before the adapter is attached, because selectSubItem works on the
        // adapter directly.
        selectSubItem(findSelectedIndex())

        tabRecyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // A one-shot listener: it removes itself so widths are computed only on the first
                // layout, when the strip has a real width.
                tabRecyclerView.removeOnLayoutChangeListener(this)
                tabRecyclerView.layoutManager = LinearLayoutManager(getEmulationActivity(), RecyclerView.HORIZONTAL, false)
                distributeItemWidths(tabRecyclerView, reshapeSubItemAdapter)
                // Attaching the adapter is posted to a later main-thread turn instead of being
                // done inside this layout callback.
                PfCommon.postToMainThread { tabRecyclerView.adapter = reshapeSubItemAdapter }
            }
        })
    }

    fun isPreviewInProgress() = previewInProgress

    /** The same flag as a property, the form the removal panels and their slider listeners use. */
    var isPreviewInProgress: Boolean
        @JvmName("getPreviewInProgressFlag") get() = previewInProgress
        @JvmName("setPreviewInProgressFlag") set(value) {
            previewInProgress = value
        }

    /**
     * True only when the current intensity is -1000 and the progress is 0.
     */
    fun isUnset(currentIntensity: Int, progress: Int) = currentIntensity == -1000 && progress == 0

    fun setWithBusyIndicator(enabled: Boolean) {
        withBusyIndicator = enabled
    }

    fun setPreviewInProgress(enabled: Boolean) {
        previewInProgress = enabled
    }

    open fun setProgress(progress: Int) {
        seekBarUnit.setProgressValue(progress)
    }

    open fun onSessionStateChanged(newState: SessionState) {
        // Throws if the session state has no dataEditCenter.
        val intensity = getIntensity(newState.dataEditCenter!!).toInt()
        setProgress(intensity)
        applyIntensity(edit(), intensity)
    }

    override fun onImageStateChanged(result: ImageStateChangedEvent) {
        super.onImageStateChanged(result)
        val newState = result.sessionState
        // super always runs; the slider is resynced only when the event reports a real state
        // change.
        if (!result.isStateChanged) return
        onSessionStateChanged(newState!!)
    }

    fun hasAdapter() = this::reshapeSubItemAdapter.isInitialized

    override fun getLayoutResId(): Int = R.layout.panel_beautifier_slider

    /**
     * Inflates the same layout that getLayoutResId reports.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.panel_beautifier_slider, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        registerStatusListener()
        if (!previewSkipped) {
            // On success onPreviewUpdated runs; a failure is only logged.
            FutureUtils.addCallback(applyPreview(withBusyIndicator, withBusyIndicator), object : TaskCallback<BeautifierTaskInfo?>() {
                override fun onSuccess(result: BeautifierTaskInfo?) {
                    onPreviewUpdated()
                }

                override fun onFailure(t: Throwable) {
                    Log.e("BeautySliderPanel", "updatePreview failed", t)
                }
            })
        }
    }

    open fun onPreviewUpdated() {}

    override fun onDestroyView() {
        // Unregisters before super so the face listener stops before the view is torn down.
        unregisterStatusListener()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        refreshAdapterState()
    }

    override fun onEditFinished() {
        // Resets the slider to 0 when editing finishes.
        seekBarUnit.setProgressValue(0)
    }

    override fun getSkuPanelState(): SkuPanel.SkuListener
        = skuPanelListener

    fun applyMakeupState() {
        // Does nothing when the subclass's makeupState is null.
        makeupState?.also { getMakeupApplier().applyState(it, myBeautyMode()) }
    }

    private inner class SliderCallback(view: View?) : SeekBarUnit.SeekBarUnit1(view) {
        override fun isBusy(): Boolean = super.isBusy() || previewInProgress

        override fun onStartTracking() {
            // Re-applies the stored makeup state when a drag starts, unless a preview is still
            // rendering.
            if (!previewInProgress) applyMakeupState()
        }

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            // Ignores programmatic changes and changes made while isActive() is false.
            if (!fromUser || !isActive()) return
            setPreviewInProgress(true)
            logApplyEvent()
            applyIntensity(edit(), progress)
            // While dragging, recordHistory is false, so the preview only updates the view; on
            // release it also records history and an undo step. The future is not awaited here,
            // and applyPreview's callback clears the flag.
            applyPreview(false, !isTracking)
            if (!isTracking) {
                onSeekBarStopped()
            }
        }
    }

    @MainThread
    open fun onSeekBarStopped() {}

    open fun applyPreview(
        withBusyIndicator: Boolean,
        recordHistory: Boolean
    ): ListenableFuture<BeautifierTaskInfo?> {
        // A history-recording task adds history and an undo step to the view-engine update.
        val taskInfo = (if (recordHistory)
            BeautifierTaskInfo.builder().withHistory().withViewEngineUpdate().withUndoStep().build()
        else
            BeautifierTaskInfo.builder().withViewEngineUpdate().build())
        return FutureUtils.addCallback(
            applyStyleIfReady(
                Stylist.BeautifierTaskFactory.ApplyEffectTask(MakeupState(edit()), taskInfo)
                    .setBusyIndicator(withBusyIndicator)
                    .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                    .stage(stylistStage)
                    .build()
            ),
            object : TaskCallback<BeautifierTaskInfo?>() {
                // previewInProgress is cleared here, which lets the slider stop reporting busy.
                override fun onComplete() {
                    previewInProgress = false
                }
            })
    }

    open val shareText: String
        get() = ""

    inner class TouchHandler : StatusManager.FaceVisibleListener {
        override fun onFaceVisible(bTouch: Boolean) {
            // The slider is disabled while bTouch is true and enabled again when it becomes false.
            seekBarUnit.setEnabled(!bTouch)
        }
    }
}
