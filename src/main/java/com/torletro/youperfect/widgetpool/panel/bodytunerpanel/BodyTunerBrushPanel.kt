/*
 * A fragment panel that starts the texture rectangle's stroke mode in brush mode and then reports
 * the user's brush, eraser, cancel and smart-brush choices to the BrushPanelCallback it was built
 * with. onCreateView inflates the binding. onActivityCreated then starts stroke mode, marks the
 * brush icon and wires the listeners, all of which read the binding. The binding is only valid
 * from onCreateView until onDestroyView clears it. Among the panelIconList children, only the
 * tapped icon stays selected.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.TunerProtectPanelBinding
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youperfect.widgetpool.panel.addphotopanel.EffectPanelFragment
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils
import app.multilayer.ActivityHost
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.core.view.children

class BodyTunerBrushPanel(private val callback: BrushPanelCallback) : EffectPanelFragment() {

    private var _binding: TunerProtectPanelBinding? = null
    /**
     * The !! throws if read before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = TunerProtectPanelBinding.inflate(inflater, container, false)
        setPanelView(binding.root)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var busySession: BusySession? = null
        // When there is no texture rectangle the whole chain is skipped and no busy session
        // starts. The cast below requires the host activity to implement ActivityHost.
        getTextureRectangle()?.beginStrokeMode(getBrushMode(), false)
                ?.observeOn(AndroidSchedulers.mainThread())
                // Hold a busy session while the stroke mode starts.
                ?.doOnSubscribe { busySession = (activity as ActivityHost).startBusySession() }
                ?.doFinally { busySession?.close() }
                ?.subscribe()

        // Selecting the brush also tells the callback via onModeChanged, so the caller starts in
        // brush mode.
        activateBrushMode()
        bindListeners()
    }

    private fun activateBrushMode() {
        selectBrush()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun bindListeners() {
        binding.brushButton.setOnClickListener { selectBrush() }
        // The eraser reports through onModeSelected, not onModeChanged as the brush does, so the
        // callback can tell the two paths apart.
        binding.eraserButton.setOnClickListener {
            updateSelectedIcon(it)
            callback.onModeSelected(getEraserMode())
        }
        binding.detectButton.setOnClickListener { callback.onCancel() }

        binding.smartBrushSwitch.setSwitchMinWidth(ResourceUtils.getDimensionPixels(R.dimen.t50dp))
        binding.smartBrushSwitch.setOnCheckedChangeListener { _, isChecked ->
            callback.onSwitchToggled(isChecked)
        }
    }

    fun getBrushMode(): Int {
        return 12
    }

    fun getEraserMode(): Int {
        return 13
    }

    /**
     * Does nothing when there is no texture rectangle.
     */
    fun clearStrokeCache() {
        getTextureRectangle()?.clearStrokeCache()
    }

    fun selectBrush() {
        updateSelectedIcon(binding.brushButton)
        callback.onModeChanged(getBrushMode())
    }

    /**
     * Any cached stroke mask is reverted before the stroke mode is set to 0.
     */
    fun resetStrokeMode() {
        getTextureRectangle()?.revertStrokeMaskIfHasCache()
        getTextureRectangle()?.setStrokeMode(0)
    }

    /**
     * Every child is compared with icon, so at most one is selected. An icon that is not a child
     * leaves all of them deselected.
     */
    fun updateSelectedIcon(icon: View) {
        for (child in binding.panelIconList.children) {
            child.isSelected = (child == icon)
        }
    }

    interface BrushPanelCallback {
        fun onModeChanged(mode: Int)
        fun onModeSelected(mode: Int)
        fun onCancel()
        fun onSwitchToggled(enable: Boolean)
    }
}
