/*
 * Takes an address, checks it with the view model shared with the activity, checks the network,
 * and then asks the view model to send the code. Replies arrive as two flows collected for the
 * view's lifetime. The binding exists only between onCreateView and onDestroyView, so every use
 * goes through a null-safe call. The same screen builds the terms and privacy text with its own
 * link spans. newInstance is how a prefilled address reaches the fragment.
 */
package com.renvivel.signup

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.databinding2.EmailVerificationBinding
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.utils.YceDialogHelper
import com.renvivel.viewmodel.SignUpEmailViewModel
import com.pf.common.android.PackageUtils
import com.pf.common.utility.LocaleDefaults
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.ResourceUtils
import com.pf.common.utility.StringUtils
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The e-mail step of SignUpEmailActivity: the user enters an address and asks for a verification
 * code; when the code is sent, the activity shows the code step (SignUpVerificationFragment).
 */
class SignUpEmailFragment : Fragment() {

    private var binding: EmailVerificationBinding? = null
    /**
     * activityViewModels gives this fragment the view model instance scoped to the hosting
     * activity, not a private one.
     */
    private val viewModel: SignUpEmailViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = DataBindingUtil.inflate<EmailVerificationBinding>(
        inflater,
        R.layout.sign_up_email_layout,
        container,
        false
    ).also { binding = it }?.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or null prefill leaves the field as it is.
        arguments?.getString(KEY_PREFILL_EMAIL)?.let { binding?.emailEditText?.setText(it) }
        binding?.sendVerificationCodeBtn?.setOnClickListener { onSendClick() }
        setupTermsText()
        // Each collector gets its own coroutine, because collect suspends. Both run in the view
        // lifecycle's scope, so they are cancelled with the view and started again for a new one.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.verificationEvents.collect(VerificationCollector(this@SignUpEmailFragment))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.errors.collect(FailureCollector(this@SignUpEmailFragment))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** A malformed address shows the warning and sends nothing. */
    private fun onSendClick() {
        // Without a binding this yields "", which goes to isValidEmail like any other input.
        val email = binding?.emailEditText?.text?.toString()?.trim().orEmpty()
        if (!viewModel.isValidEmail(email)) {
            binding?.emailWarningText?.visibility = View.VISIBLE
            return
        }
        // The warning is hidden as soon as the address passes, even if the network check that
        // follows fails.
        binding?.emailWarningText?.visibility = View.GONE
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetworkDialog()
            return
        }
        viewModel.sendVerificationCodeTo(email)
    }

    /** The terms and privacy links, opened in the app's web page (the same text as the sign-up sheet). */
    private fun setupTermsText() {
        val textView = binding?.registerDescriptionText ?: return
        // login_desc takes the two URLs as its arguments, and each URL is first formatted with the
        // current locale tag.
        val termsData = String.format(
            Locale.US,
            ResourceUtils.getString(R.string.login_desc),
            String.format(ResourceUtils.getString(R.string.bc_url_terms_of_service), LocaleDefaults.getCurrentLocaleTag()),
            String.format(ResourceUtils.getString(R.string.bc_url_privacy_policy), LocaleDefaults.getCurrentLocaleTag())
        )
        val spanned: Spanned = StringUtils.fromHtml(termsData)
        val builder = SpannableStringBuilder(spanned)
        // clearSpans drops the HTML URLSpans from the copy, while their positions are still read
        // from the untouched spanned. Each link range then gets a UrlClickSpan instead.
        builder.clearSpans()
        for (span in spanned.getSpans(0, spanned.length, URLSpan::class.java)) {
            builder.setSpan(
                UrlClickSpan(builder, spanned, span, this),
                spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Without LinkMovementMethod, taps never reach the spans.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = builder
        // The text is built first and then hidden for builds outside Google Play and for the Korea
        // locale.
        if (PackageUtils.isNotGooglePlay() || YceApiRepositoryUtils.isKoreaLocale()) {
            textView.visibility = View.GONE
        }
    }

    /** Retry sends again once the network is back; the other button opens nothing more. */
    fun showNoNetworkDialog() {
        // Retry runs onSendClick again, so the address is read and checked again, and the dialog
        // can come back if the network is still down.
        YceDialogHelper.showNetworkUnavailableDialog(requireActivity(), { onSendClick() }, {})
    }

    companion object {
        private const val KEY_PREFILL_EMAIL = "KEY_PREFILL_EMAIL"

        /**
         * A null address is stored as a null string, which onViewCreated skips.
         */
        fun newInstance(prefillEmail: String?): SignUpEmailFragment {
            return SignUpEmailFragment().apply {
                arguments = Bundle().apply { putString(KEY_PREFILL_EMAIL, prefillEmail) }
            }
        }
    }
}
