/*
 * Forwards sign-out, with the Google flag, both tokens and the callback, unchanged to the view
 * model's signOut.
 */
package com.renvivel.credit

private suspend fun cancelSharingAndSignOutStep(
        model: BaseSettingsViewModel,
        isGoogle: Boolean,
        refreshToken: String,
        bcAccessToken: String,
        onSignOut: () -> Unit
) = model.signOut(isGoogle, refreshToken, bcAccessToken, onSignOut)
