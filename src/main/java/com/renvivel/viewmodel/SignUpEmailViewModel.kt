/*
 * Drives the email sign-in and sign-up screen through a one-time verification code.
 * sendVerificationCodeTo handles an existing account directly; on InvalidAccountError it switches
 * to signUpWithEmail, first refreshing the eternal user info when an eternal id is stored. Either
 * path emits the email and enUniqueId, and verifyEmail then stores the returned tokens and
 * finishes through shareAccount or fetchUserInfo. All steps share loadingFlag and the signedUp
 * flag, and they report back only through the LiveData and the SharedFlows, since each network
 * call answers through a ResultCallback.
 */
package com.renvivel.viewmodel

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvivel.credit.EternalAccountInfo
import com.renvivel.credit.EternalPrefs
import com.renvivel.utils.ResultCallback
import com.renvivel.utils.YceAlertDialogType
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.AccType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiException
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.AuthWithBcResult
import com.renvivel.yce.model.InvalidAccountError
import com.renvivel.yce.model.SendVerificationCodeResult
import com.renvivel.yce.model.ShareResult
import com.renvivel.yce.model.SignUpWithBcResult
import com.renvivel.yce.model.YceUserAuth
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.utility.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import request.signing.YcePreferences

/**
 * ViewModel for SignUp with Email page.
 */

class SignUpEmailViewModel : ViewModel() {


    // verification code flow
    val verificationEvents: SharedFlow<Pair<String, String>> get() = verificationFlow
    /**
     * Built with default settings, so replay is zero: an email and enUniqueId pair emitted while
     * nothing collects is not kept. The second value is an empty string when the server gave no
     * enUniqueId.
     */
    private val verificationFlow: MutableSharedFlow<Pair<String, String>> by lazy { MutableSharedFlow() }

    // error flow
    val errors: SharedFlow<ApiFailure> get() = errorFlow
    /**
     * Carries every failure that ends a flow; sendError is the only writer.
     */
    private val errorFlow: MutableSharedFlow<ApiFailure> by lazy { MutableSharedFlow() }

    // verified flow
    val verified: SharedFlow<Boolean> get() = verifiedFlow
    /**
     * Emits true once verifyEmail has stored a signed-in user with a bc access token.
     */
    private val verifiedFlow: MutableSharedFlow<Boolean> by lazy { MutableSharedFlow() }

    // loading state
    private val loadingFlag = MutableLiveData(false)
    /**
     * Stays true from the first request until the last callback of the chain clears it, so one
     * action may span several calls.
     */
    val loading: LiveData<Boolean> = loadingFlag

    // user info
    private val userInfoData = MutableLiveData<YceUserInfo>()
    val userInfo: LiveData<YceUserInfo> = userInfoData


    // true when the account was newly created through signUpWithEmail
    private var signedUp = false

    /**
     * signedUp becomes true only after signUpWithEmail succeeds, and false after
     * sendVerificationCodeTo succeeds. verifyEmail, fetchUserInfo and updateUserInfo read it to
     * tell a new account from an existing one.
     */
    fun isSignedUp(): Boolean = signedUp

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    private fun sendError(apiFailure: ApiFailure) {
        // Launches a coroutine because emit suspends and the ResultCallback methods cannot.
        viewModelScope.launch { errorFlow.emit(apiFailure) }
    }

