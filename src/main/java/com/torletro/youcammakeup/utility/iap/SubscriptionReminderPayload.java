/*
 * Immutable description of a subscription reminder: its bucket, call-to-action, copy key, days
 * remaining, and whether it is dismissible or urgent.
 */
package com.torletro.youcammakeup.utility.iap;

import androidx.annotation.NonNull;

public final class SubscriptionReminderPayload {
    public enum CtaType {
        none,
        check_all_premium_features,
        renew_subscription,
        view_now;
    }

    public enum CopyKey {
        none,
        settings_active_pro_normal,
        settings_cancel_trial,
        settings_cancel_paid,
        editor_cancel_renew;
    }

    public final SubscriptionReminderBucket bucket;
    public final CtaType ctaType;
    public final CopyKey copyKey;
    public final int daysRemaining;
    public final boolean dismissible;
    public final boolean urgent;

    /**
     * Stores the arguments as given, with no range check, so a zero or negative daysRemaining
     * passes through unchanged.
     */
    public SubscriptionReminderPayload(
            @NonNull SubscriptionReminderBucket bucket,
            @NonNull CtaType ctaType,
            @NonNull CopyKey copyKey,
            int daysRemaining,
            boolean dismissible,
            boolean urgent
    ) {
        this.bucket = bucket;
        this.ctaType = ctaType;
        this.copyKey = copyKey;
        this.daysRemaining = daysRemaining;
        this.dismissible = dismissible;
        this.urgent = urgent;
    }

    /**
     * True only for the three cancel buckets; active_pro_normal and ineligible give false.
     */
    public boolean isCancelled() {
        return (bucket == SubscriptionReminderBucket.active_trial_cancel ||
                bucket == SubscriptionReminderBucket.active_month_cancel ||
                bucket == SubscriptionReminderBucket.active_year_cancel);
    }
}
