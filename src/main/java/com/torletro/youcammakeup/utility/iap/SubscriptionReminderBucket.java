/*
 * Subscription states for reminders; SubscriptionReminderPayload.isCancelled counts the three
 * cancel constants as cancelled.
 */
package com.torletro.youcammakeup.utility.iap;

public enum SubscriptionReminderBucket {
    active_pro_normal,
    active_trial_cancel,
    active_month_cancel,
    active_year_cancel,
    ineligible;
}
