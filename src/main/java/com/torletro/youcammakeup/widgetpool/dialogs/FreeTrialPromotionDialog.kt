/*
 * Shows a free-trial promotion with a message and two buttons. Callers set the message, the
 * sign-up label and the click listeners before the dialog is created, because onCreate reads them
 * only once. A tap on either button runs its optional listener and then dismisses the dialog.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils
import com.pf.common.utility.StringUtils
import app.dialog.BaseDialog

/**
 * A dialog for promotion free trial.
 */
class FreeTrialPromotionDialog(activity: Activity) : BaseDialog(activity, R.layout.dialog_free_trial_promotion) {

    // The message you want to show to users.
    private var message: String? = null

    // The Click listener of sign-up button.
    private var signUpClickListener: View.OnClickListener? = null

    // The click listener of later button.
    private var laterClickListener: View.OnClickListener? = null

    // The text of the sign-up button.
    private var signUpText: String? = null

    /**
     * Content and listeners are bound once here, after the base dialog has set up its layout.
     * Setters called after this point have no visible effect unless bindContent runs again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindContent()
        bindListeners()
    }


    private fun bindListeners() {
        findView<TextView>(R.id.free_trial_promotion_sign_up).setOnClickListener(this::onSignUpClick)
        findView<TextView>(R.id.free_trial_promotion_later).setOnClickListener(this::onLaterClick)
    }

    /**
     * The caller's listener runs before dismiss. If no listener was set, the tap still dismisses
     * the dialog.
     */
    private fun onSignUpClick(view: View) {
        signUpClickListener?.onClick(view)
        dismiss()
    }

    private fun onLaterClick(view: View) {
        laterClickListener?.onClick(view)
        dismiss()
    }

    /**
     * The `!!` throws if no view has this id. The cast to T is unchecked, so a wrong type only
     * fails where the result is used.
     */
    fun <T : View> findView(id: Int): T {
        return findViewById<View>(id)!! as T
    }

    fun bindContent() {
        // A null or empty message falls back to the default subscribe-to-unlock string. A null
        // signUpText keeps whatever label the layout already has.
        findView<TextView>(R.id.free_trial_promotion_message).text = if (StringUtils.isEmpty(message)) ResourceUtils.getString4(R.string.free_trial_feature_subscribe_to_unlock) else message
        signUpText?.let {
            findView<TextView>(R.id.free_trial_promotion_sign_up).text = it
        }
    }

    fun setMessage(msg: String?) {
        message = msg
    }

    fun setLaterClickListener(laterClick: View.OnClickListener) {
        laterClickListener = laterClick
    }

    fun setSignUpClickListener(laterClick: View.OnClickListener) {
        signUpClickListener = laterClick
    }

    fun setSignUpText(msg: String?) {
        signUpText = msg
    }
}
