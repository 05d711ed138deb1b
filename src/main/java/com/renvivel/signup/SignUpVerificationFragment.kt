/*
 * Runs the six-box email verification-code screen of the sign-up flow, with a three-minute
 * countdown that gates resending the code. onViewCreated builds the digit boxes, subscribes to the
 * shared activity view model and starts the timer. Each box's watcher and key listener move focus
 * between boxes and call onCodeInputChanged, which enables submit only when all six digits are
 * present. Submit, resend and the view model's loading, user-info, error, verified and alert
 * streams then drive verification, dialogs and finishing the hosting SignUpEmailActivity. The
 * countdown is a self-reposting main-thread runnable whose state lives in fields shared with
 * restartTimer.
 */
package com.renvivel.signup

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.databinding2.CreditDetailBinding
import app.databinding2.SignUpVerificationItemBinding
import com.renvivel.event.SignInPageEvent
import com.renvivel.utils.EventCallbackHolder
import com.renvivel.utils.YceAlertDialogType
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.utils.YceDialogHelper
import com.renvivel.viewmodel.SignUpEmailViewModel
import com.renvivel.yce.model.ApiNoNetworkError
import com.renvivel.yce.model.InvalidAuthentication
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.CrashlyticsLog
import request.signing.YcePreferences
import app.context.PfCommon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class SignUpVerificationFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroy; every access goes through ?. so UI updates
     * after teardown do nothing.
     */
    private var binding: CreditDetailBinding? = null
    private val viewModel: SignUpEmailViewModel by activityViewModels()
    /**
     * Empty until buildCodeInputs runs in onViewCreated, then holds six boxes whose array index
     * equals their position on screen.
     */
    private var codeInputs = emptyArray<EditText>()
    /**
     * Read from the arguments on first use; a missing argument becomes an empty string.
     */
    private val email by lazy { readEmailArgument() }
    private val uniqueId by lazy { readUniqueIdArgument() }

    /**
     * Starts at 180000 ms and is reduced by measured wall-clock time, not by a fixed step.
     */
    private var remainingMillis = 3 * 60 * 1000L
    private var lastTickTime = System.currentTimeMillis()
    private var timerActive = true
    /**
     * Each run refreshes the label and subtracts the time since the previous tick. It reposts
     * itself every 500 ms until the time runs out, then stops and enables resend.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            if (!timerActive) return
            refreshCountdown()
            val now = System.currentTimeMillis()
            // A tick arriving 520 ms after the last subtracts 520, so a late main thread does not
            // slow the countdown.
            remainingMillis -= (now - lastTickTime)
            lastTickTime = now
            if (remainingMillis > 0) {
                PfCommon.postToMainThreadDelayed(this, 500)
            } else {
                // Clamped so the label never shows a negative time.
                remainingMillis = 0
                timerActive = false
                applyResendState(true)
            }
        }
    }

    // Keeps a single digit per box and moves focus to the next box once a digit is entered.
    private inner class CodeDigitWatcher(
        private val current: EditText,
        private val position: Int
    ) : TextWatcher {
        /**
         * Set while this watcher rewrites the box itself, so the nested afterTextChanged call
         * returns at once.
         */
        private var ignore = false
        private var prev: Char? = null

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Holds the box's digit before the edit, so the newly typed digit can be told apart
            // from it.
            prev = s?.getOrNull(0)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if (ignore) return
            val text = s?.toString() ?: ""
            // With "3" in the box and "7" typed, text is "37"; filtering out '3' leaves '7', which
            // is kept. Retyping "3" gives "33", the filter leaves nothing and prev '3' is kept.
            if (text.length > 1) {
                ignore = true
                val chars = text.toCharArray()
                val last = chars.filter { c -> prev == null || c != prev }.lastOrNull()
                current.setText((last ?: prev).toString())
                current.setSelection(1)
                ignore = false
            }
            // An edit that empties the box falls through here, so only an entered digit moves
            // focus forward.
            if (text.isNotEmpty()) {
                binding?.let {
                    if (it.footerText?.visibility == View.VISIBLE) {
                        // Typing after a rejected code removes the warning footer and red boxes.
                        resetErrorState()
                    }
                }
                if (position < codeInputs.size - 1) {
                    codeInputs[position + 1].requestFocus()
                } else {
                    // The last box drops focus and hides the keyboard instead of advancing.
                    codeInputs[position].clearFocus()
                    (requireActivity() as SignUpEmailActivity).hideKeyboard(current)
                }
                onCodeInputChanged()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = DataBindingUtil.inflate<CreditDetailBinding>(
            inflater,
            R.layout.sign_up_verification_layout,
            container,
            false
        ).also { binding = it }?.root

    /**
     * The pending tick is removed so the runnable is not run again after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding = null
        PfCommon.removeFromMainThread(tickRunnable)
        (requireActivity() as SignUpEmailActivity).hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // The delay lets the view settle before focus and the forced keyboard are requested.
        codeInputs.firstOrNull()?.let { view ->
            view.postDelayed({ showKeyboard(view) }, 300)
        }
    }

    /**
     * Kept as fields so the same listener is attached when a button is enabled and removed when it
     * is disabled.
     */
    private val submitClickListener = View.OnClickListener { onSubmitClick(it) }
    private val resendClickListener = View.OnClickListener { onResendClick(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.titleText?.apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        // Tapping the root layout opens the account page for this email.
        binding?.rootLayout?.setOnClickListener { onHelpClick(it) }
        buildCodeInputs()
        setupObservers()
        // Starts the first countdown, which also leaves resend disabled for three minutes.
        restartTimer()
    }

    private fun buildCodeInputs() {
        binding?.secondItemLayout?.let { container ->
            codeInputs = (0 until 6).map { i ->
                layoutInflater.inflate(
                    R.layout.sign_up_verification_item_layout,
                    container,
                    false
                ).also {
                    // Each inflated item gets a fresh view id, so the six copies of the same
                    // layout do not share one.
                    it.id = View.generateViewId()
                    // Every box after the first gets a left margin of R.dimen.t10dp, which spaces
                    // the boxes apart.
                    if (i != 0) {
                        val margin = requireContext().resources.getDimension(R.dimen.t10dp).toInt()
                        val params = it.layoutParams as ViewGroup.MarginLayoutParams
                        params.setMargins(margin, 0, 0, 0)
                        it.layoutParams = params
                    }
                }.run { SignUpVerificationItemBinding.inflate(this) }
                    .verificationCodeInput
                    .apply { keyListener = DigitsKeyListener.getInstance("0123456789") }
            }.toTypedArray()

            // Each box gets focus styling, key handling and a digit watcher bound to its index,
            // and is added to secondItemLayout in order.
            codeInputs.forEachIndexed { index, editText ->
                editText.setOnFocusChangeListener { v, hasFocus -> updateFocusBackground(v, hasFocus) }
                editText.setOnKeyListener { v, keyCode, event ->
                    onCodeKey(
                        index,
                        v,
                        keyCode,
                        event
                    )
                }
                editText.addTextChangedListener(CodeDigitWatcher(editText, index))
                // The cursor is hidden, so focus is shown only by the box background.
                editText.isCursorVisible = false
                binding?.secondItemLayout?.addView(editText)
            }
        }
    }

    private fun setupObservers() {
        // True shows the activity's loading dialog and false dismisses it.
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            requireActivity().runOnUiThread { routeSignInResult(loading) }
        }
        viewModel.userInfo.observe(viewLifecycleOwner) { userInfo ->
            userInfo?.let {
                // Stores the user info before the activity finishes with its JSON and the
                // signed-up flag.
                YcePreferences.store.setUserInfo(it)
                (requireActivity() as SignUpEmailActivity).finishWithResult(
                    it.toJson(),
                    viewModel.isSignedUp()
                )
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            // Wrong codes mark every box as a warning. Network errors show the retry dialog, as
            // does any other error while offline. Other errors while online are only logged.
            viewModel.errors.collect { apiFailure ->
                when (apiFailure) {
                    is InvalidAuthentication -> {
                        apiFailure.logFailure(tag)
                        binding?.footerText?.visibility = View.VISIBLE
                        codeInputs.forEach { editText ->
                            editText.background = ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.send_verification_item_warning
                            )
                            (requireActivity() as SignUpEmailActivity).hideKeyboard()
                        }
                    }

                    is ApiNoNetworkError -> {
                        apiFailure.logFailure(tag)
                        retryIfNetworkAvailable()
                    }

                    else -> {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            apiFailure.logFailure(tag)
                            retryIfNetworkAvailable()
                        } else {
                            CrashlyticsLog.INSTANCE.logException(apiFailure)
                        }
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each emitted result reports a successful email sign-in, but only when the activity
            // has a source.
            viewModel.verified.collect { result ->
                (requireActivity() as SignUpEmailActivity).let { activity ->
                    activity.source?.let {
                        EventCallbackHolder.getCallback()?.reportSignInPage(
                            SignInPageEvent.Operation.success_login,
                            it,
                            SignInPageEvent.Channel.email
                        )
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.alertEvents.collect { alertType ->
                if (alertType == YceAlertDialogType.AccountBeenDeleted) {
                    YceDialogHelper.showAlertDialog(
                        requireContext(),
                        alertType,
                        { requireActivity().supportFragmentManager.popBackStack() },
                        { requireActivity().finish() }
                    )
                }
            }
        }
    }

    /**
     * On key down, DEL clears the current box and steps back. On an empty box it clears and
     * focuses the previous one, or clears the first. ENTER hides the keyboard.
     */
    private fun onCodeKey(index: Int, view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DEL -> {
                    if (!codeInputs[index].text?.toString().isNullOrEmpty()) {
                        codeInputs[index].setText("")
                        if (index > 0) codeInputs[index - 1].requestFocus()
                    } else if (index > 0) {
                        codeInputs[index - 1].apply {
                            setText("")
                            requestFocus()
                        }
                    } else {
                        codeInputs[index].apply {
                            setText("")
                            requestFocus()
                        }
                    }
                    // Deleting can leave fewer than six digits, so the submit state is rechecked.
                    onCodeInputChanged()
                }

                KeyEvent.KEYCODE_ENTER -> {
                    codeInputs[index].clearFocus()
                    (requireActivity() as SignUpEmailActivity).hideKeyboard(codeInputs[index])
                    onCodeInputChanged()
                }
            }
        }
        // Returning false leaves the event unconsumed, so the box's default key handling still
        // runs.
        return false
    }

    private fun onSubmitClick(view: View) {
        val code = codeInputs.joinToString("") { it.text }
        // Guards against submitting a partial code even if the button is reached early.
        if (code.length != 6) return
        viewModel.verifyEmail(email, uniqueId, code)
    }

    private fun onResendClick(view: View) {
        // Clearing the boxes makes each watcher see empty text, which moves no focus.
        clearCodeInputs()
        viewModel.sendVerificationCodeTo(email)
        restartTimer()
    }

    private fun onHelpClick(view: View) {
        YceApiRepositoryUtils.launchAccountPage(requireActivity(), email)
    }

    // Shows the no-network dialog; it is shown again while still offline, the other action opens Wi-Fi settings.
    private fun retryIfNetworkAvailable() {
        YceDialogHelper.showNetworkUnavailableDialog(
            requireActivity(),
            {
                if (!NetworkUtils.isNetworkAvailable()) {
                    retryIfNetworkAvailable()
                }
            },
            {
                try {
                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                } catch (e: Throwable) {
                    // The settings screen may be unavailable on this device.
                }
            }
        )
    }

    /**
     * Resets the shared countdown fields before posting the first tick. Resend is disabled until
     * the runnable reaches zero.
     */
    private fun restartTimer() {
        timerActive = true
        lastTickTime = System.currentTimeMillis()
        remainingMillis = 3 * 60 * 1000L
        applyResendState(false)
        refreshCountdown()
        PfCommon.postToMainThreadDelayed(tickRunnable, 500)
    }

    /**
     * Enabling gives the submit area the gradient and its click listener. Disabling gives it a
     * flat color and removes the listener, so a disabled button cannot be clicked.
     */
    private fun setSubmitEnabled(enabled: Boolean) {
        if (enabled) {
            binding?.contentLayout?.apply {
                background = ContextCompat.getDrawable(requireContext(), R.drawable.send_verification_code_gradient)
                setOnClickListener(submitClickListener)
            }
        } else {
            binding?.contentLayout?.apply {
                background = ColorDrawable(Color.parseColor("#A0A0A0"))
                setOnClickListener(null)
            }
        }
    }

    /**
     * Posts the label update to the UI thread, since it is also called from the timer runnable.
     */
    private fun refreshCountdown() =
        requireActivity().runOnUiThread { updateCountdownText() }

    private fun routeSignInResult(result: Boolean) {
        (activity as SignUpEmailActivity).let { activity ->
            if (result) {
                activity.showLoadingDialog()
            } else {
                activity.dismissLoadingDialog()
            }
        }
    }

    private fun clearCodeInputs() {
        codeInputs.forEach { editText ->
            if (editText.isFocused) {
                editText.clearFocus()
                (requireActivity() as SignUpEmailActivity).hideKeyboard(editText)
            }
            editText.setText("")
        }
    }

    private fun updateFocusBackground(view: View, hasFocus: Boolean) {
        view.background = ContextCompat.getDrawable(
            view.context,
            if (hasFocus) R.drawable.send_verification_item_selected_gradient
            else R.drawable.send_verification_item_unselected
        )
    }

    /**
     * The remaining milliseconds are formatted as a UTC time, so 179500 ms shows "02:59". UTC
     * keeps the local zone offset out of the minutes.
     */
    private fun updateCountdownText() {
        binding?.actionText?.text =
            SimpleDateFormat("mm:ss", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(remainingMillis)
    }

    /**
     * Hides the footer with INVISIBLE, so it keeps its space, and resets every box to the
     * unselected background.
     */
    private fun resetErrorState() {
        binding?.footerText?.visibility = View.INVISIBLE
        codeInputs.forEach { editText ->
            editText.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.send_verification_item_unselected)
        }
    }

    /**
     * SHOW_FORCED is passed to the input method manager when the keyboard is opened for the box.
     */
    private fun showKeyboard(view: View) {
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Follows the same pattern as setSubmitEnabled for the resend area. It is disabled by
     * restartTimer and enabled when the countdown ends.
     */
    private fun applyResendState(enabled: Boolean) {
        if (enabled) {
            binding?.firstItemLayout?.apply {
                background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.send_verification_code_gradient
                )
                setOnClickListener(resendClickListener)
            }
        } else {
            binding?.firstItemLayout?.apply {
                background =
                    ColorDrawable(Color.parseColor("#A0A0A0"))
                setOnClickListener(null)
            }
        }
    }

    /**
     * Each box holds at most one digit, so a length of six means every box is filled.
     */
    private fun onCodeInputChanged() {
        val codeValues = codeInputs.map { it.text }.joinToString("")
        if (codeValues.length == 6) {
            setSubmitEnabled(true)
        } else {
            setSubmitEnabled(false)
        }
    }

    private fun readEmailArgument(): String =
        arguments?.getString("KEY_EMAIL") ?: ""

    private fun readUniqueIdArgument(): String =
        arguments?.getString("KEY_UNIQUE_ID") ?: ""

    companion object {
        /**
         * The email and unique id are stored under the argument keys read back by
         * readEmailArgument and readUniqueIdArgument, which keeps them across fragment
         * re-creation.
         */
        fun newInstance(email: String, uniqueId: String): SignUpVerificationFragment {
            return SignUpVerificationFragment().apply {
                arguments = Bundle().apply {
                    putString("KEY_EMAIL", email)
                    putString("KEY_UNIQUE_ID", uniqueId)
                }
            }
        }
    }
}
