/*
 * Upgrades a verified BC account to a YCE account and publishes the resulting user info through
 * userInfo. bcAccountUpgradeToYceAccount decides whether an eternal account is stored and, if so,
 * first refreshes its token and fetches its user info before calling signUp. signUp hands the
 * server result to SignUpWithBcCallback, which writes auth and sign-in flags to YcePreferences. It
 * then either shares the account (eternal id present) or fetches user info directly, and both
 * paths end by setting the LiveData. Most failures are only logged under TAG, so callers see
 * nothing but an unchanged userInfo.
 */
package com.renvivel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvivel.credit.EternalPrefs
import com.renvivel.utils.ResultCallback
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.AccType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ShareResult
import com.renvivel.yce.model.SignUpWithBcResult
import com.renvivel.yce.model.YceUserAuth
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.utility.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import request.signing.YcePreferences

class SignUpBcViewModel : ViewModel() {

    companion object {
        private const val TAG = "SignUpBcViewModel"
    }

    /**
     * Written via setValue by shareAccount and SignUpWithBcCallback, so those writes must happen
     * on the main thread.
     */
    private val mutableUserInfo = MutableLiveData<YceUserInfo>()
    val userInfo: LiveData<YceUserInfo> = mutableUserInfo

    /**
     * Refreshes the stored eternal token, then fetches and caches the eternal user info. If no
     * eternal id is stored, the update returns false or no access token remains, neither callback
     * fires.
     */
    private fun getEternalUserInfo(
        onSuccessCallback: (YceUserInfo) -> Unit,
        onFailureCallback: (ApiFailure) -> Unit
    ) {
        viewModelScope.launch {
            try {
                Log.debug(TAG, "Get eternal user info")
                EternalPrefs.getEternalAccountInfo()?.eternalId?.let {
                    // The update result is awaited before the token is read, so the fetch below
                    // uses the refreshed token.
                    val isUpdateSuccess = async {
                        YceApiRepositoryUtils.updateEternalToken(it) {
                            onFailureCallback(it)
                        }
                    }.await()
                    if (isUpdateSuccess) {
                        // Prefs are read again rather than reusing the earlier account object,
                        // picking up the token that updateEternalToken just stored.
                        EternalPrefs.getEternalAccountInfo()?.accessToken?.let { accessToken ->
                            YceApiRepositoryUtils.getUserInfo(accessToken, false, object : ResultCallback<YceUserInfo> {
                                override fun onFailure(apiFailure: ApiFailure) {
                                    onFailureCallback(apiFailure)
                                }

                                override fun onSuccess(returnValue: YceUserInfo) {
                                    EternalPrefs.saveEternalUserInfo(returnValue.toJson())
                                    onSuccessCallback(returnValue)
                                }
                            })
                        }
                    }
                }
            } catch (e: Exception) {
                // Thrown exceptions become ApiNetworkError or ApiCommonError by
                // isNetworkException. A null message becomes the text "null" through toString.
                val error = if (YceApiRepositoryUtils.isNetworkException(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(e.message.toString())
                onFailureCallback(error)
            }
        }
    }

    /**
     * Unlike getEternalUserInfo, nothing is saved here, so each caller decides where the fetched
     * info is stored.
     */
    private fun getUserInfo(
        accessToken: String,
        onSuccessCallback: (YceUserInfo) -> Unit,
        onFailureCallback: (ApiFailure) -> Unit
    ) {
        viewModelScope.launch {
            try {
                YceApiRepositoryUtils.getUserInfo(accessToken, true, object : ResultCallback<YceUserInfo> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        onFailureCallback(apiFailure)
                    }

                    override fun onSuccess(returnValue: YceUserInfo) {
                        onSuccessCallback(returnValue)
                    }
                })
            } catch (e: Exception) {
                val error = if (YceApiRepositoryUtils.isNetworkException(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(e.message.toString())
                onFailureCallback(error)
            }
        }
    }

    /**
     * Entry point of the upgrade. checkPlayStoreOrders is forwarded untouched and only runs after
     * a successful sign-up.
     */
    fun bcAccountUpgradeToYceAccount(checkPlayStoreOrders: (() -> Unit)?) {
        viewModelScope.launch {
            try {
                if (EternalPrefs.getEternalAccountInfo()?.eternalId != null) {
                    // If this fetch fails, the failure is logged and signUp is never called, so
                    // the upgrade stops here.
                    getEternalUserInfo(
                        onSuccessCallback = {
                            viewModelScope.launch {
                                // Users without an email sign up with the eternal access token
                                signUp(
                                    if (it.email == null) EternalPrefs.getEternalAccountInfo()?.accessToken else null,
                                    checkPlayStoreOrders
                                )
                            }
                        },
                        onFailureCallback = {
                            it.logFailure(TAG)
                        }
                    )
                } else {
                    // Without an eternal account, sign-up always goes ahead with no eternal token.
                    signUp(null, checkPlayStoreOrders)
                }
            } catch (e: Exception) {
                Log.error(TAG, e.message.toString())
            }
        }
    }

    /**
     * After a successful share, the stored auth's tokens are swapped for the shared ones. User
     * info is then fetched with the token passed in here, not the one returned by the share.
     */
    fun shareAccount(accessToken: String) {
        viewModelScope.launch {
            try {
                YceApiRepositoryUtils.shareAccount(accessToken, object : ResultCallback<ShareResult> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        Log.error(TAG, apiFailure.toString())
                    }

                    override fun onSuccess(returnValue: ShareResult) {
                        YcePreferences.store.run {
                            // With no stored auth, the sharing flag and tokens stay unchanged, but
                            // the user info fetch below still runs.
                            getUserAuth()?.let { userAuth ->
                                setSharingAccount(true)
                                // copy keeps the account type, eternal id and BC token of the
                                // existing auth and replaces only the two tokens.
                                setUserAuth(userAuth.copy(
                                    accessToken = returnValue.accessToken,
                                    refreshToken = returnValue.refreshToken
                                ))
                            }
                        }
                        getUserInfo(
                            accessToken,
                            onSuccessCallback = {
                                mutableUserInfo.value = it
                                YcePreferences.store.setUserInfo(it)
                            },
                            onFailureCallback = {
                                Log.error(TAG, it.toString())
                            }
                        )
                    }
                })
            } catch (e: Exception) {
                Log.error(TAG, e.message.toString())
            }
        }
    }

