/*
 * Keeps a screen's credit state in sync with the server and shows the dialogs that follow a credit
 * change, exposing loading, dialog and free-credit values as LiveData for a UI to observe.
 * getUserToken fetches tokens, recomputes the pay-as-you-go balance and passes any positive gain
 * to grantCredits. grantCredits picks an email for the dialog, fetching the eternal account's user
 * info when only its id is stored, and then fills dialogData. The sign-in and bind dialogs opened
 * by showBindAccountDialog call grantCredits and getUserToken again once an account is linked, and
 * may publish the sign-in free credit.
 */
package com.torletro.youcammakeup.viewmodel

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.context.PfCommon
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.utility.CloudSettingUtils
import com.torletro.youcammakeup.utility.YmkCreditUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.renvivel.credit.CreditUtils
import com.renvivel.credit.EternalPrefs
import com.renvivel.event.SignInPageEvent
import com.renvivel.signup.BindAccountDialogFragment
import com.renvivel.signup.BindAccountType
import com.renvivel.signup.BottomSheetSignUpFragment
import com.renvivel.utils.AccountLogoutHelper
import com.renvivel.utils.ListCallback
import com.renvivel.utils.ResultCallback
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.model.AccountType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.GetTokenResult
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.InvalidAuthentication
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.utility.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import request.signing.YcePreferences

/**
 * The Flutter bridge may be null, and every call through it is skipped in that case.
 */
