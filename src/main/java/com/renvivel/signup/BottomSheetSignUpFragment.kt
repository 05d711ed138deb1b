/*
 * A bottom sheet that offers Google or email sign-in and reports the outcome to a SignUpListener.
 * It reads its type, source and optional credit count from the arguments that createInstance
 * writes. onCreate restores those arguments; onViewCreated then wires the buttons, fills in the
 * title and description, starts observing the view model and builds the terms text. Google sign-in
 * runs through the view model, whose loading, userInfo, failure and dialog-event streams drive the
 * loading dialog, the stored user state and alert dialogs. Email sign-in runs in a separate
 * activity, and its JSON result is passed to the listener.
 */
package com.renvivel.signup

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.renvivel.event.SignInPageEvent
import com.renvivel.utils.EventCallbackHolder
import com.renvivel.utils.FlowEventBinder
import com.renvivel.utils.YceAlertDialogType
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.utils.YceDialogHelper
import com.renvivel.viewmodel.BottomSheetSignUpViewModel
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNoNetworkError
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.android.PackageUtils
import com.pf.common.utility.CrashlyticsLog
import com.pf.common.utility.LocaleDefaults
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.ResourceUtils
import com.pf.common.utility.StringUtils
import app.databinding2.SignUpBinding
import request.signing.YcePreferences
import java.util.Locale
import kotlinx.coroutines.launch

class BottomSheetSignUpFragment : BottomSheetDialogFragment() {

    /**
     * Each constant pairs an optional title resource with an optional description resource, and
     * the chosen constant travels in the arguments bundle as a Serializable; Keep retains the
     * constants under code shrinking.
     */
    @Keep
    enum class Type(private val titleResId: Int?, private val descriptionResId: Int?) {
        DEFAULT(
            com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.yce_sign_up_secure_credits_with_email,
            com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.yce_sign_up_secure_credits_with_email_msg
        ),
        PROMOTE_SIGN_IN(
            com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.yce_sign_up_unlock_credits_on_first_sign_in,
            com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.yce_sign_up_unlock_credits_on_first_sign_in_msg
        ),
        UPDATE_EMAIL(
            com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.yce_sign_up_update_email_to_keep_credits,
            com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.yce_sign_up_update_email_to_keep_credits_msg
        ),
        /**
         * With no description resource, bindTitleDescription hides the description view.
         */
        SETTINGS(
            com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.yce_sign_up_continue_with_an_account,
            null
        ),
        /**
         * With neither resource, getTitle returns an empty string, so the title and description
         * views are both hidden.
         */
        SKIN_CARE_DIARY(
            null,
            null
        );

        /**
         * The credit count is passed to the title format as text, and null becomes an empty
         * argument, so 5 formats as "5" and null formats as "".
         */
        fun getTitle(signInFreeCredits: Int?) = if (titleResId == null) {
            ""
        } else if (this == PROMOTE_SIGN_IN && signInFreeCredits == null) {
            // A PROMOTE_SIGN_IN title without credits is logged as an unexpected state, but the
            // title is still formatted with an empty count and shown.
            Log.wtfFromThrowable(TAG, IllegalArgumentException("Opening with type=" + PROMOTE_SIGN_IN + " while signInFreeCredits is null"))
            ResourceUtils.getFormattedString(titleResId, signInFreeCredits?.toString().orEmpty())
        } else {
            ResourceUtils.getFormattedString(titleResId, signInFreeCredits?.toString().orEmpty())
        }

        /**
         * The description is looked up again on each read; it is null when the constant has no
         * description resource.
         */
        val description: String?
            get() = if (descriptionResId == null) {
                null
            } else {
                ResourceUtils.getString(descriptionResId)
            }
    }

    /**
     * onSignedIn is called only from the email activity result, while onSignInResult is called
     * from the view model's userInfo and failure streams.
     */
    interface SignUpListener {
        fun onSignedIn(userInfo: YceUserInfo?, isSignUp: Boolean)

        /**
         * @param userInfo null if failed to sign-in
         */
        fun onSignInResult(userInfo: YceUserInfo?, apiFailure: ApiFailure?, isSignUp: Boolean)
    }

