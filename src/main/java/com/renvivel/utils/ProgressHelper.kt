package com.renvivel.utils

import android.content.Context
import android.view.View

/** The credit loading popup (YceDialogHelper's) under the names the AI screens call it by. */
object ProgressHelper {
    fun show(context: Context, parent: View?) = YceDialogHelper.showLoadingPopup(context, parent)

    fun hide() = YceDialogHelper.dismissLoadingPopup()
}
