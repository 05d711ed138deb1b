/*
 * Lists the alert dialog kinds for sign-in and account binding, splitting several failures into
 * network-issue and other-issue cases.
 */
package com.renvivel.utils

import androidx.annotation.Keep

/**
 * Stops code shrinking from removing or renaming these constants.
 */
@Keep
enum class YceAlertDialogType {
    None,
    SignOut,
    DeleteAccount,
    HaveBeenSignedOut,
    UnableToSignInNetworkIssue,
    UnableToSignInOtherIssue,
    RefreshFailedNetworkIssue,
    BindFailedNetworkIssue,
    BindFailedOtherIssue,
    RestoreOrRebindNetworkIssue,
    RestoreOrRebindOtherIssue,
    UnfinishedOrderBinding,
    AccountBeenDeleted,
    UnexpectedError,
    GeneralError,
}
