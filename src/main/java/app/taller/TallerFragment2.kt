/*
 * A slider panel for the taller effect that passes user actions to a TallerViewCallback supplied
 * by its owner. onCreateView inflates the layout, and onViewCreated wires the seek bar, its value
 * label and the close, apply and clear buttons. Because progressBar and tallerProgress are
 * lateinit, setProgress2 and resetProgress only work after onViewCreated. Dragging updates the
 * label and reports the value, and releasing the slider enables apply and clear. The global lock
 * is set from the apply button's state and TallerAvailability.
 */
package app.taller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKFeatures
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar

class TallerFragment2(private val callback: TallerViewCallback) : BaseEffectFragment() {
    lateinit var progressBar: SeekBar
    private var applyButton2: View? = null
    lateinit var tallerProgress: TextView

    companion object {
        fun getTallerDefaultProgress() = defaultProgress
        /** The strength the viewer opens the photo with: the slider's default (no stretch yet). */
        fun getEffectStrength(): Double = defaultProgress.toDouble()
        /**
         * Both companion getters read this zero, so the viewer opens with strength 0.0 and no
         * stretch.
         */
        private val defaultProgress: Float = 0F
    }

    abstract class TallerViewCallback {
        abstract fun onProgressChanged3(progress: Int)
        abstract fun onApply()
        abstract fun onCancel()
        abstract fun onReset()
        abstract fun onStopTracking()
    }

    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        // The label follows every change, including programmatic ones from setProgress2, but the
        // callback hears only user drags, so resetProgress never reports a value.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            setProgressText(progress.toString())
            if (fromUser) {
                callback.onProgressChanged3(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            callback.onStopTracking()
            // A release at 0 keeps the button's current state, and any other value enables it. For
            // example, drag to 30 (enabled), then back to 0: the button stays enabled.
            applyButton2?.isEnabled =
                if (seekBar?.progress == 0) applyButton2?.isEnabled!! else true
            refreshApplyState()
            setClearEnabled(true)
        }
    }

    private fun onClearClicked(view: View) {
        resetTaller()
        setClearEnabled(false)

        Log.debug("TallerPanel", "Reset")
    }

    /**
     * The lock is on only when the apply button exists and is enabled and TallerAvailability
     * allows it. Before the button is wired, the result is false.
     */
    private fun refreshApplyState() {
        val isBtnEnabled = applyButton2?.isEnabled ?: false
        val isEnabled = isBtnEnabled && TallerAvailability.isEnabled()
        setGlobalLock(isEnabled)
    }

    private fun onCloseClicked(btn: View) {
        // A disabled view gets no further clicks, so repeated taps cannot cancel twice.
        btn.isEnabled = false
        onCancelPressed()
    }

    private fun onApplyClicked(btn: View, view: View) {
        btn.isEnabled = TallerAvailability.isEnabled()
        onApplyPressed(null)
    }
    fun resetProgress() {
        setProgress2(0)
        applyButton2?.isEnabled = false
        refreshApplyState()
    }

    fun setProgress2(value: Int) {
        progressBar.progress = value
        setProgressText(value.toString())
    }

    fun setProgressText(text: String) {
        tallerProgress.text = text
    }

    fun setClearEnabled(enabled: Boolean) {
        rootView.findViewById<ImageView>(R.id.ClearBtn).setEnabled(enabled)
    }

    override fun onApplyPressed(topToolBar: TopToolBar?): Boolean {
        callback.onApply()
        return true
    }

    /**
     * The lock is released before the owner is told to cancel.
     */
    override fun onCancelPressed(): Boolean {
        setGlobalLock(false)
        callback.onCancel()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.taller_panel, container, false)
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = rootView.findViewById(R.id.EffectSeekBar)
        progressBar.progressDrawable =
            ResourcesCompat.getDrawable(resources, R.drawable.layer_list_slider_vertical, null)
        progressBar.setOnSeekBarChangeListener(seekBarListener)
        rootView.findViewById<View>(R.id.seekBarText).visibility = View.VISIBLE
        tallerProgress = rootView.findViewById(R.id.seekBarRightText)
        tallerProgress.visibility = View.VISIBLE
        // applyButton2 is still null here, so this reset only zeroes the slider and label. The
        // apply button is disabled explicitly a few lines later.
        resetProgress()

        rootView.findViewById<View>(R.id.ExtendFunctionPanel).visibility = View.VISIBLE

        rootView.findViewById<View>(R.id.ClearBtn).visibility = View.VISIBLE

        rootView.findViewById<View>(R.id.toolBarCloseBtn).setOnClickListener { it ->
            onCloseClicked(it)
        }
        val applyButton = rootView.findViewById<View>(R.id.toolBarApplyBtn)
        applyButton2 = applyButton
        applyButton.setOnClickListener {
            onApplyClicked(applyButton, it)
        }
        applyButton.isEnabled = false
        rootView.findViewById<View>(R.id.ClearBtn).setOnClickListener { onClearClicked(it) }
        setClearEnabled(false)

        // Logs a page view for the taller feature with the current face count.
        val faceCount = StatusManager.getInstance().faceCount
        YMKPageViewFeatureRoomEvent.builder().faceCount(faceCount)
            .feature(YMKFeatures.EventFeature.Taller)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()
    }

    /**
     * Only tells the owner to reset. The slider is reset through resetProgress, not here.
     */
    fun resetTaller() {
        callback.onReset()
    }
}
