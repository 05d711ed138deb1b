/*
 * Hosts the email sign-up flow. onCreate inflates the data-bound layout, reads the event source
 * and an optional prefill email from the intent, and installs SignUpEmailFragment only on first
 * creation. showVerification pushes a verification step onto the back stack, the loading dialog
 * methods show and dismiss a single blocking dialog, and finishWithResult returns the user info
 * JSON to the caller. The back button pops the verification step when it is on top, otherwise it
 * reports a cancel event and finishes. The keyboard is hidden on back, pause and destroy.
 */
package com.renvivel.signup

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import com.renvivel.event.SignInPageEvent
import com.renvivel.utils.EventCallbackHolder
import app.databinding2.SignUpBinding2
import kotlin.jvm.JvmStatic
import w.utility.EdgeToEdgeView

/**
 * Sign up with Email.
 */
class SignUpEmailActivity : BaseActivity() {
    /**
     * Assigned in onCreate and null before that, which is why the inset handling goes through a
     * null check.
     */
    private var binding2: SignUpBinding2? = null
    /**
     * Holds at most one loading dialog at a time; null means none is showing.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Read from the "source" intent extra; null when the extra is missing or of another type, in
     * which case show and cancel events are skipped.
     */
    var source: SignInPageEvent.Source? = null
        private set

    /**
     * hide the keyboard.
     * @param focusedViewParam to specify which view the keyboard needs to be hidden.
     */
    fun hideKeyboard(focusedViewParam: View? = currentFocus) {
        // When no view is passed and nothing has focus, a new View is used as the token source so
        // the call still runs without a null check.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
                (focusedViewParam ?: View(this)).windowToken,
                InputMethodManager.RESULT_UNCHANGED_SHOWN
        )
    }

    private fun onCancelClick(@Suppress("UNUSED_PARAMETER") view: View) {
        hideKeyboard()

        // The verification fragment is only added by showVerification with addToBackStack, so
        // popping returns to the email form instead of leaving the screen.
        if (supportFragmentManager.fragments.lastOrNull() is SignUpVerificationFragment) {
            supportFragmentManager.popBackStack()
        } else {
            source?.let { source ->
                EventCallbackHolder.eventCallback?.reportSignInPage(SignInPageEvent.Operation.cancel, source, SignInPageEvent.Channel.email)
            }
            finish()
        }
    }
    override fun onApplyWindowInsets(v: View, systemBarInsets: Insets, originalInsets: WindowInsetsCompat): WindowInsetsCompat {
        binding2?.let {
            // Pads the root by the system bar insets so the content stays clear of the bars while
            // the window draws edge to edge.
            binding2?.rootLayout?.setPadding(
                systemBarInsets.left,
                systemBarInsets.top,
                systemBarInsets.right,
                systemBarInsets.bottom
            )
        }
        // Returning CONSUMED stops the insets from being dispatched further to child views, so
        // they are applied once, here.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that it applies to the window set up
        // there.
        if(EdgeToEdgeView.isEdgeToEdgeEnabled()) {
            setTheme(R.style.PfNonFullScreenAppTheme)
        }
        super.onCreate(savedInstanceState)

        binding2 = DataBindingUtil.setContentView<SignUpBinding2>(this, R.layout.sign_up_email_main_layout)
        // API 33 and up use the typed getSerializableExtra; older versions use the untyped call
        // and keep the value only if it is a Source.
        source =
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent?.getSerializableExtra(
                "source",
                SignInPageEvent.Source::class.java
            )
            else {
                when (val serializable = intent?.getSerializableExtra("source")) {
                    is SignInPageEvent.Source -> serializable
                    else -> null
                }
            }
        // Null when no "prefill_email" extra was given; buildIntent only adds it when non-null.
        val prefillEmail = intent.getStringExtra("prefill_email")
        binding2?.emailBackBtn?.setOnClickListener { view -> onCancelClick(view) }

        // On recreation the fragment manager restores the existing fragments, so installing again
        // would replace the restored form and lose its state.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.fragmentContainer,
                    SignUpEmailFragment.newInstance(prefillEmail)
                )
                .commit()
        }
    }

    override fun onDestroy() {
        // Also hidden on pause so the soft keyboard does not stay up once this screen leaves the
        // foreground.
        hideKeyboard()
        super.onDestroy()
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    /**
     * commitAllowingStateLoss lets this run even after state was saved, at the cost that the
     * transaction can be lost if the activity is then recreated.
     */
    fun showVerification(email: String, enUniqueId: String) {
        supportFragmentManager
                .beginTransaction()
                .replace(
                        R.id.fragmentContainer,
                        SignUpVerificationFragment.newInstance(email, enUniqueId)
                )
                .addToBackStack(SignUpVerificationFragment::class.java.simpleName)
                .commitAllowingStateLoss()
    }

    fun dismissLoadingDialog() {
        // Clearing the reference lets the next showLoadingDialog build a new dialog.
        loadingDialog?.let {
            it.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Returns RESULT_OK with the user info JSON under "userInfoJsonString" and the sign-up flag
     * under "isSignUp".
     */
    fun finishWithResult(userinfoJsonString: String, isSignUp: Boolean) {
        val result = Intent()
        result.putExtra("userInfoJsonString", userinfoJsonString)
        result.putExtra("isSignUp", isSignUp)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun showLoadingDialog() {
        // Does nothing while a dialog is already held, so repeated calls never stack dialogs; a
        // dialog is shown only when it is created here.
        if (loadingDialog == null) {
            loadingDialog = Dialog(this)
            val inflater = LayoutInflater.from(this)
            val layout = inflater.inflate(R.layout.loading_dialog, null, false)
            loadingDialog?.run {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(layout)
                window?.setBackgroundDrawable(ContextCompat.getDrawable(this@SignUpEmailActivity, android.R.color.transparent))
                // Not cancellable by back or by an outside touch, so it stays up until
                // dismissLoadingDialog is called.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    companion object {
        /**
         * Builds the intent that onCreate reads: the source is required, and the prefill email
         * extra is added only when it is non-null.
         */
        @JvmStatic
        fun buildIntent(activity: Activity, source: SignInPageEvent.Source, prefillEmail: String? = null): Intent {
            return Intent(activity, SignUpEmailActivity::class.java).apply {
                putExtra("source", source)
                prefillEmail?.let {
                    putExtra("prefill_email", it)
                }
            }
        }

        /** buildIntent under the name the opening tutorial calls. */
        @JvmStatic
        fun createIntent(activity: Activity, source: SignInPageEvent.Source, prefillEmail: String?): Intent =
            buildIntent(activity, source, prefillEmail)
    }
}
