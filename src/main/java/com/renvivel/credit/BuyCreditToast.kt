/*
 * Shows a bottom-anchored dialog that cannot be cancelled and tells the user how many credits were
 * added and to which account. Callers build it with the credit count and an optional email, call
 * show(), and later call dismiss(). Touches and the back key cannot close it, so dismiss() is the
 * only way out. The dialog field links the two calls.
 */
package com.renvivel.credit

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView

class BuyCreditToast(private val context: Context, private val addedCredits: Int, private val bindEmail: String?) {
    /**
     * Set by show() and cleared by dismiss(); calling show() again while this dialog is still
     * showing does nothing.
     */
    private var dialog: Dialog? = null

    fun dismiss() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun show() {
        // A context that is not an Activity counts as not finishing, so the dialog is still
        // attempted.
        val isFinishing = (context as? Activity)?.isFinishing ?: false
        if (isFinishing || dialog?.isShowing == true) {
            return
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.buy_credit_toast_dialog, null, false)
            val toastText = view.findViewById<AppCompatTextView>(R.id.buyCreditToastText)
            val creditAddedText = context.getString(R.string.buy_credit_toast_text)
            // The format string takes the credit count first, then the email; when no email is
            // bound, a generic account phrase takes its place.
            val email = bindEmail ?: context.getString(R.string.buy_credit_toast_your_account_text)
            val text = String.format(creditAddedText, addedCredits, email)
            toastText.text = text

            dialog = Dialog(context).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(view)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                window?.let { window ->
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    val params = window.attributes
                    params.gravity = Gravity.BOTTOM or Gravity.CENTER
                    params.y = window.context.resources.getDimensionPixelOffset(R.dimen.t37dp)
                    window.setAttributes(params)
                }
                // Inside apply this call goes to Dialog.show(), not to the enclosing show()
                // method.
                show()
            }
        }
    }
}
