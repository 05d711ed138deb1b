/*
 * Shows a bottom sheet that cannot be cancelled and that either asks the user to bind an account
 * or reminds them about it. It shows the avatar, email and credit count that newInstance wrote
 * into the arguments. onViewCreated reads the type argument and picks the title, button text and
 * click action. The bind path launches email sign-up through an activity-result launcher; an OK
 * result is parsed from JSON into YceUserInfo, handed to the callback from setUserInfoCallback,
 * and the sheet is dismissed. The reminder path only dismisses.
 */
package com.renvivel.signup

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.renvivel.event.SignInPageEvent
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.utility.ResourceUtils
import app.databinding2.BindAccountBinding
import androidx.activity.result.contract.ActivityResultContracts

class BindAccountDialogFragment : BottomSheetDialogFragment() {

    private var binding: BindAccountBinding? = null

    // Receives the signed-up user info back from the email sign-up screen.
    private val emailSignUpLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // An OK result without the userInfoJsonString extra skips parsing and the callback
                // but still reaches dismiss below.
                result.data?.getStringExtra("userInfoJsonString")?.let { userInfoJsonString ->
                    val userInfo = Gson().fromJson(userInfoJsonString, YceUserInfo::class.java)
                    userInfoCallback?.let { it(userInfo) }
                }
                // Only an OK result dismisses, so a cancelled sign-up leaves the sheet open for
                // another try.
                dismiss()
            }
        }

    /**
     * When this is null, a successful sign-up still closes the sheet but nobody receives the user
     * info.
     */
    private var userInfoCallback: ((YceUserInfo) -> Unit)? = null
    fun setUserInfoCallback(func: ((YceUserInfo) -> Unit)?) {
        userInfoCallback = func
    }

    private fun onBindAccountClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        // The launcher was registered at construction, before the fragment started, as
        // registerForActivityResult requires, so launching it from a click is allowed.
        emailSignUpLauncher.launch(
            SignUpEmailActivity.buildIntent(
                requireActivity(),
                SignInPageEvent.Source.image_to_video,
                arguments?.getString("BIND_ACCOUNT_EMAIL"),
            )
        )
    }

    private fun onReminderCloseClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        // Back presses and outside taps are ignored, so in this class the sheet closes only
        // through the reminder button or an OK sign-up result.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.bind_account_dialog,
            container,
            false
        )
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bindAccountType: BindAccountType = BindAccountType.fromValue(
            arguments?.getString(
                "BIND_ACCOUNT_TYPE"
            )
        )

        binding?.apply {
            email.text = arguments?.getString("BIND_ACCOUNT_EMAIL")
            // Glide ties the request to this fragment's lifecycle, and the placeholder shows while
            // the avatar loads.
            Glide.with(this@BindAccountDialogFragment)
                .load(arguments?.getString("BIND_ACCOUNT_AVATAR_URL"))
                .circleCrop()
                .placeholder(R.drawable.ico_ycp_settings_useravatar)
                .into(avatarImage)
            // getLong gives 0 when the key is absent; with no arguments at all this is null, and
            // the format then prints "null".
            val purchasedCredits = arguments?.getLong("BIND_ACCOUNT_PURCHASED_CREDITS")
            // Both enum cases are handled here, and BIND keeps the description visible.
            when (bindAccountType) {
                BindAccountType.BIND -> {
                    title.text = String.format(
                        getText(R.string.bind_account_ask_title).toString(),
                        purchasedCredits
                    )
                    button.text =
                        ResourceUtils.getString4(R.string.bind_account_button)
                    button.setOnClickListener { view -> onBindAccountClick(view) }
                }

                BindAccountType.REMINDER -> {
                    title.text = String.format(
                        getText(R.string.bind_account_reminder_title).toString(),
                        purchasedCredits
                    )
                    description.visibility = View.GONE
                    button.text = ResourceUtils.getString4(R.string.yce_sign_up_continue)
                    button.setOnClickListener { view -> onReminderCloseClick(view) }
                }
            }
        }
    }

    companion object {

        /**
         * Stores the type by its enum name, which onViewCreated reads back through
         * BindAccountType.fromValue; arguments survive recreation, unlike the callback.
         */
        fun newInstance(
            bindAccountType: BindAccountType,
            avatarUrl: String?,
            email: String?,
            purchasedCredits: Long,
        ): BindAccountDialogFragment {
            val fragment = BindAccountDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("BIND_ACCOUNT_TYPE", bindAccountType.name)
                putString("BIND_ACCOUNT_AVATAR_URL", avatarUrl)
                putString("BIND_ACCOUNT_EMAIL", email)
                putLong("BIND_ACCOUNT_PURCHASED_CREDITS", purchasedCredits)
            }
            return fragment
        }
    }
}
