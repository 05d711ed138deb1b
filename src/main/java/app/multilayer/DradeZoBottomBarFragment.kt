/*
 * Shows a bottom bar with save, close and a switch for DradeZoRemovalFragment. Clicks and switch
 * changes go to a DradeZoController, which forwards them through a weak reference. The save
 * button's enabled state follows the controller's switch LiveData.
 */
package app.multilayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.torletro.youcammakeup.DradeZoRemovalFragment
import com.torletro.youcammakeup.unit.SwitchView
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.lanvaria.magicads.LocalAds
import java.lang.ref.WeakReference

/**
 * The controller shares the weak reference, so once the fragment is collected every action becomes
 * a no-op.
 */
class DradeZoBottomBarFragment (dradeZoFragment: WeakReference<DradeZoRemovalFragment>): Fragment() {
    lateinit var rootView: View

    private lateinit var switcherButtonUnit: SwitchView
    val controller: DradeZoController = DradeZoController(dradeZoFragment)

    private val enabledAlpha = 1.0f
    private val disabledAlpha = 0.5f

    /**
     * Returns FaceDataUnit.needsFaceReset() directly.
     */
    private fun hasFaceData(): Boolean {
        return FaceDataUnit.needsFaceReset()
    }

    fun setSwitchOn(isOn: Boolean) {
        switcherButtonUnit.setOn(isOn)
    }

    /**
     * When the check is true, the switch and save button are disabled and dimmed; when false
     * nothing changes, so this never re-enables them. Needs onCreateView to have run.
     */
    fun refreshSaveState() {

        if (hasFaceData()) {
            switcherButtonUnit.disable()
            rootView.findViewById<ImageButton>(R.id.save_btn)?.apply {
                isEnabled = false
                alpha = disabledAlpha
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.double_chin_bottom_bar, container, false)
        // The save click goes through LocalAds.bind, whose lambda calls controller.confirm().
        val confirmButton = rootView.findViewById<ImageButton>(R.id.save_btn).apply {
            LocalAds.bind(this) {
                controller.confirm()
            }
        }


        // Bound to the view lifecycle; the LiveData starts false, so the save button shows
        // disabled at 0.5 alpha until setSwitchState(true).
        controller.getSwitchState().observe(viewLifecycleOwner) { success ->
            confirmButton.apply {
                isEnabled = success
                alpha = if (success) enabledAlpha else disabledAlpha
            }
        }

        rootView.findViewById<View>(R.id.unit_switch_button_container).apply {
            // Switch changes call applySwitch, which does not write switchState.
            switcherButtonUnit = object : SwitchView(this) {
                override fun onSwitchChanged(isOn: Boolean) {
                    controller.applySwitch(isOn)
                }
            }
        }
        rootView.findViewById<ImageButton>(R.id.close_btn).apply {
            setOnClickListener { controller.cancel() }
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so rootView and switcherButtonUnit are initialized.
        refreshSaveState()
    }
}
