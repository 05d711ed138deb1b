/*
 * A shared click listener that only dismisses its dialog; INSTANCE is reused everywhere.
 */
package com.torletro.youcammakeup.activity

import android.content.DialogInterface

class DismissDialogListener : DialogInterface.OnClickListener {
    companion object {
        val INSTANCE = DismissDialogListener()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
