/*
 * Updates the user's avatar and resends the stored alternate name as the display name, or an empty
 * one if none is stored; the callback then refetches user info with accessToken.
 */
package com.renvivel.credit

import com.renvivel.utils.YceApiRepositoryUtils
import request.signing.YcePreferences

internal suspend fun BaseSettingsViewModel.updateUserInfo(avatarId: String, accessToken: String?) {
    val altName = YcePreferences.getUserInfo()?.altName.orEmpty()
    YceApiRepositoryUtils.updateUserInfo(
        displayName = altName,
        avatarId = avatarId,
        callback = UpdateUserInfoCallback(model = this, accessToken = accessToken)
    )
}
