package com.renvivel.credit

import com.renvivel.utils.YceApiRepositoryUtils

/**
 * Fetches user info with the given token; UserInfoCallback handles the outcome.
 */
private suspend fun getUserInfoStep(model: BaseSettingsViewModel, accessToken: String) =
    YceApiRepositoryUtils.getUserInfo(accessToken, true, UserInfoCallback(model))
