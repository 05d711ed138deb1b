package com.torletro.youcammakeup.utility;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;

/**
 * The cloud settings the sign-in pages read, as {@link CloudSettingUtils} keeps them.
 */
public final class CloudSettingsHelper {

    private CloudSettingsHelper() {
    }

    /** The free credits a sign-in earns; null until the settings are fetched. */
    @Nullable
    public static GetCloudSettingsResponse.SignInFreeCreditConfig getSignInFreeCreditConfig() {
        return CloudSettingUtils.INSTANCE.getSignInFreeCreditConfig();
    }
}
