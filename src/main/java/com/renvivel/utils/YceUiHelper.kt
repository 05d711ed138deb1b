package com.renvivel.utils

import android.app.Activity
import android.view.View

/** The account screens' popups, as the settings host shows and hides them through YceDialogHelper. */
object YceUiHelper {
    fun showLoading(activity: Activity, parent: View?) = YceDialogHelper.showLoadingPopup(activity, parent)

    fun hideLoading() = YceDialogHelper.dismissLoadingPopup()

    /** Closes the popup that a finished loading leaves on screen. */
    fun hideDialogs() = YceDialogHelper.dismissSyncCompletedPopup()

    fun showCreditRewardToast(activity: Activity, signInFreeCredit: Int?, parent: View?) =
        YceDialogHelper.showSignInCreditsPopup(activity, signInFreeCredit, parent)
}
