/*
 * Reacts to a switch flip in order. It ends the apply session, records the state on the panel,
 * writes it into the edit state, re-renders and calls the panel-shown hook. Last, it tells the
 * edit activity to mark or clear its dismissed key.
 */
package app.beautify

import android.view.View
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.unit.SwitchView

internal class FeatureSwitchControl(private val panel: FeaturePanel, switchContainer: View) : SwitchView(switchContainer) {
    override fun onSwitchChanged(isOn: Boolean) {
        panel.logApplyEvent()
        panel.isSwitchOn = isOn
        panel.applyMakeupState(panel.edit(), panel.isSwitchOn)
        panel.applyEdit()
        panel.onPanelShown()

        val editViewActivity = panel.activity as? EditViewActivity
        if (isOn) {
            editViewActivity?.markDialogDismissed()
        } else {
            editViewActivity?.clearDismissedKey()
        }
    }
}