    /**
     * Exceptions are logged, not rethrown, so a suspended caller resumes normally even when
     * sign-up fails. The model itself goes to the callback so it can write userInfo.
     */
    suspend fun signUp(eternalAccessToken: String? = null, checkPlayStoreOrders: (() -> Unit)? = null) {
        try {
            Log.debug(TAG, "Auto signUp")
            YceApiRepositoryUtils.signUpFromVerifiedBcAccount(eternalAccessToken, SignUpWithBcCallback(checkPlayStoreOrders, this))
        } catch (e: Exception) {
            (if (YceApiRepositoryUtils.isNetworkException(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(e.message.toString())).logFailure(TAG)
        }
    }

    /**
     * Holds the view model so sign-up results can reach its private getUserInfo, shareAccount and
     * mutableUserInfo.
     */
    private class SignUpWithBcCallback(
        private val checkPlayStoreOrders: (() -> Unit)?,
        private val model: SignUpBcViewModel
    ) : ResultCallback<SignUpWithBcResult> {

        /**
         * Keeps the LiveData and the stored preferences in step, for example after a fresh fetch
         * both hold the same YceUserInfo.
         */
        private fun saveUserInfoAndNotify(model: SignUpBcViewModel, userInfo: YceUserInfo) {
            model.mutableUserInfo.value = userInfo
            YcePreferences.store.setUserInfo(userInfo)
        }

        private fun logFailure(error: ApiFailure) {
            Log.error(TAG, error.toString())
        }

        override fun onFailure(apiFailure: ApiFailure) {
            logFailure(apiFailure)
        }

        override fun onSuccess(returnValue: SignUpWithBcResult) {
            Log.debug(TAG, "Successfully upgrade To YceAccount")
            YcePreferences.store.run {
                setUserAuth(
                    YceUserAuth(
                        AccType.bcEmail,
                        returnValue.accessToken,
                        returnValue.refreshToken,
                        returnValue.eternalId,
                        returnValue.bcAccessToken
                    )
                )
                setSignIn(true)
                // firstTime is nullable, so a missing value counts as false.
                setFirstTime(returnValue.firstTime == true)
                markDeviceRegistered()
                setSignUpFromVerifiedBcAccount(true)
            }
            // Copied to a local so the null check smart-casts it for the calls below.
            val accessToken = returnValue.accessToken
            if (accessToken != null) {
                // The eternal id is checked again here because it decides between sharing and a
                // plain fetch. With an id, userInfo is set by shareAccount's own fetch.
                if (EternalPrefs.getEternalAccountInfo()?.eternalId != null) {
                    model.shareAccount(accessToken)
                } else {
                    model.getUserInfo(
                        accessToken,
                        onSuccessCallback = {
                            saveUserInfoAndNotify(model, it)
                        },
                        onFailureCallback = {
                            logFailure(it)
                        }
                    )
                }
            } else {
                Log.error(TAG, "access token is null")
            }

            YceApiRepositoryUtils.getAccessToken()?.let {
                YceApiRepositoryUtils.setEmail(it)
            }
            val bcAccessToken = returnValue.bcAccessToken
            // The BC token is both stored and passed to updateBcAccessToken, and only when the
            // server returned one.
            if (bcAccessToken != null) {
                YceApiRepositoryUtils.setBcAccessToken(bcAccessToken)
                YceApiRepositoryUtils.updateBcAccessToken(bcAccessToken)
            } else {
                Log.error(TAG, "BC access token is null")
            }

            // Runs even when either token was null. Because the fetches above are launched, it can
            // run before userInfo is set.
            checkPlayStoreOrders?.invoke()
        }
    }
}
