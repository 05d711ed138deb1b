/*
 * Runs a brush settings panel with a grid of five stroke sizes, two mode buttons and a face-detect
 * button, and passes each choice to a PanelListener. The view binding exists only from
 * onCreateView to onDestroyView, so every later access uses safe calls. onActivityCreated wires
 * the grid and buttons and applies the subclass's default index. A subclass supplies the two mode
 * values and that index. bindFaceDetectViews may attach a bubble tip, which onTipLaidOut keeps
 * right-aligned to the face-detect button.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.databinding.PanelMultiLayerBrushBinding
import app.imageutil.TipPresenter
import com.torletro.youperfect.widgetpool.panel.brush.BrushSizeAdapter
import com.torletro.youperfect.widgetpool.panel.brush.BrushSizeSelector
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils

/**
 * Subclasses supply the mode values and the default size index.
 */
abstract class BaseAddPhotoPanel : EffectPanelFragment(), TipPresenter.TipPresenterListener {
    abstract class PanelListener {
        abstract fun onSizeChanged(strokeSize: Short)
        abstract fun onModeChanged(value: Int)
        abstract fun onFaceDetectRequested(activity: FragmentActivity)
        abstract fun onFaceDetectReady(view: View)
    }

    abstract fun getFirstModeValue(): Int
    abstract fun getSecondModeValue(): Int
    abstract fun getDefaultIndex(): Int

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    var binding: PanelMultiLayerBrushBinding? = null
        private set

    private val sizeAdapterFactory = BrushSizeSelector()

    var listener: PanelListener? = null
        private set

    /**
     * Position in the grid and index into sizes, starting at getDefaultIndex(), which must be
     * within 0..4.
     */
    var selectedIndex: Int = 0
        private set

    private var tipView: TextView? = null

    private var faceDetectButton: View? = null

    /**
     * Created only by bindFaceDetectViews, so it stays null until that method runs with a non-null
     * root.
     */
    private var autoDetectTip: TipPresenter? = null

    // region Override methods
    override fun canShowTip(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PanelMultiLayerBrushBinding.inflate(inflater, container, false)
        setPanelView(binding!!.root)
        return getPanelView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        autoDetectTip?.cancelAnimation()
        binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter's selectedPosition is updated alongside selectedIndex, so both track the
        // same grid position.
        val brushSizeAdapter = sizeAdapterFactory.createAdapter(activity)
        binding?.brushStyleGrid?.apply {
            adapter = brushSizeAdapter
            setOnItemClickListener { parent, view, position, id ->
                onSizeSelected(brushSizeAdapter, parent, view, position, id)
            }
        }

        selectedIndex = getDefaultIndex()
        brushSizeAdapter.selectedPosition = selectedIndex
        binding?.brushStyleGrid?.setSelection(selectedIndex)

        binding?.brushButton?.setOnClickListener(firstModeClickListener)
        binding?.eraserButton?.setOnClickListener(secondModeClickListener)

        // Looked up in the panel view, so it replaces any button that bindFaceDetectViews stored
        // earlier.
        val rootView = getPanelView().findViewById<View>(R.id.FaceDetectBtn)
        faceDetectButton = rootView
        if (rootView != null) {
            val treeObserver = rootView.viewTreeObserver
            // One-shot layout callback: the listener hears about the button only after it has been
            // laid out, when its size and position are known.
            treeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing itself first keeps the callback from firing again on every later
                    // layout pass.
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    listener?.onFaceDetectReady(rootView)
                }
            })
        }
        binding?.faceDetectButton?.setOnClickListener(faceDetectClickListener)
        // Shows the tip a second time when bindFaceDetectViews ran before the activity was
        // created.
        autoDetectTip?.showTip()
    }

    // endregion

    // region Listeners

    private val firstModeClickListener = View.OnClickListener {
        // The two buttons are kept mutually exclusive in their selected state before the new mode
        // is reported.
        binding?.brushButton?.isSelected = true
        binding?.eraserButton?.isSelected = false
        listener?.onModeChanged(getFirstModeValue())
    }

    private val secondModeClickListener = View.OnClickListener {
        binding?.brushButton?.isSelected = false
        binding?.eraserButton?.isSelected = true
        listener?.onModeChanged(getSecondModeValue())
    }

    private val faceDetectClickListener = View.OnClickListener {
        activity?.also {
            listener?.onFaceDetectRequested(it)
        }
    }

    /**
     * Maps the tapped grid position to a stroke size; for example, position 2 sends sizes[2] = 80
     * to the listener.
     */
    private fun onSizeSelected(adapter: BrushSizeAdapter, parent: View?, view: View?, pos: Int, id: Long) {
        selectedIndex = pos
        adapter.selectedPosition = pos
        listener?.onSizeChanged(sizes[pos])
    }

    // endregion

    /**
     * Update the UI tip in respond to the layout change
     */
    override fun onTipLaidOut() {
        tipView?.run {
            faceDetectButton?.also {
                var btnX = IntArray(2)
                it.getLocationInWindow(btnX)
                // Right-aligns the tip to the button, inset by the offset. With the button at 300
                // and width 100, an offset of 16 and a tip width of 200, x is 300 + 100 - 16 - 200
                // = 184.
                x = (btnX[0] + it.width - ResourceUtils.getDimensionPixels(R.dimen.auto_detect_tip_offset) - width).toFloat()
            }
        }
    }

    override fun onTipDismissed() {
    }

    /**
     * Uses the tracked selected index; falls back to the default index when the view is
     * destroyed.
     */
    val currentSize: Short
        get() = sizes[if (binding != null) selectedIndex else getDefaultIndex()]

    // region Public methods

    open fun finishStroke() {
        getTextureRectangle()?.finishStrokeMode()
    }

    fun setPanelListener(listener: PanelListener) {
        this.listener = listener
    }

    fun bindFaceDetectViews(root: View?) {
        // A null root leaves the button, the tip and the presenter untouched.
        if (root != null) {
            val btnId = R.id.FaceDetectBtn
            faceDetectButton = root.findViewById(btnId)

            val tipId = R.id.bubbleTip
            tipView = root.findViewById<TextView>(tipId)
            tipView?.run {
                // This panel is passed as the listener, so the presenter's layout callback lands
                // in onTipLaidOut.
                val tip = TipPresenter(this, R.string.tip_auto_detect, this@BaseAddPhotoPanel)
                tip.showTip()
                autoDetectTip = tip
            }
        }
    }

    companion object {
        /**
         * Stroke sizes in grid order; the grid position is the index.
         */
        val sizes = shortArrayOf(20, 40, 80, 130, 170)
    }

    // endregion
}
