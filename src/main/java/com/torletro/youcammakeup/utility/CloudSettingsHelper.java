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

    /** Subscriber credits of the default price group; null until the settings are fetched. */
    @Nullable
    public static GetCloudSettingsResponse.SubscriberCreditConfig getSubscriberCreditConfig() {
        return CloudSettingUtils.INSTANCE.getSubscriberCreditConfig();
    }

    /**
     * Subscriber credits of price group "B", which reads the round-one config (as
     * AIVideoEnhanceHelper does); null until the settings are fetched.
     */
    @Nullable
    public static GetCloudSettingsResponse.SubscriberCreditConfig getSubscriberCreditConfigB() {
        return CloudSettingUtils.INSTANCE.getSubscriberCreditRound1Config();
    }
}
