/*
 * Turns loaded token results into credit state in CreditUtils and posts the derived figures to the
 * view model, then clears token loading and runs the optional completion callback. An
 * InvalidAuthentication failure logs the user out and emits a signed-out dialog rather than
 * posting the error.
 */
package com.renvivel.credit

import com.renvivel.utils.AccountLogoutHelper
import com.renvivel.utils.ListCallback
import com.renvivel.utils.YceAlertDialogType
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.GetTokenResult
import com.renvivel.yce.model.InvalidAuthentication

class UserTokenCallback(val viewModel: BaseSettingsViewModel, val onComplete: (() -> Unit)?) : ListCallback<GetTokenResult> {
    override fun onListLoaded(data: List<GetTokenResult>) {
        CreditUtils.updateCreditsFromTokens(data)
        // Credit info is read after the update, so the posted values reflect these tokens.
        CreditUtils.getCreditInfo().run {
            viewModel.mutableCount.postValue(this.subscriptionAmount)
            viewModel.mutableProgress.postValue(this.payAsYouGoAmount)
            viewModel.mutableCreditInfo.postValue(this)
        }
        viewModel.mutableTokenLoading.postValue(false)
        // Runs only on success, never on failure.
        onComplete?.invoke()

    }

    override fun onFailure(apiFailure: ApiFailure) {
        viewModel.mutableTokenLoading.postValue(false)
        if(apiFailure is InvalidAuthentication) {
            AccountLogoutHelper.logout()
            viewModel.emitDialogEvent(YceAlertDialogType.HaveBeenSignedOut)
        } else {
            viewModel.mutableError.postValue(apiFailure)
        }
    }
}