    fun sendVerificationCodeTo(email: String) {
        viewModelScope.launch {
            // Set with value inside viewModelScope, while the callbacks below use postValue, which
            // may be called from any thread.
            loadingFlag.value = true
            try {
                YceApiRepositoryUtils.sendVerificationCodeTo(email, object : ResultCallback<SendVerificationCodeResult> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        // An InvalidAccountError sends the email down the sign-up path instead of
                        // ending with an error.
                        if (apiFailure is InvalidAccountError) {
                            val eternalId = EternalPrefs.getEternalAccountInfo()?.eternalId
                            // With a stored eternal id, the eternal user info is refreshed and
                            // saved before signing up.
                            if (eternalId != null) {
                                // The loading flag stays true here. It is cleared later by
                                // signUpWithEmail's callbacks, or by the failure callback if
                                // fetching the eternal info fails.
                                fetchEternalUserInfo(
                                    { result ->
                                        EternalPrefs.saveEternalUserInfo(result.toJson())
                                        // The stored eternal access token goes to sign-up only
                                        // when the refreshed eternal user info has no email;
                                        // otherwise sign-up runs with no token.
                                        signUpWithEmail(email, if (result.email == null) EternalPrefs.getEternalAccountInfo()?.accessToken else null)
                                    },
                                    { apiFailure ->
                                        val alertType = if (apiFailure is ApiNetworkError) {
                                            YceAlertDialogType.None
                                        } else YceAlertDialogType.None
                                        loadingFlag.postValue(false)
                                        sendError(apiFailure)
                                    }
                                )
                            } else signUpWithEmail(email)
                        } else {
                            // Any other failure ends the flow here.
                            loadingFlag.postValue(false)
                            sendError(apiFailure)
                        }
                    }

                    // Success means the code was sent to an existing account, so signedUp is reset
                    // and the UI receives the pair needed to call verifyEmail.
                    override fun onSuccess(data: SendVerificationCodeResult) {
                        loadingFlag.postValue(false)
                        viewModelScope.launch { verificationFlow.emit(email to (data.enUniqueId ?: "")) }
                        signedUp = false
                    }
                })
            } catch (e: Exception) {
                // Exceptions thrown by the repository call are wrapped in ApiException and
                // reported.
                loadingFlag.value = false
                sendError(ApiException(e))
            }
        }
    }

    /**
     * Does not set loadingFlag itself; it relies on the caller having set it, as
     * sendVerificationCodeTo does.
     */
    fun signUpWithEmail(email: String, accessToken: String? = null) {
        viewModelScope.launch {
            try {
                YceApiRepositoryUtils.signUpWithEmail(
                    email, accessToken,
                    object : ResultCallback<SignUpWithBcResult> {
                        override fun onFailure(apiFailure: ApiFailure) {
                            loadingFlag.postValue(false)
                            sendError(apiFailure)
                        }

                        override fun onSuccess(data: SignUpWithBcResult) {
                            loadingFlag.postValue(false)
                            // Emits signedUpEvents, then the same verification pair as the sign-in
                            // path, so the UI enters the code in both cases. firstTime is stored
                            // as false when the server returns null.
                            viewModelScope.launch { signedUpFlow.emit(true) }
                            YcePreferences.setFirstTime(data.firstTime == true)
                            viewModelScope.launch { verificationFlow.emit(email to (data.enUniqueId ?: "")) }
                            // Setting signedUp makes verifyEmail take the registration branches.
                            signedUp = true
                        }
                    }
                )
            } catch (e: Exception) {
                loadingFlag.value = false
                sendError(ApiException(e))
            }
        }
    }

    /**
     * The code is checked against enUniqueId, not the email. The email is only stored afterward
     * and used for the user name.
     */
    fun verifyEmail(email: String, enUniqueId: String, verificationCode: String) {
        viewModelScope.launch {
            try {
                loadingFlag.value = true
                YceApiRepositoryUtils.emailVerificationWithBc(enUniqueId, verificationCode,
                    object : ResultCallback<AuthWithBcResult> {
                        override fun onFailure(apiFailure: ApiFailure) {
                            loadingFlag.postValue(false)
                            sendError(apiFailure)
                        }

                        override fun onSuccess(data: AuthWithBcResult) {
                            val yceAcToken = data.accessToken

                            // A result without a bc access token is not signed in. The account is
                            // removed instead, and on success the chain ends with an
                            // AccountBeenDeleted alert rather than a verified event.
                            if (data.bcAccessToken == null) {
                                deleteOnlyYceAccount(yceAcToken)

                            } else {
                                YcePreferences.setUserAuth(YceUserAuth(AccType.email, yceAcToken, data.refreshToken, data.eternalId, data.bcAccessToken))
                                YcePreferences.setSignIn(true)
                                YcePreferences.setPrevSignInEmail(email)
                                YcePreferences.markDeviceRegistered()
                                // A plain sign-in clears the first-time flag, while a sign-up
                                // keeps the value stored by signUpWithEmail.
                                if (!signedUp) {
                                    YcePreferences.setFirstTime(false)
                                }

                                // Returns at once unless this is a new sign-up.
                                updateUserInfo(email)
                                viewModelScope.launch {
                                    // verified is emitted before the share or user-info request
                                    // finishes, so loading is still true at this point.
                                    verifiedFlow.emit(true)
                                }

                                YceApiRepositoryUtils.setEmail(email)
                                YceApiRepositoryUtils.setRegistering(signedUp)
                                YceApiRepositoryUtils.setBcAccessToken(data.bcAccessToken)
                                YceApiRepositoryUtils.updateBcAccessToken(data.bcAccessToken)

                                val eternalAccountInfo = EternalPrefs.getEternalAccountInfo()
                                // For a new account with no eternal id yet, the returned tokens
                                // and eternal id become the stored eternal account info.
                                if (signedUp && eternalAccountInfo?.eternalId == null) {
                                    Log.debugCallSite("Set EternalAccountInfo")
                                    EternalPrefs.saveEternalAccountInfo(EternalAccountInfo(data.accessToken, data.refreshToken, eternalId = data.eternalId).toJson())
                                }

                                if (yceAcToken != null) {
                                    // Prefs are read again so that an id saved just above sends
                                    // this account to shareAccount; without an eternal id it goes
                                    // straight to fetchUserInfo.
                                    if (EternalPrefs.getEternalAccountInfo()?.eternalId != null) {
                                        shareAccount(yceAcToken)
                                    } else {
                                        fetchUserInfo(yceAcToken)
                                    }
                                } else {
                                    // Here the tokens are already stored, but the flow stops with
                                    // an error.
                                    loadingFlag.postValue(false)
                                    sendError(ApiCommonError("access token is null"))
                                }
                            }

                        }
                    })
            } catch (e: Exception) {
                loadingFlag.value = false
                sendError(ApiException(e))
            }
        }
    }

    /**
     * Failures along this chain only clear loading and send no error event; a null token ends it
     * at once.
     */
    private fun deleteOnlyYceAccount(accessToken: String?) {
        if (accessToken == null) {
            loadingFlag.postValue(false)
            return
        }
        viewModelScope.launch {
            try {
                YceApiRepositoryUtils.getUserInfo(accessToken, true, object : ResultCallback<YceUserInfo> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        loadingFlag.postValue(false)
                    }

                    override fun onSuccess(data: YceUserInfo) {
                        // The accId of the last entry in accounts is deleted. An empty or null
                        // list just clears loading.
                        val yceId = data.accounts?.lastOrNull()?.accId
                        if (yceId != null) {
                            viewModelScope.launch {
                                YceApiRepositoryUtils.deleteOnlyYceAccount(accessToken, yceId, object : ResultCallback<String> {
                                    override fun onFailure(apiFailure: ApiFailure) {
                                        loadingFlag.postValue(false)
                                    }

                                    override fun onSuccess(data: String) {
                                        loadingFlag.postValue(false)
                                        viewModelScope.launch {
                                            alertFlow.emit(YceAlertDialogType.AccountBeenDeleted)
                                        }
                                    }
                                })
                            }
                        } else {
                            loadingFlag.postValue(false)
                        }
                    }
                })
            } catch (e: Exception) {
                loadingFlag.value = false
            }
        }
    }

    /**
     * Passes results to the caller's lambdas instead of the flows. A thrown exception is reported
     * as ApiNetworkError when isNetworkError recognizes it, and as ApiException otherwise.
     */
    fun loadUserInfo(accessToken: String, onSuccessCallback: (result: YceUserInfo) -> Unit, onFailureCallback: (apiFailure: ApiFailure) -> Unit) {
        viewModelScope.launch {
            try {
                YceApiRepositoryUtils.getUserInfo(accessToken, true, object : ResultCallback<YceUserInfo> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        onFailureCallback.invoke(apiFailure)
                    }

                    override fun onSuccess(data: YceUserInfo) {
                        onSuccessCallback.invoke(data)
                    }
                })
            } catch (t: Exception) {
                val apiFailure =
                        (if (YceApiRepositoryUtils.isNetworkError(t)) ApiNetworkError(t.message.toString()) else ApiException(t))
                onFailureCallback(apiFailure)
            }
        }
    }

    /**
     * Last step of verifyEmail. It publishes the user info and clears loading.
     */
    fun fetchUserInfo(accessToken: String) {
        viewModelScope.launch {
            try {
                YceApiRepositoryUtils.getUserInfo(accessToken, true, object : ResultCallback<YceUserInfo> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        loadingFlag.postValue(false)
                        sendError(apiFailure)
                    }

                    override fun onSuccess(data: YceUserInfo) {
                        userInfoData.postValue(data)
                        if (signedUp) {
                            val eternalUserInfo = EternalPrefs.getEternalUserInfo()
                            // For a new account, the fetched info is saved as the eternal user
                            // info only when no stored entry has a userId.
                            if (eternalUserInfo?.userId == null) {
                                EternalPrefs.saveEternalUserInfo(data.toJson())
                            }
                        }
                        loadingFlag.postValue(false)
                    }
                })
            } catch (e: Exception) {
                loadingFlag.value = false
                sendError(ApiException(e))
            }
        }
    }

    /**
     * With no stored eternal id, the coroutine returns and neither lambda runs.
     */
    fun fetchEternalUserInfo(onSuccessCallback: (result: YceUserInfo) -> Unit, onFailureCallback: (apiFailure: ApiFailure) -> Unit) {
        viewModelScope.launch {
            try {
                val eternalAccountInfo = EternalPrefs.getEternalAccountInfo()
                val eternalId = eternalAccountInfo?.eternalId ?: return@launch

                // The deferred result is awaited right away, so the token update and the user-info
                // load run one after the other. Failures inside updateEternalToken reach
                // onFailureCallback through the lambda.
                val isUpdateSuccess = async {
                    YceApiRepositoryUtils.updateEternalToken(eternalId) { onFailureCallback.invoke(it) }
                }

                // When the update reports false, this method calls neither callback itself.
                if (isUpdateSuccess.await()) {
                    // Prefs are read again so the token refreshed by updateEternalToken is used;
                    // with no token, neither callback runs.
                    EternalPrefs.getEternalAccountInfo()?.accessToken?.let {
                        loadUserInfo(it, onSuccessCallback, onFailureCallback)
                    }
                }

            } catch (t: Exception) {
                onFailureCallback.invoke(if (YceApiRepositoryUtils.isNetworkError(t)) {
                    ApiNetworkError(t.message.toString())
                } else {
                    ApiException(t)
                })
            }
        }
    }


    /**
     * On success the stored user auth, if present, takes the shared access and refresh tokens and
     * is marked as sharing. User info is then loaded with the accessToken argument.
     */
    private fun shareAccount(accessToken: String) {
        viewModelScope.launch {
            try {
                YceApiRepositoryUtils.shareAccount(accessToken, object : ResultCallback<ShareResult> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        loadingFlag.postValue(false)
                        sendError(apiFailure)
                    }

                    override fun onSuccess(data: ShareResult) {
                        YcePreferences.getUserAuth()?.let {
                            YcePreferences.setSharingAccount(true)
                            YcePreferences.setUserAuth(it.copy(accessToken = data.accessToken, refreshToken = data.refreshToken))
                        }
                        fetchUserInfo(accessToken)
                    }
                })
            } catch (e: Exception) {
                loadingFlag.value = false
                sendError(ApiException(e))
            }
        }
    }

    // alert dialog flow
    private val alertFlow: MutableSharedFlow<YceAlertDialogType> by lazy { MutableSharedFlow() }
    val alertEvents: SharedFlow<YceAlertDialogType> get() = alertFlow

    // signed up
    val signedUpEvents: SharedFlow<Boolean> get() = signedUpFlow
    /**
     * Emits true once per successful signUpWithEmail, before the verification pair.
     */
    private val signedUpFlow: MutableSharedFlow<Boolean> by lazy { MutableSharedFlow() }


    private fun updateUserInfo(email: String) {
        if (!signedUp) {
            return
        }
        viewModelScope.launch {
            YceApiRepositoryUtils.updateUserInfo(email.substringBefore('@'), null, object : ResultCallback<String> {
                override fun onFailure(apiFailure: ApiFailure) {
                    Log.error("updateUserInfo", "Fail to update user info: $apiFailure")
                }

                override fun onSuccess(data: String) {
                    Log.debug("updateUserInfo", "Successfully update user info")
                }
            })
        }
    }
}