class CreditSystemViewModel(
    private val api: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi?,
) : ViewModel() {
    /**
     * addedCredits is always positive when built through grantCredits; email may be null when no
     * account email is known.
     */
    data class BuyCreditDialogData(val addedCredits: Int, val email: String?)

    /**
     * Backed by mutable holders but exposed only as read-only LiveData through the getters below,
     * so observers cannot write to them.
     */
    private val loadingState: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Stays null until postBuyCreditDialog sets it; observers should call clearDialogData after
     * showing it so the dialog is not shown again.
     */
    private val dialogData: MutableLiveData<BuyCreditDialogData?> = MutableLiveData(null)
    /**
     * Stays null until updateSignInFreeCredit runs; 0 means the config had no value.
     */
    private val signInFreeCredit: MutableLiveData<Int?> = MutableLiveData(null)

    private fun setLoadingVisible() {
        loadingState.setValue(true)
    }

    /**
     * setValue must run on the main thread, which is why callers on callback threads wrap this in
     * PfCommon.runOnMainThread.
     */
    fun setLoadingHidden() {
        loadingState.setValue(false)
    }

    fun clearDialogData() {
        dialogData.setValue(null)
    }

    /**
     * postValue, unlike the setters above, may be called from any thread; the null is applied
     * later on the main thread.
     */
    fun clearSignInFreeCredit() {
        signInFreeCredit.postValue(null)
    }

    /** @noinspection SameParameterValue
     */
    fun getEternalUserInfo(
        eternalId: String,
        onSuccessCallback: (YceUserInfo) -> Unit,
        onFailureCallback: (ApiFailure) -> Unit,
    ) {
        viewModelScope.launch {
            try {
                // The token update finishes before anything else runs, because the user info
                // request below needs the fresh access token that it stores.
                val isUpdateSuccess =
                    async {
                        YceApiRepositoryUtils.updateEternalToken(eternalId) {
                            onFailureCallback(it)
                        }
                    }.await()
                // If the update fails, or no access token is stored afterwards, neither callback
                // is called from here; any failure report comes only from the lambda passed to
                // updateEternalToken.
                if (isUpdateSuccess) {
                    val accessToken = EternalPrefs.getEternalAccountInfo()?.accessToken
                    if (accessToken != null) {
                        YceApiRepositoryUtils.getUserInfo(
                            accessToken,
                            false,
                            object : ResultCallback<YceUserInfo> {
                                override fun onFailure(apiFailure: ApiFailure) {
                                    onFailureCallback(apiFailure)
                                }

                                override fun onSuccess(data: YceUserInfo) {
                                    // The email is copied into the stored account info so that the
                                    // next grantCredits call finds it and skips this request.
                                    EternalPrefs.getEternalAccountInfo()?.let {
                                        val updatedAccountInfo = it.copy(email = data.email)
                                        EternalPrefs.saveEternalAccountInfo(updatedAccountInfo.toJson())
                                    }
                                    EternalPrefs.saveEternalUserInfo(data.toJson())
                                    onSuccessCallback(data)
                                }
                            },
                        )
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown while requesting are reported through the same failure
                // callback, split into network and general errors.
                onFailureCallback(
                    if (YceApiRepositoryUtils.isNetworkError(e)) {
                        ApiNetworkError(e.message.toString())
                    } else {
                        ApiCommonError(e.message.toString())
                    },
                )
            }
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun postBuyCreditDialog(
        addedCredits: Int,
        email: String?,
    ) {
        dialogData.value =
            BuyCreditDialogData(
                addedCredits = addedCredits,
                email = email,
            )
    }

    fun getDialogData(): LiveData<BuyCreditDialogData?> {
        return dialogData
    }

    fun getLoadingState(): LiveData<Boolean> {
        return loadingState
    }

    fun getSignInFreeCredit(): LiveData<Int?> {
        return signInFreeCredit
    }

    /**
     * Queues getUserToken calls so that only one getToken request starts at a time.
     */
    private val mutex = Mutex()

    /**
     * Defaults give a loading overlay and no callbacks; checkCreditsAndPrompt passes false so the
     * overlay is not shown again.
     */
    fun getUserToken(
        showLoadingDialog: Boolean = true,
        onSuccess: (() -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
    ) {
        viewModelScope.launch {
            // The lock covers the getToken call and the catch block. Whether it also covers the
            // callbacks depends on whether getToken calls them before returning.
            mutex.withLock {
                try {
                    if (showLoadingDialog) setLoadingVisible()

                    YceApiRepositoryUtils.getToken(
                        object : ListCallback<GetTokenResult> {
                            override fun onFailure(apiFailure: ApiFailure) {
                                Log.error(TAG, apiFailure.toString())
                                // A rejected token also logs the user out before the error is
                                // reported.
                                if (apiFailure is InvalidAuthentication) {
                                    AccountLogoutHelper.logout()
                                }
                                // Hiding the overlay and calling onError both touch UI state, so
                                // they run on the main thread.
                                PfCommon.runOnMainThread {
                                    setLoadingHidden()
                                    onError?.invoke(apiFailure)
                                }
                            }

                            // The balance is read before and after the tokens are applied, so the
                            // difference is what this sync added.
                            override fun onListLoaded(data: List<GetTokenResult>) {
                                val oldPayAsYouGoAmount = CreditUtils.getCreditInfo().payAsYouGoAmount
                                CreditUtils.updateCreditsFromTokens(data)
                                val newPayAsYouGoAmount = CreditUtils.getCreditInfo().payAsYouGoAmount
                                // For example, a balance of 10 before and 25 after gives 15, which
                                // grantCredits turns into a dialog. A gain of 0 or a drop shows
                                // nothing.
                                val addedPayAsYouGoAmount = newPayAsYouGoAmount - oldPayAsYouGoAmount
                                Log.debug(
                                    TAG,
                                    "addedPayAsYouGoAmount $addedPayAsYouGoAmount",
                                )
                                // The dialog data is set and Flutter is updated in one main-thread
                                // task, because grantCredits writes LiveData with setValue.
                                PfCommon.runOnMainThread {
                                    grantCredits(addedPayAsYouGoAmount)
                                    // The tier is "pro" or "free" depending on whether a purchase
                                    // exists, and paidUser holds the same flag. Replies from
                                    // Flutter are ignored.
                                    api?.updatePurchaseState(
                                        PigeonFlutterFeatureRoom.PaidUserInfo
                                            .PaidUserInfoBuilder()
                                            .setTier(if (IAPInfo.getInstance().hasPurchased()) "pro" else "free")
                                            .setPaidUser(IAPInfo.getInstance().hasPurchased())
                                            .build(),
                                        object : PigeonFlutterFeatureRoom.ApiReply {
                                            override fun onSuccess() {}

                                            override fun onError(error: Throwable) {}
                                        },
                                    )
                                    // Reports a successful credit sync to Flutter.
                                    api?.updateCreditState(
                                        PigeonFlutterFeatureRoom.StatusResult
                                            .StatusResultBuilder()
                                            .setStatusCode(CreditSyncStatusCode.SUCCESS.code.toLong())
                                            .build(),
                                        object : PigeonFlutterFeatureRoom.ApiReply {
                                            override fun onSuccess() {}

                                            override fun onError(error: Throwable) {}
                                        },
                                    )
                                    // Asks Flutter to refresh its account state, with no payload.
                                    api?.updateAccountState(
                                        object : PigeonFlutterFeatureRoom.ApiReply {
                                            override fun onSuccess() {}

                                            override fun onError(error: Throwable) {}
                                        },
                                    )
                                }
                                // This is queued on the main thread after the task above, so the
                                // loading state is hidden and onSuccess called once the dialog
                                // data and Flutter updates are applied.
                                PfCommon.runOnMainThread {
                                    setLoadingHidden()
                                    onSuccess?.invoke()
                                }
                            }
                        },
                    )
                } catch (e: Throwable) {
                    Log.errorWithThrowable(TAG, e.message, e)
                    setLoadingHidden()
                    onError?.invoke(e)
                }
            }
        }
    }

    /**
     * Shows nothing for non-positive amounts or when the user is not signed in. Otherwise the
     * email is looked up in this order: signed-in user info, then stored eternal account email,
     * then a server fetch by eternal id.
     */
    fun grantCredits(addedCredits: Int) {
        if (addedCredits <= 0) return

        if (YcePreferences.isSignIn()) {
            val email = YcePreferences.getUserInfo()?.email
            if (email != null) {
                postBuyCreditDialog(addedCredits, email)
                return
            }

            // Reaching this point means the signed-in user info had no email.
            val eternalAccountInfo = EternalPrefs.getEternalAccountInfo()
            when {
                eternalAccountInfo?.email != null -> {
                    postBuyCreditDialog(addedCredits, eternalAccountInfo.email)
                }

                // Only here does the dialog wait for a network call. If that call fails, the error
                // is logged and no dialog is shown.
                eternalAccountInfo?.eternalId != null -> {
                    val eternalId = eternalAccountInfo.eternalId!!
                    getEternalUserInfo(
                        eternalId,
                        onSuccessCallback = { postBuyCreditDialog(addedCredits, it.email) },
                        onFailureCallback = { Log.error(TAG, it.toString()) },
                    )
                }

                else -> {
                    // email is always null here, so the dialog is shown without an address.
                    postBuyCreditDialog(addedCredits, email)
                }
            }
        }
    }

    /**
     * Once Play Store orders are checked successfully, the balance is synced without a second
     * overlay. On failure, any overlay is hidden.
     */
    fun checkCreditsAndPrompt(
        context: Context,
        showBindAccountPage: ((Int) -> Unit)?,
    ) {
        YmkCreditUtils.checkPlayStoreOrders(
            context,
            viewModelScope,
            { success, failure ->
                if (success) {
                    getUserToken(false)
                } else {
                    Log.error(TAG, failure?.error)
                    setLoadingHidden()
                }
            },
            showBindAccountPage = showBindAccountPage,
        )
    }

    /**
     * Picks what to show after credits are bought, based on account type. A fragment already under
     * the shared tag blocks a second dialog in every branch.
     */
    fun showBindAccountDialog(
        supportFragmentManager: FragmentManager,
        addedCredits: Int,
    ) {
        when (YceApiRepositoryUtils.getAccountType()) {
            AccountType.UnverifiedBcAccount -> {
                val currentBindAccountDialog =
                    supportFragmentManager.findFragmentByTag("bindAccountDialogTag")

                // Without this check, repeated purchases could stack several bind or sign-up
                // dialogs.
                if (currentBindAccountDialog == null) {
                    // Accounts that came from Facebook get the update-email sign-up sheet; all
                    // other unverified accounts get the bind dialog.
                    if (AccountManager.getAccountSource() == AccountManager.AccountSource.FACEBOOK) {
                        try {
                            val signUpFragment =
                                BottomSheetSignUpFragment.createInstance(
                                    BottomSheetSignUpFragment.Type.UPDATE_EMAIL,
                                    source = SignInPageEvent.Source.image_to_video,
                                )
                            signUpFragment.setListener(
                                object : BottomSheetSignUpFragment.SignUpListener {
                                    override fun onSignInResult(
                                        userInfo: YceUserInfo?,
                                        apiFailure: ApiFailure?,
                                        isSignUp: Boolean,
                                    ) {
                                        // A failed sign-in is only logged; credits are granted and
                                        // synced only on success.
                                        if (apiFailure != null) {
                                            apiFailure.logFailure(TAG)
                                        } else {
                                            grantCredits(addedCredits)
                                            getUserToken()
                                        }
                                    }

                                    override fun onSignedIn(
                                        userInfo: YceUserInfo?,
                                        isSignUp: Boolean,
                                    ) {
                                        grantCredits(addedCredits)
                                        getUserToken()
                                    }
                                })
                            // Not cancelable, so the user must finish or fail the flow before
                            // leaving the sheet.
                            signUpFragment.isCancelable = false
                            signUpFragment.show(supportFragmentManager, "bindAccountDialogTag")
                        } catch (e: Throwable) {
                            // Any error while building or showing the sheet is logged, and no
                            // dialog appears.
                            Log.wtfFromThrowable(TAG, e)
                        }
                    } else {
                        // The avatar, email and credit amount are passed for display. The callback
                        // grants credits and then syncs the balance.
                        BindAccountDialogFragment
                            .newInstance(
                                BindAccountType.BIND,
                                AccountManager.getAccountInfo().avatarUrl?.toString(),
                                AccountManager.getAccountInfo().email,
                                addedCredits.toLong(),
                            ).also {
                                it.setUserInfoCallback {
                                    grantCredits(addedCredits)
                                    getUserToken()
                                }
                            }.show(supportFragmentManager, "bindAccountDialogTag")
                    }
                }
            }

            AccountType.YceAccount -> {
                val currentBindAccountDialog =
                    supportFragmentManager.findFragmentByTag("bindAccountDialogTag")

                // Signed-in accounts see a reminder only if they signed up from a verified BC
                // account.
                if (currentBindAccountDialog == null && YcePreferences.isSignUpFromVerifiedBcAccount()) {
                    val buyCreditsTimes = PreferenceHelper.readBuyCreditsTimes()
                    // The reminder shows only when the stored purchase count is exactly 1, and it
                    // carries no callback.
                    if (buyCreditsTimes == 1L) {
                        val userInfo = YcePreferences.getUserInfo()
                        BindAccountDialogFragment
                            .newInstance(
                                BindAccountType.REMINDER,
                                userInfo?.avatarUrl ?: userInfo?.picture,
                                userInfo?.email,
                                addedCredits.toLong(),
                            ).show(supportFragmentManager, "bindAccountDialogTag")
                    }
                }
            }

            else -> {
                // Any other account type gets the general sign-up sheet with the same duplicate
                // guard.
                val currentBindAccountDialog =
                    supportFragmentManager.findFragmentByTag("bindAccountDialogTag")

                if (currentBindAccountDialog == null) {
                    val signUpFragment =
                        BottomSheetSignUpFragment
                            .createInstance(
                                source = SignInPageEvent.Source.notice_dialog,
                            )
                    signUpFragment.setListener(
                        object : BottomSheetSignUpFragment.SignUpListener {
                            override fun onSignInResult(
                                userInfo: YceUserInfo?,
                                apiFailure: ApiFailure?,
                                isSignUp: Boolean,
                            ) {
                                if (apiFailure != null) {
                                    apiFailure.logFailure(TAG)
                                } else {
                                    grantCredits(addedCredits)
                                    getUserToken()
                                    // The free-credit notice is published only for new sign-ups,
                                    // not for returning users.
                                    if (isSignUp) {
                                        updateSignInFreeCredit()
                                    }
                                }
                            }

                            override fun onSignedIn(
                                userInfo: YceUserInfo?,
                                isSignUp: Boolean,
                            ) {
                                grantCredits(addedCredits)
                                getUserToken()
                                if (isSignUp) {
                                    updateSignInFreeCredit()
                                }
                            }
                        })
                    signUpFragment.isCancelable = false
                    signUpFragment.show(supportFragmentManager, "bindAccountDialogTag")
                }
            }
        }
    }

    fun updateSignInFreeCredit() {
        // Falls back to 0 when the cloud config or its field is missing. setValue requires the
        // main thread.
        signInFreeCredit.value = CloudSettingUtils.getSignInFreeCreditConfig()?.sign_in_free_credit ?: 0
    }

    companion object {
        private const val TAG = "CreditSystemViewModel"
    }
}