    private val viewModel by viewModels<BottomSheetSignUpViewModel>()
    /**
     * When no listener is set, notifyResult falls back to a network dialog or a crash log.
     */
    private var listener: SignUpListener? = null
    /**
     * Runs only from onCancel, so the close button, which calls dismiss directly, does not trigger
     * it.
     */
    private var cancelCallback: (() -> Unit)? = null
    /**
     * Set in onCreate; reading it earlier throws because it is lateinit.
     */
    private lateinit var type: Type
    private var signInFreeCredits: Int? = null
    /**
     * Null until onCreateView, so the setters below use safe calls and do nothing before the view
     * exists.
     */
    private var binding: SignUpBinding? = null
    private var loadingDialog: Dialog? = null
    private lateinit var source: SignInPageEvent.Source
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private val emailSignUpLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Only an OK result is handled; a cancelled email flow leaves the sheet open.
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            // If the intent data or the JSON extra is missing, the listener is not called, but the
            // sheet is still dismissed.
            if (null != data) {
                val userInfoJsonString = data.getStringExtra("userInfoJsonString")
                if (null != userInfoJsonString) {
                    val yceUserInfo =
                        Gson().fromJson(userInfoJsonString, YceUserInfo::class.java)
                    // Defaults to false, so a result without this flag is reported as a sign-in
                    // rather than a sign-up.
                    val isSignUp = data.getBooleanExtra("isSignUp", false)
                    notifyListener(yceUserInfo, isSignUp)
                }
            }
            dismiss()
        }
    }

    private fun observeViewModel() {
        // A repeated true does not stack dialogs, because showLoadingDialog only builds one when
        // none exists.
        viewModel.loading.observe(this, Observer { loading ->
            requireActivity().runOnUiThread {
                if (loading) {
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
            }
        })
        // A non-null user is stored and the sheet closes; a null user clears the stored sign-in
        // flag, auth, user info and verified-account flag. Both cases report with no failure.
        viewModel.userInfo.observe(this, Observer { info ->
            if (info != null) {
                YcePreferences.store.setUserInfo(info)
                dismiss()
            } else {
                YcePreferences.store.apply {
                    setSignIn(false)
                    setUserAuth(null)
                    setUserInfo(null)
                    setSignUpFromVerifiedBcAccount(false)
                }
            }
            notifyResult(info, null, viewModel.isFromSignUp())
        })
        // Reports a null user with the failure, then logs it under the fragment's own tag
        // property, not the TAG constant.
        viewModel.failure.observe(this, Observer {
            notifyResult(null, it, viewModel.isFromSignUp())
            it.logFailure(tag)
        })

        // The collection is tied to the view lifecycle, so it stops when the view is destroyed.
        // Each alert gets its own retry and relink actions.
        viewLifecycleOwner.lifecycleScope.launch {
            this@BottomSheetSignUpFragment.viewModel.dialogEvents.collect { alert ->
                YceDialogHelper.showAlertDialog(
                    requireContext(),
                    alert,
                    clickAction(alert),
                    relinkAction(alert)
                )
            }
        }

        // Uses source, so it relies on onCreate having run first, which the call order from
        // onViewCreated guarantees.
        FlowEventBinder.bindGoogleSignInEvents(
            lifecycleOwner = this,
            googleSignInSuccess = viewModel.authStateFlow,
            googleSignUpSuccess = viewModel.signUpStateFlow,
            source = source
        )
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        // Clearing the reference lets the next loading phase build a fresh dialog.
        loadingDialog = null
    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = Dialog(requireContext())
            loadingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loadingDialog?.setContentView(
                LayoutInflater.from(requireContext()).inflate(
                    R.layout.loading_dialog,
                    null, false
                )
            )
            loadingDialog?.window?.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    android.R.color.transparent
                )
            )
            // The dialog cannot be cancelled or dismissed by touch, so it stays up until loading
            // turns false.
            loadingDialog?.setCancelable(false)
            loadingDialog?.setCanceledOnTouchOutside(false)
            loadingDialog?.show()
        }
    }

    private fun showNetworkError() {
        // The retry action shows the dialog again while the network is still down, so it keeps
        // reappearing until connectivity returns or the user opens settings.
        YceDialogHelper.showNetworkUnavailableDialog(
            requireActivity(),
            { if (!NetworkUtils.isNetworkAvailable()) showNetworkError() },
            ::openWifiSettings
        )
    }

    private fun openWifiSettings() {
        try {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        } catch (ignored: Throwable) {
            // the settings screen may be unavailable on this device
        }
    }

    /**
     * For these three alerts, retry clicks the Google button, which starts the credential flow
     * again; any other alert gets a no-op action.
     */
    private fun clickAction(alert: YceAlertDialogType): () -> Unit = {
        if (alert == YceAlertDialogType.UnableToSignInOtherIssue ||
            alert == YceAlertDialogType.UnableToSignInNetworkIssue ||
            alert == YceAlertDialogType.AccountBeenDeleted
        ) {
            binding?.signUpWithGoogleBtn?.performClick()
        }
    }

    /**
     * Only these three alerts get a working relink action; others get a no-op.
     */
    private fun relinkAction(alert: YceAlertDialogType): () -> Unit = {
        if (alert == YceAlertDialogType.UnableToSignInOtherIssue ||
            alert == YceAlertDialogType.RefreshFailedNetworkIssue ||
            alert == YceAlertDialogType.BindFailedOtherIssue
        ) {
            // go to BC account page
            relinkEmail()
        }
    }

    private fun relinkEmail() {
        // If no email is stored, the access token is passed to the account page instead.
        YceApiRepositoryUtils.launchAccountPage(
            requireActivity(),
            YcePreferences.store.getUserInfo()?.email ?: YceApiRepositoryUtils.getAccessToken()
        )
    }

    fun bindTermsText() {
        // The outer format uses Locale.US, and login_desc receives the terms and privacy URLs,
        // each already formatted with the current locale tag.
        val termsData =
            java.lang.String.format(
                Locale.US,
                ResourceUtils.getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.login_desc),
                String.format(
                    ResourceUtils.getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.bc_url_terms_of_service),
                    LocaleDefaults.getCurrentLocaleTag()
                ),
                String.format(
                    ResourceUtils.getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.bc_url_privacy_policy),
                    LocaleDefaults.getCurrentLocaleTag()
                )
            )
        // To Make the text clickable
        binding?.registerDescriptionText?.movementMethod = LinkMovementMethod.getInstance()
        binding?.registerDescriptionText?.let { registerDescriptionText ->
            registerDescriptionText.text = StringUtils.fromHtml(termsData)
            // The same HTML is parsed again only to read the URLSpan positions, which linkifyUrls
            // maps onto the displayed text.
            val sp: Spanned = StringUtils.fromHtml(termsData)
            linkifyUrls(registerDescriptionText, sp)

            // The terms text is hidden for builds that are not from Google Play and for the Korea
            // locale.
            if (PackageUtils.isNotGooglePlay() || YceApiRepositoryUtils.isKoreaLocale()) {
                registerDescriptionText.visibility = View.GONE
            }
        }
    }

    /**
     * Called when the user cancels with back or an outside touch, not when dismiss is called, so
     * only these closes clear the session and invoke cancelCallback.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        YceApiRepositoryUtils.clearSession()
        cancelCallback?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        val bundle = requireArguments()
        // From API 33 the typed getSerializable is used, and older versions use a cast. A missing
        // or mismatched value falls back to DEFAULT.
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable("type", Type::class.java)
        } else {
            (bundle.getSerializable("type") as? Type)
        } ?: Type.DEFAULT
        source = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable("source", SignInPageEvent.Source::class.java)
        } else {
            (bundle.getSerializable("source") as? SignInPageEvent.Source)
        } ?: SignInPageEvent.Source.profile
        // The key check is needed because getInt returns 0 when the key is absent, which would
        // turn a missing count into 0 instead of null.
        if (bundle.containsKey("sign_in_free_credits")) {
            signInFreeCredits = bundle.getInt("sign_in_free_credits")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.bottom_sheet_sign_up_fragment_layout,
            container,
            false
        )
        return binding?.root
    }

    /**
     * Reported on every resume, so returning from the email activity reports another show.
     */
    override fun onResume() {
        super.onResume()
        EventCallbackHolder.eventCallback?.let { callback ->
            callback.signInPageEvent(SignInPageEvent.Operation.show, source)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            // Clears the session and reports the cancel before dismissing. Because dismiss does
            // not trigger onCancel, cancelCallback is not invoked here.
            signUpCloseBtn.setOnClickListener {
                YceApiRepositoryUtils.clearSession()
                EventCallbackHolder.eventCallback?.let { callback ->
                    callback.signInPageEvent(SignInPageEvent.Operation.cancel, source)
                }
                dismiss()
            }
            // Mirrors cancelability when the view is built; later changes go through the
            // setCancelable override.
            signUpCloseBtn.visibility = if (isCancelable) View.VISIBLE else View.GONE
            signUpWithGoogleBtn.setOnClickListener {
                EventCallbackHolder.eventCallback?.let { callback ->
                    callback.reportSignInPage(
                        SignInPageEvent.Operation.click,
                        source,
                        SignInPageEvent.Channel.google
                    )
                }
                // The result arrives through the view model's userInfo or failure streams, not
                // through this listener.
                viewModel.launchCredentialManager(requireActivity())
            }
            signUpWithEmailBtn.setOnClickListener {
                EventCallbackHolder.eventCallback?.let { callback ->
                    callback.reportSignInPage(
                        SignInPageEvent.Operation.click,
                        source,
                        SignInPageEvent.Channel.email
                    )
                }
                // The result comes back through emailSignUpLauncher.
                emailSignUpLauncher.launch(
                    SignUpEmailActivity.buildIntent(
                        requireActivity(),
                        source
                    )
                )
            }
        }

        // The title and description are derived once here from the type and the credits read in
        // onCreate.
        bindTitleDescription(type.getTitle(signInFreeCredits), type.description)

        // Must run after the view exists, because dialog events are collected in
        // viewLifecycleOwner's scope.
        observeViewModel()
        bindTermsText()
    }

    fun bindTitleDescription(title: String?, description: String?) {
        binding?.title?.visibility = if (StringUtils.isEmpty(title)) View.GONE else View.VISIBLE
        // The description's visibility also follows the title, so it shows only when the title is
        // non-empty and the description is non-null. For SETTINGS, the title is set and the null
        // description hides it below.
        binding?.description?.visibility =
            if (StringUtils.isEmpty(title)) View.GONE else View.VISIBLE
        title?.let { binding?.title?.text = it }
        description?.let { binding?.description?.text = it } ?: run {
            binding?.description?.visibility = View.GONE
        }
    }

    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        // Keeps the close button in step with cancelability after the view exists; before that,
        // binding is null and the check in onViewCreated applies.
        binding?.signUpCloseBtn?.visibility = if (cancelable) View.VISIBLE else View.GONE
    }

    private fun notifyListener(userInfo: YceUserInfo?, isSignUp: Boolean) {
        listener?.onSignedIn(userInfo, isSignUp)
    }

    private fun notifyResult(userInfo: YceUserInfo?, apiFailure: ApiFailure?, isSignUp: Boolean) {
        // A listener takes precedence. Without one, a no-network failure or an offline device
        // shows the network dialog, and anything else is passed to the crash log.
        listener?.onSignInResult(userInfo, apiFailure, isSignUp) ?: run {
            if (apiFailure is ApiNoNetworkError || !NetworkUtils.isNetworkAvailable()) {
                showNetworkError()
            } else {
                CrashlyticsLog.INSTANCE.logException(apiFailure)
            }
        }
    }

    fun setListener(listener: SignUpListener) {
        this.listener = listener
    }

    /**
     * This callback will be invoked when user cancel sign-in task, while OnDismissListener will be
     * invoked for all kind of close.
     */

    fun setCancelCallback(callback: (() -> Unit)?) {
        cancelCallback = callback
    }

    /**
     * Rebuilds the text with all spans cleared, then adds a ClickableSpan at each URLSpan's range
     * in sp. This relies on sp and the view's text having the same characters, since both are
     * parsed from the same HTML. Text that is not Spannable is left unchanged.
     */
    fun linkifyUrls(textView: TextView, sp: Spanned) {
        val text = textView.text
        if (text is Spannable) {
            val urlSpans = sp.getSpans(0, text.length, URLSpan::class.java)
            val spannableStringBuilder = SpannableStringBuilder(text)
            spannableStringBuilder.clearSpans()
            for (urlSpan in urlSpans) {
                spannableStringBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: android.view.View) {
                        // The visible link text and the span's URL are both passed, so the page
                        // opener gets a label as well as the address.
                        val urlKey = spannableStringBuilder.subSequence(
                            sp.getSpanStart(urlSpan),
                            sp.getSpanEnd(urlSpan)
                        )
                        YceApiRepositoryUtils.openWebPage(
                            requireContext(),
                            urlKey.toString(),
                            urlSpan.url
                        )
                    }
                }, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            textView.text = spannableStringBuilder
        }
    }

    companion object {
        /**
         * Used by getTitle's log for an invalid PROMOTE_SIGN_IN request.
         */
        private const val TAG: String = "BottomSheetSignUpFragment"

        @JvmStatic

        /**
         * @param signInFreeCredits must be provided for {@code Type.PROMOTE_SIGN_IN}, otherwise ignored.
         */
        fun createInstance(
            type: Type = Type.DEFAULT,
            signInFreeCredits: Int? = null,
            source: SignInPageEvent.Source
        ): BottomSheetSignUpFragment = BottomSheetSignUpFragment().apply {
            // The credit count is written only when non-null, so onCreate's key check leaves the
            // field null otherwise.
            arguments = Bundle().apply {
                putSerializable("type", type)
                putSerializable("source", source)
                if (null != signInFreeCredits) {
                    putInt("sign_in_free_credits", signInFreeCredits)
                }
            }
        }
    }
}
