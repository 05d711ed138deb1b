/*
 * Shows each alert dialog type collected from a flow as a dialog over the settings host activity.
 */
package com.torletro.youcammakeup.flutter

import com.renvivel.utils.YceAlertDialogType
import com.renvivel.utils.YceDialogHelper
import kotlinx.coroutines.flow.FlowCollector

internal class AccountAlertCollector(
    private val api: SettingsHostApi
) : FlowCollector<YceAlertDialogType> {
    override suspend fun emit(value: YceAlertDialogType) {
        // Both dialog callbacks refresh the settings items, but only for HaveBeenSignedOut; any
        // other type just shows the dialog.
        YceDialogHelper.showAlertDialog(
            api.activity, value,
            { if (value == YceAlertDialogType.HaveBeenSignedOut) api.refreshSettingsItems() },
            { if (value == YceAlertDialogType.HaveBeenSignedOut) api.refreshSettingsItems() }
        )
    }
}
