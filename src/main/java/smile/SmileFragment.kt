/*
 * Runs the smile-shape beautifier panel: a horizontal list of smile items plus a strength slider,
 * turning picks and slider moves into face-shape edits. A tap goes from the adapter's click
 * handler through onSmileItemSelected and selectItemAt into SmileViewModel.selectPosition, which
 * writes the intensity and calls viewModelCallback to reapply the beautifier and rerun the preview
 * check. The binding and view fields are filled in onCreateView and the binding is cleared in
 * onDestroyView, so binding-based calls work only in between. applyProgress and
 * setupItemsByFaceCount let the base panel push a stored state or a face-count change into the
 * view.
 */
package smile

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RecyclerPanelBaseBinding
import app.pattern.BannerItem
import app.ui.banner.BannerAdapter
import com.torletro.youcammakeup.clflurry.EventHelper
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.jniproxy.UISmileMode
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.ScrollUtils
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.utility.DomainClickHandler
import com.torletro.youcammakeup.utility.ViewVisibilityUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.BeautifierSliderPanel
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import w.dialogs.BusyIndicatorDialog

class SmileFragment : BeautifierSliderPanel() {

    /**
     * Nullable so onDestroyView can drop the view tree; each binding!! access throws once it is
     * null.
     */
    private var binding: RecyclerPanelBaseBinding? = null
    private lateinit var smileItemAdapter: BannerAdapter
    private lateinit var rootView: View
    private lateinit var seekBarContainer: View
    private lateinit var seekBarText: TextView
    private lateinit var seekBar: SeekBar
    /**
     * Built on first use in onCreateView from the face-shape layer edit() holds at that moment;
     * viewModelCallback, declared below, is already initialized by then.
     */
    private val viewModel: SmileViewModel by lazy { createViewModel() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.panel_beautifier_slider_smile,
                container,
                false
            )
        binding!!.setItems(viewModel)
        rootView = binding!!.root
        seekBarContainer =
            rootView.findViewById(R.id.seek_bar_unit_container)
        seekBarText = rootView.findViewById(R.id.bidirectionalZeroText)
        seekBar = rootView.findViewById(R.id.unitSeekBar)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the extra event info that selections set from an item's resource name.
        EventHelper.setExtraInfo(null)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSmileList()
    }

    private fun setupSmileList() {
        val recyclerView: RecyclerView = binding!!.secondaryList
        recyclerView.layoutManager = CustomLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        smileItemAdapter = BannerAdapter()
        recyclerView.adapter = smileItemAdapter
        smileItemAdapter.clickListener = createItemAdapterCallback()
        // An existing smile layer has its mode selected and applied; if the view model was built
        // from the same mode, selectItemAt sees an unchanged position and returns without
        // reapplying.
        edit().faceShapeLayer?.let {
            val smileSetting = edit().faceShapeLayer
            selectUiMode(smileSetting!!.smileMode)
        }
    }

    override fun onReset() {
        YMKPageViewFeatureRoomEvent.Builder()
            .feature(YMKFeatures.EventFeature.Smile)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send()
    }

    private fun createViewModel(): SmileViewModel {
        return SmileViewModel(
            viewModelCallback,
            edit().faceShapeLayer
        )
    }

    /**
     * Every intensity change marks the panel as user-changed, logs an apply event only for
     * user-driven changes, reapplies the beautifier and then reruns the preview check.
     */
    private val viewModelCallback: SmileViewModel.Callback =
        object : SmileViewModel.Callback() {
            override fun onIntensityChanged(fromUserChange: Boolean) {
                userChanged = true
                if (fromUserChange) {
                    BeautifierSliderPanel.logApplyEvent()
                }
                applyBeautifier(true, true)
                onPreviewUpdated()
            }

            override fun getMakeupState(): MakeupState {
                return edit()
            }
        }

    /**
     * A state with a smile layer selects its mode without applying; one without selects None at
     * position 0 and applies. The progress is then written into the given state, e.g. a Chic layer
     * with progress 70 selects position 2 and sets FaceShapeLayer(70, SMILE_CHIC, true); with None
     * selected the mode is null, so the layer becomes null.
     */
    override fun applyProgress(state: MakeupState, progress: Int) {
        state.faceShapeLayer?.let {
            val faceShapeLayer = state.faceShapeLayer
            selectUiModeAndApply(faceShapeLayer!!.smileMode, false)
        } ?: selectItemAt(0, true)
        viewModel.applyIntensityTo(state, progress, true)
        showIntensity(progress)
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.SMILE
    }

    /**
     * A new state with a Classic layer at 100, not the current edit.
     */
    override fun getEditState(): MakeupState? {
        val tempMakeupState = MakeupState()
        tempMakeupState.setFaceShapeLayer(
            AbstractMakeupState.FaceShapeLayer(
                100, UISmileMode.SMILE_CLASSIC
            )
        )
        return tempMakeupState
    }

    override fun getTaskOptions(): Stylist.StylistFeature {
        return Stylist.getInstance().smileFeature
    }

    override fun getProgressValue(makeupState: MakeupState): Float {
        // A state without a smile layer reads as 0.
        return makeupState.faceShapeLayer?.run { this.intensity.toFloat() } ?: 0f
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectItemAt(position: Int, needApplied: Boolean) {
        if (viewModel.getSelectedPosition() == position) {
            return
        }

        // Records the item selected before the change; viewModel.selectPosition overwrites it for
        // any valid position.
        EventHelper.setExtraInfo(viewModel.selectedItem.resourceName)
        viewModel.selectPosition(position, needApplied)
        seekBarContainer.visibility =
            if (viewModel.selectedItem.isNone()) View.GONE else View.VISIBLE
        showIntensity(viewModel.selectedItem.intensity)
        // An applied pick with an effect (not None, intensity above 0) marks the dialog dismissed;
        // None or zero clears the dismissed key.
        if (needApplied) {
            if (!viewModel.selectedItem.isNone() && viewModel.selectedItem.intensity > 0) {
                getEditActivity()?.markDialogDismissed()
            } else {
                getEditActivity()?.clearDismissedKey()
            }
        }
        // Whole-list refresh, since both the old and the new item changed their active flag.
        smileItemAdapter.notifyDataSetChanged()
        ScrollUtils.centerPosition(binding!!.secondaryList, position)
    }

    fun selectUiMode(mode: UISmileMode) {
        // Goes through selectPosition, so the mode is applied; an unknown mode falls back to
        // position 0, the None item.
        selectPosition(viewModel.findPositionOfMode(mode))
    }

    fun selectUiModeAndApply(mode: UISmileMode, needApplied: Boolean) {
        selectItemAt(viewModel.findPositionOfMode(mode), needApplied)
    }

    /**
     * Requests the IAP preview only when nothing was purchased, the package check passes and the
     * store is not the China one.
     */
    @MainThread
    override fun onPreviewUpdated() {
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()
        ) {
            val info = PayloadPreviewInfo()
            info.type = "Smile"
            info.sourceType = "photoedit_smile"
            info.backAction = "hide"
            editActivity.handleIapPreview(info)
        }
    }

    /**
     * A disabled slider is dimmed to half alpha and gets a touch listener that consumes every
     * event, so drags cannot reach it; enabling removes the listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setSliderEnabled(enable: Boolean) {
        seekBar.isEnabled = enable
        seekBar.alpha = if (enable) 1.0f else .5f
        if (!enable) {
            seekBar.setOnTouchListener { view: View, event: MotionEvent ->
                blockTouch(
                    view,
                    event
                )
            }
        } else {
            seekBar.setOnTouchListener(null)
        }
        seekBarText.alpha = if (enable) 1.0f else .5f
    }

    private fun blockTouch(view: View, event: MotionEvent): Boolean {
        return true
    }

    fun getBinding(): RecyclerPanelBaseBinding {
        return binding!!
    }

    fun createItemAdapterCallback(): DomainClickHandler<BannerItem> {
        return DomainClickHandler<BannerItem> { item ->
            this@SmileFragment.onSmileItemSelected(
                item
            )
        }
    }

    private fun onSmileItemSelected(item: BannerItem) {
        if (item !is SmileItem) {
            return
        }
        selectPosition(viewModel.findPositionOfItem(item))
    }

    private fun selectPosition(position: Int) {
        selectItemAt(position, true)
    }

    fun showIntensity(intensity: Int) {
        seekBarUnit.setProgress(intensity)
        seekBarText.text = intensity.toString()
    }

    override fun initSubItems() {
        // Do nothing
    }

    /**
     * The view model's face flag is updated from hasNoFace() before the base class handles the
     * event.
     */
    override fun onImageStateChanged(result: ImageStateChangedEvent) {
        updateFaceList(
            result.getSessionState()!!.getImageStateInfo().getFaceList()
        )
        viewModel.setFaceDetected(hasNoFace())
        super.onImageStateChanged(result)
    }

    /**
     * The liveness check guards the binding!! below, which is null after the view is destroyed.
     * With no face the list is locked and the slider disabled; otherwise both are enabled.
     */
    override fun setupItemsByFaceCount() {
        super.setupItemsByFaceCount()
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }
        if (hasNoFace()) {
            ViewVisibilityUtils.lockRecyclerView(
                binding!!.secondaryList
            )
            setSliderEnabled(false)
        } else {
            ViewVisibilityUtils.unlockRecyclerView(binding!!.secondaryList)
            setSliderEnabled(true)
        }
    }

    /**
     * Releasing the slider runs a stop action built from the edit context with a processing busy
     * message; visibility and value follow the selected item as in selectItemAt.
     */
    override fun setupSeekBar() {
        val runnablePair =
            WorkUnits.fromEditContext(this).setMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .build()
        seekBarUnit.setStopAction(runnablePair)
        seekBarContainer.visibility =
            if (viewModel.selectedItem.isNone()) View.GONE else View.VISIBLE
        seekBarText.visibility = View.VISIBLE
        showIntensity(viewModel.selectedItem.intensity)
    }
}
