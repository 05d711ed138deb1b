/*
 * Forwards account deletion, with both tokens, the account id and the callback, unchanged to the
 * view model's deleteAccountWithBc.
 */
package com.renvivel.credit

private suspend fun cancelSharingAndDeleteAccountStep(
        model: BaseSettingsViewModel,
        accessToken: String,
        accId: String,
        bcAccessToken: String,
        onAccountDeleted: () -> Unit
) = model.deleteAccountWithBc(accessToken, accId, bcAccessToken, onAccountDeleted)
