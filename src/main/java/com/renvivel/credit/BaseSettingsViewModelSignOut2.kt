/*
 * Handles the reply to a sign-out request for BaseSettingsViewModel. Success logs out, optionally
 * clears auth state, the Firebase session and saved credentials, then either ends loading or
 * requests an eternal access token, and calls onSignOut. Failure ends loading and branches:
 * invalid authentication logs out and shows a signed-out dialog, an invalid BC account is deleted
 * first, and other failures are posted as errors.
 */
package com.renvivel.credit

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.exceptions.ClearCredentialException
import androidx.lifecycle.viewModelScope
import com.renvivel.utils.AccountLogoutHelper
import com.renvivel.utils.ResultCallback
import com.renvivel.utils.YceAlertDialogType
import com.renvivel.yce.model.ApiException
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.InvalidAuthentication
import com.renvivel.yce.model.InvalidBcAccountError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import request.signing.YcePreferences

class BaseSettingsViewModelSignOut2(
    private val clearCredentials: Boolean,
    private val model: BaseSettingsViewModel,
    private val onSignOut: () -> Unit
) : ResultCallback<String> {

    override fun onSuccess(data: String) {
        AccountLogoutHelper.logout()
        if (clearCredentials) {
            // The coroutine is launched but not awaited, so the code below and onSignOut can run
            // before credentials are cleared.
            model.viewModelScope.launch(context = Dispatchers.Main) {
                AccountLogoutHelper.clearAuthState()
                model.firebaseAuth.signOut()
                try {
                    model.credentialManager.clearCredentialState(request = ClearCredentialStateRequest())
                } catch (e: ClearCredentialException) {
                    // A clearing failure is only reported, and the Firebase sign-out has already
                    // run.
                    model.mutableError.postValue(ApiException(e))
                }
            }
        }
        when (val eternalId = EternalPrefs.getEternalAccountInfo()?.eternalId) {
            // Loading is turned off here only when no eternal id is stored; the other branch
            // leaves loading unchanged.
            null -> model.mutableLoading.postValue(false)
            else -> model.getEternalAccessToken(eternalId)
        }
        onSignOut()
    }

    override fun onFailure(apiFailure: ApiFailure) {
        model.mutableLoading.postValue(false)
        when (apiFailure) {
            is InvalidAuthentication -> {
                AccountLogoutHelper.logout()
                model.emitDialogEvent(YceAlertDialogType.HaveBeenSignedOut)
            }

            is InvalidBcAccountError -> {
                val userAuth = YcePreferences.getUserAuth()
                val userInfo = YcePreferences.getUserInfo()
                // Missing tokens or accounts reach deleteAccountWithBc as null, and only the first
                // account's id is sent.
                model.viewModelScope.launch {
                    model.deleteAccountWithBc(
                        accessToken = userAuth?.accessToken,
                        accId = userInfo?.accounts?.firstOrNull()?.accId,
                        bcAccessToken = userAuth?.bcAccessToken
                    ) {
                        AccountLogoutHelper.logout()
                        // onSignOut runs only from the deletion callback; the
                        // invalid-authentication branch never calls it.
                        onSignOut()
                    }
                }
            }

            else -> model.mutableError.postValue(apiFailure)
        }
    }
}
